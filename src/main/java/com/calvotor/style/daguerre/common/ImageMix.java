/*
 * Blends bitmaps with a frame or texture resource, or with a flat colour, using Porter-Duff modes
 * (screen, lighten, multiply, darken, overlay). prepareResource decodes a drawable, turns it for
 * landscape, stretches it to the source size and optionally applies alpha. Its result can then be
 * fed to the ...ByResource methods. Blends are drawn in place through a Canvas. Below API 11,
 * which lacks the overlay mode, overlay is computed per pixel in Java with overlayPixel.
 */
package com.calvotor.style.daguerre.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

public class ImageMix {
    public static final String TAG = "ImageMix";


    /**
     * overlay mix functions
     */

    private static int overlayPixel(int a, int b) {
        // Per channel, a is the source value and b the layer value: bright sources are screened,
        // dark ones multiplied; e.g. a=200, b=100 gives screen(200, -55) = 255 - 55*310/255 = 255
        // - 66 = 189 by integer division.
        int result;
        if (a > 255 / 2.0) {
            result = screen(a, 2 * b - 255);
        } else {
            result = multiply(a, 2 * b);
        }
        return result;
    }

    private static int screen(int a, int b) {
        return 255 - (255 - a) * (255 - b) / 255;
    }

    private static int multiply(int a, int b) {
        return a * b / 255;
    }

    /**
     * Draws src stretched to dst's full size onto dst with the given mode, so dst is changed in
     * place and must be mutable.
     */
    private static void PorterDuffByBitmap(Bitmap src, Bitmap dst, Mode mode) {
        Canvas mCanvas = new Canvas();
        mCanvas.setBitmap(dst);
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(mode));
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        Rect dstR = new Rect(0, 0, dst.getWidth(), dst.getHeight());
        Rect srcR = new Rect(0, 0, src.getWidth(), src.getHeight());
        mCanvas.drawBitmap(src, srcR, dstR, mPaint);
    }

    private static void PorterDuffByColor(Bitmap dst, int color, Mode mode) {
        Canvas mCanvas = new Canvas();
        mCanvas.setBitmap(dst);
        Paint mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(mode));
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setColor(color);
        Rect r = new Rect(0, 0, dst.getWidth(), dst.getHeight());
        mCanvas.drawRect(r, mPaint);
    }


    /**
     * In this and the next two methods resource is the destination, so the blended result lands in
     * resource while source is only read.
     */
    public static void bmpScreenByResource(Bitmap source, Bitmap resource) {
        PorterDuffByBitmap(source, resource, Mode.SCREEN);
    }

    public static void bmpLightenByResource(Bitmap source, Bitmap resource) {
        PorterDuffByBitmap(source, resource, Mode.LIGHTEN);
    }

    public static void bmpMultiplyByResource(Bitmap source, Bitmap resource) {
        PorterDuffByBitmap(source, resource, Mode.MULTIPLY);
    }

    public static Bitmap prepareResource(Context context, int resourceId, int alpha, boolean rotate, boolean scaleCenter, int sourceWidth, int sourceHeight) {

        Log.d(TAG, "source width:" + sourceWidth + ", height:" + sourceHeight);
        // ImageLoader.decodeResource receives the smaller source side; the matrix below then maps
        // the decoded bitmap exactly onto the source size.
        Bitmap resource = ImageLoader.decodeResource(context.getResources(), resourceId, Math.min(sourceWidth, sourceHeight), -1);
        Matrix matrix = new Matrix();
        int originWidth = resource.getWidth();
        int originHeight = resource.getHeight();
        // Only landscape sources with rotate set are turned; the width and height used for scaling
        // swap to match the turned frame.
        if (rotate && sourceWidth > sourceHeight) {
            //横屏，则边框旋转
            matrix.postRotate(90);
            // Turning about the origin puts the frame left of it; move it back into view.
            matrix.postTranslate(resource.getHeight(), 0);
            originWidth = resource.getHeight();
            originHeight = resource.getWidth();
        }
        // Independent scales stretch the frame to fill the source, e.g. a 600x800 resource turned
        // for a 1600x1200 source counts as 800x600 and is scaled by 2 on both axes.
        float scaleW = sourceWidth * 1f / originWidth;
        float scaleH = sourceHeight * 1f / originHeight;
        matrix.postScale(scaleW, scaleH);


        // RGB_565 stores no alpha, so any transparency in the frame is flattened here; only
        // setAlpha below yields an ARGB_8888 result.
        Bitmap result = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(result);
        Paint mPaint = new Paint();
        c.drawBitmap(resource, matrix, mPaint);

        ImageLibUtils.recycle(resource);


        // 100 means fully opaque and skips the extra copy; any other value replaces every pixel's
        // alpha and recycles this intermediate bitmap.
        if (alpha != 100) {
            result = ImageColour.setAlpha(result, alpha);
        }
        return result;
    }


    public static Bitmap prepareResource(Context context, int resourceId, int sourceWidth, int sourceHeight) {
        return prepareResource(context, resourceId, 100, false, false, sourceWidth, sourceHeight);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void bmpOverlayByResource(Bitmap source, Bitmap overlayResource) throws OutOfMemoryError, Exception {

        // On API 11 and up the blend is written into overlayResource; below that the Java path
        // writes into source and recycles overlayResource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Log.d(TAG, "bmpOverlayByResource.");
            PorterDuffByBitmap(source, overlayResource, Mode.OVERLAY);
        } else {
            // 3.0以下系统不支持 Mode.OVERLAY
            int width = source.getWidth();
            int height = source.getHeight();
            Log.d(TAG, "overlay width:" + width + ", height:" + height);

            try {

                int[] overlayPixels = new int[width * height];
                // Pixels are read with source's width and height, so overlayResource must be at
                // least that large; prepareResource produces exactly that size.
                overlayResource.getPixels(overlayPixels, 0, width, 0, 0, width, height);
                ImageLibUtils.recycle(overlayResource);

                int[] srcPixels = new int[width * height];
                source.getPixels(srcPixels, 0, width, 0, 0, width, height);
                javaOverlay(srcPixels, overlayPixels, width, height);
                source.setPixels(srcPixels, 0, width, 0, 0, width, height);
            } catch (OutOfMemoryError e) {
                Log.w(TAG, "Meet OOM, width:" + width + ",height:" + height);
                ImageLibUtils.recycle(source);
                ImageLibUtils.recycle(overlayResource);
                System.gc();
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                System.gc();
            }
        }
    }

    public static void bmpMultiplyByColor(Bitmap source, int color) {
        PorterDuffByColor(source, color, Mode.MULTIPLY);
    }

    public static void bmpScreenByColor(Bitmap source, int color) {
        PorterDuffByColor(source, color, Mode.SCREEN);
    }

    public static void bmpLightenByColor(Bitmap source, int color) {
        PorterDuffByColor(source, color, Mode.LIGHTEN);
    }

    public static void bmpDarkenByColor(Bitmap source, int color) {
        PorterDuffByColor(source, color, Mode.DARKEN);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void bmpOverlayByColor(Bitmap source, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            PorterDuffByColor(source, color, Mode.OVERLAY);
        } else {
            // Exceptions on this path are printed and not rethrown.
            try {
                int width = source.getWidth();
                int height = source.getHeight();
                int[] srcPixels = new int[width * height];
                source.getPixels(srcPixels, 0, width, 0, 0, width, height);
                javaOverlayByColor(srcPixels, color, width, height);
                source.setPixels(srcPixels, 0, width, 0, 0, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Pixels are row-major (pos = row * width + column); the source alpha is kept and the layer's
     * alpha is ignored.
     */
    private static void javaOverlay(int[] srcPixels, int[] layPixels, int width, int height) {
        int pos;
        int pixColor;
        int layColor;
        int newR, newG, newB, pixA;
        int pixR, pixG, pixB;
        int layR, layG, layB;
        for (int i = 0; i < height; ++i) {
            for (int k = 0; k < width; ++k) {
                pos = i * width + k;
                pixColor = srcPixels[pos];
                layColor = layPixels[pos];
                pixR = Color.red(pixColor);
                pixG = Color.green(pixColor);
                pixB = Color.blue(pixColor);
                pixA = Color.alpha(pixColor);

                layR = Color.red(layColor);
                layG = Color.green(layColor);
                layB = Color.blue(layColor);
                newR = overlayPixel(pixR, layR);
                newG = overlayPixel(pixG, layG);
                newB = overlayPixel(pixB, layB);
                srcPixels[pos] = Color.argb(pixA, newR, newG, newB);
            }
        }
    }

    private static void javaOverlayByColor(int[] srcPixels, int layColor, int width, int height) {
        int pos;
        int pixColor;
        int newR, newG, newB, pixA;
        int pixR, pixG, pixB;
        int layR, layG, layB;
        // The layer colour is constant, so its channels are extracted once before the loop.
        layR = Color.red(layColor);
        layG = Color.green(layColor);
        layB = Color.blue(layColor);
        for (int i = 0; i < height; ++i) {
            for (int k = 0; k < width; ++k) {
                pos = i * width + k;
                pixColor = srcPixels[pos];
                pixR = Color.red(pixColor);
                pixG = Color.green(pixColor);
                pixB = Color.blue(pixColor);
                pixA = Color.alpha(pixColor);
                newR = overlayPixel(pixR, layR);
                newG = overlayPixel(pixG, layG);
                newB = overlayPixel(pixB, layB);
                srcPixels[pos] = Color.argb(pixA, newR, newG, newB);
            }
        }
    }
}
