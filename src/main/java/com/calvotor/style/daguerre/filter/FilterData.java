package com.calvotor.style.daguerre.filter;

import com.calvotor.style.daguerre.R;

/**
 * Class for filter data
 */
public class FilterData {
    /**
     * Each entry holds a display name, a key and a filter type, in list order. The type is the
     * doFilterProcess case, not the array position. BW sits at position 9 with type 10, and
     * Silence at position 10 with type 9.
     */
    public static FilterObj[] filterData = {
            new FilterObj("Original", "original",0),
            new FilterObj("Film", "film",1),
            new FilterObj("Violet", "violet",2),
            new FilterObj("Sunshine", "sunshine",3),
            new FilterObj("Vintage", "vintage",4),
            new FilterObj("London", "london",5),
            new FilterObj("Diana", "diana",6),
            new FilterObj("Instant", "instant",7),
            new FilterObj("Forest", "forest",8),
            new FilterObj("BW", "blackandwhite",10),
            new FilterObj("Silence", "silence",9),
            new FilterObj("Romance", "romance",11),
            new FilterObj("Oldphoto", "oldphoto",12),
            new FilterObj("Inkblue", "inkblue",13),
            new FilterObj("Lonely", "lonely",14),
            new FilterObj("Fake", "fake",15),
            new FilterObj("Stannum", "stannum",16),
            new FilterObj("Damp", "damp",17),
            new FilterObj("Moment", "moment",18)
    };

    /**
     * Holds nineteen view ids, the same count as filterData. Here silence comes before black.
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
