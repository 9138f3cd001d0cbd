/*
 * Receives the results of applying a style: framed layers with a position, a background drawable
 * or colour, a floating image, or a failure.
 */
package com.calvotor.style.daguerre.style;

import android.graphics.Bitmap;

public interface OnFrameStyleCallback {
    void onFrame(Bitmap photoBitmap, Bitmap frameBitmap, Bitmap overlayBitmap, float[] framePosition);
    void onBackgroundDrawable(Bitmap drawable);
    void onBackgroundColor(int color);
    void onFloat(Bitmap floatBitmap, Bitmap background);
    void onFailure(Throwable t);
}
