package com.calvotor.style.daguerre.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.common.Directories;
import com.calvotor.style.daguerre.common.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * Files the app writes for sharing.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Writes the bitmap as a JPEG to the share file of Directories, replacing the previous one.
     * Returns its path, or "" when the bitmap is missing or the file cannot be written.
     */
    public static String saveShareBitmap(Bitmap bitmap) {
        String sharePath = Directories.getFaceStarLocalSharePath();
        if (bitmap == null || bitmap.isRecycled() || sharePath == null) {
            return "";
        }
        File shareFile = new File(sharePath);
        try {
            ImageLoader.saveImage(DaguerreApp.getInstance(), bitmap, shareFile.getParent(),
                    shareFile.getName(), Bitmap.CompressFormat.JPEG);
        } catch (IOException e) {
            Log.w(TAG, "share image not saved, code " + e.getMessage());
            return "";
        }
        return shareFile.getAbsolutePath();
    }
}
