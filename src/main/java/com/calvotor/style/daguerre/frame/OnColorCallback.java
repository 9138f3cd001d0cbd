package com.calvotor.style.daguerre.frame;

/**
 * Color value choose callback.
 */

public interface OnColorCallback {
    /**
     * Receives the chosen color value.
     */
    public void onColor(int color);
}
