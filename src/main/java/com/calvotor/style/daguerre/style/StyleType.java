/*
 * Integer codes, each one distinct, for the available styles. StyleTask and StyleThumbnailTask
 * compare these codes with StyleData entry types and switch on them to choose how the background,
 * the front overlay and the callback are built for each style.
 */
package com.calvotor.style.daguerre.style;

/**
 * The style type constants.
 *
 */
public class StyleType {

    public static final int BLUR = 0;
    public static final int WHTIE = 1;
    public static final int FLOAT = 2;
    public static final int INSTABG = 3;
    public static final int CLASSIC = 4;
    public static final int NATURAL = 5;
    public static final int PURE = 6;
    public static final int SOLID = 7;
    public static final int LOFT = 8;
    public static final int CIRCLE = 9;
    public static final int WHITE_FLOAT = 10;
    public static final int PURE_BLUR = 11;
    public static final int GRADIENT_02 = 12;
    public static final int GRADIENT_03 = 13;
    public static final int GRADIENT_04 = 14;
    public static final int CLASSIC_02 = 15;
    public static final int CIRCLE_BLUR = 16;
    public static final int CIRCLE_BLEND = 17;
}
