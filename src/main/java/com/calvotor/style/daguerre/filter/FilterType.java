/*
 * Int constants naming each filter, numbered 0 to 18 in order, with ORIGINAL (0) as the starting
 * default. These values are stored in ImageProperty, compared against FilterObj types and logged
 * as strings when a filter is confirmed.
 */
package com.calvotor.style.daguerre.filter;

public class FilterType {

    public static final int ORIGINAL = 0;
    public static final int FILM = 1;
    public static final int VIOLET = 2;
    public static final int SUNSHINE = 3;
    public static final int VINTAGE = 4;
    public static final int LONDON = 5;
    public static final int DIANA = 6;
    public static final int INSTANT = 7;
    public static final int FOREST = 8;
    public static final int SILENCE = 9;
    public static final int BW = 10;
    public static final int ROMANCE = 11;
    public static final int OLDPHOTO = 12;
    public static final int INKBLUE = 13;
    public static final int LONELY = 14;
    public static final int FAKE = 15;
    public static final int STANNUM = 16;
    public static final int DAMP = 17;
    public static final int MOMENT = 18;

}
