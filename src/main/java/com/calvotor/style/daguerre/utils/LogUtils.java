/*
 * Passes debug messages straight to Android's Log.d under the caller's tag.
 */
package com.calvotor.style.daguerre.utils;

import android.util.Log;

/**
 * Debug logging.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
