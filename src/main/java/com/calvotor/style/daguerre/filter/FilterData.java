/*
 * Static tables describing the filter choices: one FilterObj per filter, pairing a display name
 * and a second label with its FilterType, and a list of view ids, each holding 19 entries.
 */
package com.calvotor.style.daguerre.filter;

import com.calvotor.style.daguerre.R;

/**
 * Class for filter data
 */
public class FilterData {
    /**
     * An adapter given this array shows its items in this order. Each entry's FilterType is the
     * value BitmapFilterTask switches on, and the display name is the text FilterHorizontalAdapter
     * places under each thumbnail.
     */
    public static FilterObj[] filterData = {
            new FilterObj("Original", "original",FilterType.ORIGINAL),
            new FilterObj("Film", "film",FilterType.FILM),
            new FilterObj("Violet", "violet",FilterType.VIOLET),
            new FilterObj("Sunshine", "sunshine",FilterType.SUNSHINE),
            new FilterObj("Vintage", "vintage",FilterType.VINTAGE),
            new FilterObj("London", "london",FilterType.LONDON),
            new FilterObj("Diana", "diana",FilterType.DIANA),
            new FilterObj("Instant", "instant",FilterType.INSTANT),
            new FilterObj("Forest", "forest",FilterType.FOREST),
            new FilterObj("BW", "blackandwhite",FilterType.BW),
            new FilterObj("Silence", "silence",FilterType.SILENCE),
            new FilterObj("Romance", "romance",FilterType.ROMANCE),
            new FilterObj("Oldphoto", "oldphoto",FilterType.OLDPHOTO),
            new FilterObj("Inkblue", "inkblue",FilterType.INKBLUE),
            new FilterObj("Lonely", "lonely",FilterType.LONELY),
            new FilterObj("Fake", "fake",FilterType.FAKE),
            new FilterObj("Stannum", "stannum",FilterType.STANNUM),
            new FilterObj("Damp", "damp",FilterType.DAMP),
            new FilterObj("Moment", "moment",FilterType.MOMENT)
    };

    /**
     * R.id values, one per filter, 19 in all, the same count as filterData.
     */
    public static int[] filterId = {
            R.id.filter_effect_original,
            R.id.filter_effect_film,
            R.id.filter_effect_violet,
            R.id.filter_effect_sunshine,
            R.id.filter_effect_vintage,
            R.id.filter_effect_london,
            R.id.filter_effect_diana,
            R.id.filter_effect_instant,
            R.id.filter_effect_forest,
            R.id.filter_effect_silence,
            R.id.filter_effect_black,
            R.id.filter_effect_romance,
            R.id.filter_effect_oldphoto,
            R.id.filter_effect_blue,
            R.id.filter_effect_lonely,
            R.id.filter_effect_fake,
            R.id.filter_effect_stannum,
            R.id.filter_effect_damp,
            R.id.filter_effect_moment
    };
}
