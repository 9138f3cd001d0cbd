/*
 * Renders square 2048x2048 ARGB_8888 bitmaps: a plain color fill, a source image centred on a
 * color, or a color fill with a frame bitmap stretched across it and the source drawn at an inset.
 * Each compositing method fills the canvas with the resolved color first, then draws bitmaps with
 * a white, SRC_OVER, antialiased paint. Scaling goes through getScaleBitmap, which makes a
 * filtered copy. Color arguments are resource ids that getColor resolves through the stored
 * Context.
 */
package com.calvotor.style.daguerre.frame;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

public class CompositeImage {
    /**
     * Side length of each square canvas, used for both width and height.
     */
    private final int CANVAS_DEFUALT_HEIGHT = 2048;
    private final int FRAME_WIDTH = 2048;
    private Context mContext;
    /**
     * SRC_OVER draws bitmaps normally over the fill, so their transparent pixels show the
     * background color.
     */
    private PorterDuffXfermode mMulXf = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0,
            Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public CompositeImage(Context context) {
        mContext = context;
    }

    /**
     * Scales the source so its longer side becomes 2048, then centres it on a square filled with
     * the color resource. For example, a 1000x1500 source scales by about 1.365 to 1365x2048,
     * giving left = 341 and top = 0.
     */
    public Bitmap compositeColorImage(int color, Bitmap mSource) {
        int mSourceWidth = mSource.getWidth();
        int mSourceHeight = mSource.getHeight();
        float s = (float) CANVAS_DEFUALT_HEIGHT / mSourceWidth;
        if (mSourceWidth < mSourceHeight) {
            s = (float) CANVAS_DEFUALT_HEIGHT / mSourceHeight;
        }
        Bitmap mPaintingImage = getScaleBitmap(mSource, s);
        int mImageWidth = mPaintingImage.getWidth();
        int mImageHeight = mPaintingImage.getHeight();
        // Integer division puts any odd pixel on the right or bottom; a gap of 683 gives left 341
        // and leaves 342 on the right.
        int left = (CANVAS_DEFUALT_HEIGHT - mImageWidth) / 2;
        int top = (CANVAS_DEFUALT_HEIGHT - mImageHeight) / 2;
        Bitmap mResult = Bitmap.createBitmap(CANVAS_DEFUALT_HEIGHT, CANVAS_DEFUALT_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mResult);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int bgColor = getColor(mContext, color);
        mPaint.setColor(bgColor);
        Rect mTempRect = new Rect(0, 0, CANVAS_DEFUALT_HEIGHT, CANVAS_DEFUALT_HEIGHT);
        mCanvas.drawRect(mTempRect, mPaint);

        mPaint.setXfermode(mMulXf);
        // drawBitmap takes only the paint's alpha, so opaque white keeps the bitmap's own alpha.
        mPaint.setColor(Color.WHITE);
        mCanvas.drawBitmap(mPaintingImage, left, top, mPaint);

        return mResult;
    }

    /**
     * Scales both axes by s with bilinear filtering, which the last argument turns on.
     * Bitmap.createBitmap may return the source itself when s is 1 and the source is immutable.
     */
    public Bitmap getScaleBitmap(Bitmap bitmap, float s) {
        Matrix mat = new Matrix();
        mat.postScale(s, s);
        Bitmap resize = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
        return resize;
    }


    /**
     * Solid square of the resolved color, with no source image.
     */
    public Bitmap createImage(int color) {
        int width = CANVAS_DEFUALT_HEIGHT, height = CANVAS_DEFUALT_HEIGHT;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int bColor = getColor(mContext, color);
        paint.setColor(bColor);

        canvas.drawRect(0, 0, width, height, paint);

        return bitmap;
    }


    public Bitmap compositeImage(int bgColorId, Bitmap frameBitmap, Bitmap mSource, int[] framePosition) {
        // framePosition[0] and framePosition[1] are the x and y insets of the photo area, taken
        // off both sides.
        int imageWidth = CANVAS_DEFUALT_HEIGHT - framePosition[0] * 2;
        int imageHeight = CANVAS_DEFUALT_HEIGHT - framePosition[1] * 2;
        int mSourceWidth = mSource.getWidth();
        int mSourceHeight = mSource.getHeight();
        // For example, an inset of 100 gives imageWidth 1848, so a 1000-tall source gets s = 1.848
        // and a 1000-wide frame gets g = 2.048.
        float s = (float) imageWidth / mSourceHeight;
        // For a portrait source the width is matched to imageHeight, otherwise the height is
        // matched to imageWidth; with an inset of 100, an 800x1000 source gets s = 1848 / 800 =
        // 2.31, about 1848x2310, drawn from (100, 100).
        if (mSourceWidth < mSourceHeight) {
            s = (float) imageHeight / mSourceWidth;
        }
        // The frame is scaled by its width alone, so it spans the canvas width, and its height
        // follows its own aspect ratio.
        float g = (float) CANVAS_DEFUALT_HEIGHT / frameBitmap.getWidth();
        Bitmap targetFrameImage = getScaleBitmap(frameBitmap, g);
        Bitmap mPaintingImage = getScaleBitmap(mSource, s);
        Bitmap mResult = Bitmap.createBitmap(CANVAS_DEFUALT_HEIGHT, CANVAS_DEFUALT_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mResult);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int bgColor = getColor(mContext, bgColorId);
        mPaint.setColor(bgColor);
        Rect mTempRect = new Rect(0, 0, CANVAS_DEFUALT_HEIGHT, CANVAS_DEFUALT_HEIGHT);
        mCanvas.drawRect(mTempRect, mPaint);

        mPaint.setXfermode(mMulXf);
        mPaint.setColor(Color.WHITE);

        // The frame is drawn first and the source second, so the photo covers the frame where they
        // overlap.
        mCanvas.drawBitmap(targetFrameImage, 0, 0, mPaint);
        mCanvas.drawBitmap(mPaintingImage, framePosition[0], framePosition[1], mPaint);

        return mResult;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public int getColor(Context context, int id) {
        int color;
        // Context.getColor exists from API 23 (M), but the test is strictly greater, so API 23
        // itself takes the Resources path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            color = context.getColor(id);
        } else {
            color = context.getResources().getColor(id);
        }

        return color;
    }

}
