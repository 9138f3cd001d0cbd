/*
 * Holds the color resource ids the frame screens pick from: BgColor lists 32 solid background
 * colors and gradientColor lists 36 start/end pairs. FrameColorAdapter shows BgColor as swatches
 * and reports the chosen id. BitmapFramed.searchGradientByIndex reads a gradientColor row by index
 * and turns it into a GradientDrawable.
 */
package com.calvotor.style.daguerre.frame;

import com.calvotor.style.daguerre.R;

public class FrameColor {

    /**
     * Entries are R.color resource ids, not ARGB values, so they must go through
     * ContextCompat.getColor or Resources before drawing. The array is public and mutable, so a
     * write to it changes it for every reader.
     */
    public static int[] BgColor = {
            R.color.bg_01,
            R.color.bg_02,
            R.color.bg_03,
            R.color.bg_04,
            R.color.bg_05,
            R.color.bg_06,
            R.color.bg_07,
            R.color.bg_08,
            R.color.bg_09,
            R.color.bg_10,
            R.color.bg_11,
            R.color.bg_12,
            R.color.bg_13,
            R.color.bg_14,
            R.color.bg_15,
            R.color.bg_16,
            R.color.bg_17,
            R.color.bg_18,
            R.color.bg_19,
            R.color.bg_20,
            R.color.bg_21,
            R.color.bg_22,
            R.color.bg_23,
            R.color.bg_24,
            R.color.bg_25,
            R.color.bg_26,
            R.color.bg_27,
            R.color.bg_28,
            R.color.bg_29,
            R.color.bg_30,
            R.color.bg_31,
            R.color.bg_32,
    };

    /**
     * Each row holds two ids, with the start color at index 0 and the end color at index 1; row
     * indexes run from 0 to 35.
     */
    public static int[][] gradientColor = {

            {R.color.dawn_1, R.color.dawn_2},
            {R.color.predawn_1, R.color.predawn_2},
            {R.color.cosmic_fusion_1, R.color.cosmic_fusion_2},
            {R.color.nepal_1, R.color.nepal_2},
            {R.color.azure_pop_1, R.color.azure_pop_2},
            {R.color.dusk_1, R.color.dusk_2},
            {R.color.diana_1, R.color.diana_2},
            {R.color.sunset_1, R.color.sunset_2},
            {R.color.grapefruit_sunset_1, R.color.grapefruit_sunset_2},
            {R.color.sweet_morning_1, R.color.sweet_morning_2},
            {R.color.politics_1, R.color.politics_2},
            {R.color.transfile_1, R.color.transfile_2},
            {R.color.red_ocean_1, R.color.red_ocean_2},
            {R.color.alihossein_1, R.color.alihossein_2},
            {R.color.ali_1, R.color.ali_2},
            {R.color.superman_1, R.color.superman_2},
            {R.color.vikings_1, R.color.vikings_2},
            {R.color.christmas_1, R.color.christmas_2},
            {R.color.green_blue_1, R.color.green_blue_2},
            {R.color.pincho_1, R.color.pincho_2},
            {R.color.timber_1, R.color.timber_2},
            {R.color.lizard_1, R.color.lizard_2},
            {R.color.portrait_1, R.color.portrait_2},
            {R.color.shore_1, R.color.shore_2},
            {R.color.virgin_1, R.color.virgin_2},
            {R.color.candy_1, R.color.candy_2},
            {R.color.winter_1, R.color.winter_2},
            {R.color.lost_1, R.color.lost_2},
            {R.color.memory_1, R.color.memory_2},
            {R.color.miaka_1, R.color.miaka_2},
            {R.color.darya_1, R.color.darya_2},
            {R.color.opa_1, R.color.opa_2},
            {R.color.frozen_1, R.color.frozen_2},
            {R.color.rose_1, R.color.rose_2},
            {R.color.horizon_1, R.color.horizon_2},
            {R.color.mantle_1, R.color.mantle_2},
    };

}
