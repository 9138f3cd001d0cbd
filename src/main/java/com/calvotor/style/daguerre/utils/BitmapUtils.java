package com.calvotor.style.daguerre.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvotor.style.daguerre.common.ImageLibUtils;
import com.calvotor.style.daguerre.common.ImageLoader;
import com.calvotor.style.daguerre.style.StyleTask;

/**
 * Loading and scaling of the photos the editor works on.
 */
public class BitmapUtils {

    /**
     * Decodes the picture at path, sampled down to about the screen size (its shorter side stays
     * at or above the screen width) and turned upright by its EXIF orientation. The result is a
     * mutable ARGB_8888 bitmap, or null when the file cannot be decoded.
     */
    public static Bitmap getCompressedPic(Context context, String path) {
        int side = ScreenInfo.getScreenWidth(context);
        Bitmap bitmap = ImageLoader.loadBitmap(context, path, side, -1);
        if (bitmap == null) {
            return null;
        }
        if (!bitmap.isMutable() || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (copy != null) {
                ImageLibUtils.recycle(bitmap);
                bitmap = copy;
            }
        }
        return bitmap;
    }

    /**
     * Scales the bitmap to fit inside width x height, keeping its aspect ratio, so a square
     * request of a landscape photo gives width x (smaller height). The source is left untouched.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        float scale = Math.min((float) width / sourceWidth, (float) height / sourceHeight);
        int newWidth = Math.max(1, Math.round(sourceWidth * scale));
        int newHeight = Math.max(1, Math.round(sourceHeight * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Shrinks the bitmap by the factor (2 halves each side); a factor of 1 or less returns the
     * same bitmap, as StyleTask.resizeBitmap does.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float factor) {
        return StyleTask.resizeBitmap(bitmap, factor);
    }
}
