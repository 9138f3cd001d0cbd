package com.calvotor.style.daguerre.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.calvotor.style.daguerre.common.Directories;
import com.calvotor.style.daguerre.common.ImageLoader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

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
        try {
            ImageLoader.saveByteForJpeg(context, readBytes(new File(path)), galleryFile.getParent(),
                    galleryFile.getName());
        } catch (IOException e) {
            Log.w(TAG, "gallery copy failed", e);
            galleryFile.delete();
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{galleryFile.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return true;
    }

    private static byte[] readBytes(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }
}
