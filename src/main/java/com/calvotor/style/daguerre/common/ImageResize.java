package com.calvotor.style.daguerre.common;

import android.graphics.Bitmap;

/**
 * Scales a bitmap down to a given shorter side.
 */
public class ImageResize {

    /**
     * Scales the bitmap, keeping its aspect ratio, so that its shorter side is side. A bitmap
     * whose shorter side is already side or less is returned as it is, so this only shrinks (the
     * sampled decode in ImageLoader keeps the short side at or above side for that reason). The
     * source is recycled when a scaled copy is made.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int side) {
        if (bitmap == null || side <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int shortSide = Math.min(width, height);
        if (shortSide <= side) {
            return bitmap;
        }
        float scale = (float) side / shortSide;
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (resized != bitmap) {
            ImageLibUtils.recycle(bitmap);
        }
        return resized;
    }
}
