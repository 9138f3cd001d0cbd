package com.calvotor.style.daguerre.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.calvotor.style.daguerre.common.Directories;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a saved picture into the gallery.
 */
public class ImageSave {
    private static final String TAG = "ImageSave";

    /**
     * Copies the picture at path to a new file in the app's gallery folder and hands that file to
     * the media scanner, so the media store (and the album) lists it. Returns false when there is
     * no picture or the copy fails.
     */
    public static boolean saveToGallery(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        File galleryFile = new File(Directories.getExternalPhotoPath());
        File galleryDir = galleryFile.getParentFile();
        if (galleryDir != null && !galleryDir.exists() && !galleryDir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new FileOutputStream(galleryFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "gallery copy failed", e);
            galleryFile.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        MediaScannerConnection.scanFile(context, new String[]{galleryFile.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return true;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
