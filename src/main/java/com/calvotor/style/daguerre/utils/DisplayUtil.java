package com.calvotor.style.daguerre.utils;

import android.content.Context;

/**
 * Unit conversions for text sizes.
 */
public class DisplayUtil {

    /**
     * Converts scale-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
