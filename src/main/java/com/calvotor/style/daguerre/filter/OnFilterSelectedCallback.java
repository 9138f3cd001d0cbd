/*
 * Receives a filter task's outcome: either the filtered bitmap or the error.
 */
package com.calvotor.style.daguerre.filter;

import android.graphics.Bitmap;

public interface OnFilterSelectedCallback {
    void onFilter(Bitmap filterBitmap);
    void onFailure(Throwable e);
}
