/*
 * Result interface for a background blur: onBlur receives the blurred bitmap, onFailure the error.
 */
package com.calvotor.style.daguerre.frame;

import android.graphics.Bitmap;

/**
 * callback for blur result
 *
 */

public interface OnBlurCallback {
    public void onBlur(Bitmap blurImage);
    public void onFailure(Throwable t);
}
