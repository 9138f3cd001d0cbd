/*
 * Bitmap helpers: a recycle that tolerates null or already recycled bitmaps, and an encoder that
 * lowers quality until the bytes fit a size limit.
 */
package com.calvotor.style.daguerre.common;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageLibUtils {

    public static void recycle(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * 返回压缩后的图片
     *
     * @param file    需要压缩的图片文件
     * @param b       需要压缩的图片bitmap
     * @param maxSize 压缩后的最大字节数
     * @return 返回压缩后的图片
     */
    public static byte[] compressPhotoByte(File file, Bitmap b, int maxSize) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int qt = 100;
        // The format is the text after the last dot; only the exact lowercase "png" selects PNG,
        // anything else is encoded as JPEG.
        int i = file.getAbsolutePath().lastIndexOf(".");
        String format = file.getAbsolutePath().substring(i + 1);
        Bitmap.CompressFormat f = Bitmap.CompressFormat.JPEG;
        if ("png".equals(format)) {
            f = Bitmap.CompressFormat.PNG;
        }
        b.compress(f, qt, bos);
        int size = bos.size();
        /**
         * 每次压缩后检查图片大小，
         */
        while (qt != 0 && size > maxSize) {
            qt -= 10;
            if (qt < 0) {
                qt = 0;
            }
            bos.reset();
            b.compress(f, qt, bos);
            size = bos.size();
        }
        Log.d("info", "CompressSize=" + bos.size() + "");
        return bos.toByteArray();
    }
}
