/*
 * Receives either the finished blurred bitmap or the error that prevented it.
 */
package com.calvotor.style.daguerre.callback;

import android.graphics.Bitmap;

public interface OnStyleCallback {
    void onBlur(Bitmap blurBmp);
    void onFailure(Throwable t);
}
