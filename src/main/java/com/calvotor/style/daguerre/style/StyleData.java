/*
 * Holds the fixed list of styles offered in the picker, each a StyleObj built from a view id, a
 * short label, a StyleType, a drawable resource and an optional five-value position array. The
 * arrays are shared static instances, so any StyleObj that keeps a reference sees changes made to
 * them.
 */
package com.calvotor.style.daguerre.style;

import com.calvotor.style.daguerre.R;

public class StyleData {
    private static String TAG = "StyleObj";

    /**
     * Every array has five values; classic2Position and naturalPosition hold the same numbers but
     * are separate arrays.
     */
    public static final float[] classicPosition = {278, 224, 460, 582, 1024};
    public static final float[] naturalPosition = {198, 85, 633, 859, 1028};
    public static final float[] purePosition = {109, 111, 795, 795, 1024};
    public static final float[] solidePosition = {86, 194, 846, 626, 1024};
    public static final float[] loftPosition = {177, 178, 668, 668, 1024};
    public static final float[] roundPosition = {32, 32, 448, 448, 512};
    public static final float[] classic2Position = {198, 85, 633, 859, 1028};
    public static final float[] outofimagePosition = {0, 0, 1024, 1024, 1024};
    /**
     * Passed as the drawable for the four styles that use no drawable resource; those entries also
     * have null positions.
     */
    public static int DEFAULT_DRAWABLE = -1;

    /**
     * Array order is the display order when this array is given to HorizontalAdapter. Eight
     * entries carry null positions, and both circle styles share one drawable but use different
     * position arrays.
     */
    public static StyleObj[] styleData = {
            new StyleObj(R.id.style_blur, "B01", StyleType.BLUR, DEFAULT_DRAWABLE, null),
            new StyleObj(R.id.style_float, "B02", StyleType.FLOAT, DEFAULT_DRAWABLE, null),
            new StyleObj(R.id.style_white, "W01", StyleType.WHTIE, DEFAULT_DRAWABLE, null),
            new StyleObj(R.id.style_white_float, "W02", StyleType.WHITE_FLOAT, DEFAULT_DRAWABLE, null),
            new StyleObj(R.id.style_pure, "P01", StyleType.PURE, R.drawable.style_pure, purePosition),//pure
            new StyleObj(R.id.style_instabg, "InstaBg", StyleType.INSTABG, R.drawable.style_instabg, null),

            new StyleObj(R.id.style_gradient02, "G02", StyleType.GRADIENT_02, R.drawable.style_bg02, null),
            new StyleObj(R.id.style_gradient03, "G03", StyleType.GRADIENT_03, R.drawable.style_bg03, null),
            new StyleObj(R.id.style_gradient04, "G04", StyleType.GRADIENT_04, R.drawable.style_bg04, null),

            new StyleObj(R.id.style_classic, "F01", StyleType.CLASSIC, R.drawable.style_classic, classicPosition), //classic
            new StyleObj(R.id.style_classic02, "F02", StyleType.CLASSIC_02, R.drawable.style_classic02, classic2Position), //classic02
            new StyleObj(R.id.style_natural, "F03", StyleType.NATURAL, R.drawable.style_wooden, naturalPosition), //wooden;
            new StyleObj(R.id.style_circle, "C01", StyleType.CIRCLE, R.drawable.style_circle, roundPosition),
            new StyleObj(R.id.style_circle_blend, "C03", StyleType.CIRCLE_BLEND, R.drawable.style_circle, outofimagePosition),

            new StyleObj(R.id.style_solid, "S01", StyleType.SOLID, R.drawable.style_solid, solidePosition), //solid
            new StyleObj(R.id.style_loft, "L01", StyleType.LOFT, R.drawable.style_loft, loftPosition) //loft
    };

}
