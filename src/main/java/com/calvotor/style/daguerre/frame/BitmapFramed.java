/*
 * Static helpers for frame backgrounds: GPU Gaussian blurs of bitmaps, two-color GradientDrawables
 * built from FrameColor.gradientColor resource pairs, and a background setter that works across
 * API levels. searchGradientByIndex resolves a row of color resource ids to colors through
 * getCompatColor, then hands them to one of the create methods. BitmapBackgroundTask uses
 * doScaleGPUBlur.
 */
package com.calvotor.style.daguerre.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.calvotor.style.daguerre.common.ImageLibUtils;
import com.calvotor.style.daguerre.utils.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

public class BitmapFramed {
    /**
     * Factor handed to BitmapUtils.scaleBitmap before blurring in doScaleGPUBlur.
     */
    static final float SCALE = 2.0f;
    static final String TAG = "BitmapFramed";

    /**
     * Unlike doScaleGPUBlur, this filters the bitmap at its own size and recycles nothing.
     */
    public static Bitmap doGPUBlur(Bitmap myBitmap, Context context, float blurRadius) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(myBitmap);
        gpuImage.setFilter(new GPUImageGaussianBlurFilter(blurRadius, true));
        Bitmap filtedBitmap = gpuImage.getBitmapWithFilterApplied();
        return filtedBitmap;
    }

    public static Bitmap doScaleGPUBlur(Bitmap src, Context context, float blurRadius) {
        GPUImage gpuImage = new GPUImage(context);
        Bitmap smallBitmap = BitmapUtils.scaleBitmap(src, SCALE);
        gpuImage.setImage(smallBitmap);
        gpuImage.setFilter(new GPUImageGaussianBlurFilter(blurRadius, true));
        Bitmap filtedBitmap = gpuImage.getBitmapWithFilterApplied();
        // The scaled intermediate is recycled only after the filter has produced its output,
        // because the filter reads from it.
        ImageLibUtils.recycle(smallBitmap);
        return filtedBitmap;
    }

    public static GradientDrawable createGradientDrawable(int startColor, int endColor) {

        // Vertical gradient with startColor at the top and endColor at the bottom, with square
        // corners.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
        gd.setCornerRadius(0f);
        return gd;
    }

    public static GradientDrawable createGradientDrawableWithAngle(int startColor, int endColor) {

        // Diagonal gradient from top-left to bottom-right.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
        gd.setCornerRadius(0f);

        return gd;
    }

    public static GradientDrawable createGradientDrawableWithSize(int startColor, int endColor, int width) {

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
        gd.setCornerRadius(0f);
        // Bounds serve direct Canvas drawing, while setSize sets the intrinsic size that views
        // read; both are a width-by-width square.
        gd.setBounds(0, 0, width, width);
        gd.setSize(width, width);
        return gd;
    }

    public static GradientDrawable searchGradientByIndex(Context context, int colorIndex, int width) {
        GradientDrawable drawable = null;
        // colorIndex must lie in 0 to 35 for the 36 rows shown, or the array access throws;
        // element 0 is the start color and element 1 is the end color.
        int[] mGradientColor = FrameColor.gradientColor[colorIndex];

        if (mGradientColor != null) {
            int startColor = getCompatColor(context, mGradientColor[0]);
            int endColor = getCompatColor(context, mGradientColor[1]);
            drawable = BitmapFramed.createGradientDrawableWithSize(startColor, endColor, width);
        }


        // Null only when the selected row is null.
        return drawable;
    }


    public static GradientDrawable searchGradientByIndex(Context context, int colorIndex) {
        GradientDrawable drawable = null;
        // Same lookup as the sized overload, but the drawable gets no explicit bounds or size.
        int[] mGradientColor = FrameColor.gradientColor[colorIndex];

        if (mGradientColor != null) {
            int startColor = getCompatColor(context, mGradientColor[0]);
            int endColor = getCompatColor(context, mGradientColor[1]);
            drawable = BitmapFramed.createGradientDrawableWithAngle(startColor, endColor);
        }


        return drawable;
    }

    /**
     * colorId is passed straight to ContextCompat.getColor, so it must be a color resource id.
     */
    public static int getCompatColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static void setBackground(View view, Drawable background) {
        // View.setBackground exists from API 16 (Jelly Bean), so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }
}
