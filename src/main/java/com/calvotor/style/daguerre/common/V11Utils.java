/*
 * getInstance lazily creates one shared instance, synchronized so concurrent first calls get the
 * same one; the instance only forwards the canvas's hardware-acceleration flag.
 */
package com.calvotor.style.daguerre.common;

import android.graphics.Canvas;

/**
 * Canvas queries that need API 11 (Honeycomb) or later.
 */
public class V11Utils {
    private static V11Utils sInstance;

    public static synchronized V11Utils getInstance() {
        if (sInstance == null) {
            sInstance = new V11Utils();
        }
        return sInstance;
    }

    public boolean isCanvasHardwareAccelerated(Canvas canvas) {
        return canvas.isHardwareAccelerated();
    }
}
