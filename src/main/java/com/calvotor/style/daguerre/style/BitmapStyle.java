package com.calvotor.style.daguerre.style;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.calvotor.style.daguerre.utils.ScreenInfo;

/**
 * Bitmap helpers of the styles: placing the photo in the square edit frame through the image
 * matrix, the float look, and the small style icons.
 * <p>
 * A frame position (StyleData) is {left, top, width, height, reference side}: the rectangle of the
 * frame's transparent window, in the pixels of the square frame picture whose side is the fifth
 * number. The frame picture is always shown stretched over the whole square, so the window scales
 * with it: StyleTask.calculatePosition turns it into the first four numbers in pixels of the
 * screen-wide edit frame, and the icon helpers here scale it to the icon size. The photo covers
 * the window (scaled up until both sides fill it, centred on it) and the frame is drawn over it.
 */
public class BitmapStyle {

    private static final String TAG = "BitmapStyle";

    /**
     * The tilted float photo takes this part of the frame, so the background shows around it.
     */
    private static final float FLOAT_SCALE = 0.8f;
    private static final int FLOAT_SHADOW = 20;
    private static final int FLOAT_DEGREE = -7;
    /**
     * Darkness of the shadow right at the photo's edge, out of 1.
     */
    private static final double SHADOW_DARKNESS = 0.6;

    /**
     * Fits the whole bitmap centred inside the edit frame through the view's image matrix.
     */
    public static void resetBitmapInImageView(ImageView imageView, Bitmap bitmap) {
        setBitmapCenterInImageView(imageView, bitmap, 1f);
    }

    /**
     * Shows the tilted, shadowed float bitmap centred and a little smaller than the edit frame.
     */
    public static void setBitmapFloatInImageView(ImageView imageView, Bitmap bitmap) {
        setBitmapCenterInImageView(imageView, bitmap, FLOAT_SCALE);
    }

    private static void setBitmapCenterInImageView(ImageView imageView, Bitmap bitmap, float part) {
        imageView.setImageMatrix(fitMatrix(bitmap, getFrameWidth(imageView), getFrameHeight(imageView),
                part));
    }

    /**
     * The matrix that fits the whole bitmap, scaled by part, centred in a frame of the given size.
     */
    private static Matrix fitMatrix(Bitmap bitmap, float frameWidth, float frameHeight, float part) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(frameWidth / width, frameHeight / height) * part;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((frameWidth - width * scale) / 2, (frameHeight - height * scale) / 2);
        return matrix;
    }

    /**
     * The side of the square edit frame the view fills. Before the first layout the view has no
     * width yet, and the edit frame is then as wide as the screen.
     */
    static float getFrameWidth(ImageView imageView) {
        int width = imageView.getWidth();
        if (width == 0) {
            width = ScreenInfo.getScreenWidth(imageView.getContext());
        }
        return width;
    }

    static float getFrameHeight(ImageView imageView) {
        int height = imageView.getHeight();
        if (height == 0) {
            return getFrameWidth(imageView);
        }
        return height;
    }

    /**
     * Adds a soft shadow around the bitmap with a thickness of about a fortieth of its longer
     * side.
     */
    public static Bitmap drawShadow(Bitmap bitmap) {
        int thickness = Math.max(4, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 40);
        return drawShadow(bitmap, thickness);
    }

    /**
     * Returns a new bitmap, larger by the thickness on each side, with the bitmap in the middle
     * over a shadow that fades outwards and falls a little downwards.
     */
    public static Bitmap drawShadow(Bitmap bitmap, int thickness) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int resultWidth = width + thickness * 2;
        int resultHeight = height + thickness * 2;
        Bitmap result = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (thickness > 0) {
            // Each ring lies over the inner ones, so the darkness adds up towards the photo.
            int stepAlpha = (int) Math.ceil(255 * (1 - Math.pow(1 - SHADOW_DARKNESS, 1.0 / thickness)));
            int drop = thickness / 4;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setAlpha(stepAlpha);
            for (int i = 0; i < thickness; i++) {
                canvas.drawRect(i, i + drop, resultWidth - i, resultHeight - i + drop, paint);
            }
        }
        canvas.drawBitmap(bitmap, thickness, thickness, null);
        return result;
    }

    /**
     * The float look of the photo, as StyleTask makes it for FLOAT: a shadow of 20, then turned
     * by -7 degrees.
     */
    public static Bitmap floatBitmap(Bitmap bitmap) {
        Bitmap bitmapWithShadow = drawShadow(bitmap, FLOAT_SHADOW);
        return StyleTask.rotateImage(FLOAT_DEGREE, bitmapWithShadow);
    }

    /**
     * Returns a copy of the bitmap drawn with the given alpha, 0 (clear) to 255 (opaque).
     */
    public static Bitmap setBitmapAlpha(Bitmap bitmap, int alpha) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Draws the foreground centred over the background; the result has the background's size.
     */
    public static Bitmap combineImages(Bitmap background, Bitmap foreground) {
        int width = background.getWidth();
        int height = background.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        float left = (width - foreground.getWidth()) / 2f;
        float top = (height - foreground.getHeight()) / 2f;
        canvas.drawBitmap(foreground, left, top, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Fits the whole bitmap centred in a transparent square of the given side.
     */
    public static Bitmap setBitmapInFrame(Bitmap bitmap, int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, fitMatrix(bitmap, size, size, 1f), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A square of the given side with the photo covering the frame window of position (a
     * StyleData position) and the front frame stretched over the whole square.
     */
    public static Bitmap setBitmapOutFrame(Bitmap bitmap, Bitmap front, float[] position, int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawBitmapInWindow(canvas, bitmap, position, size);
        drawBitmapOverFrame(canvas, front, size);
        return result;
    }

    /**
     * As setBitmapOutFrame, with the mask (the style's own frame picture at full strength) laid
     * under everything first, so that where the front is see-through (the blended circle) the
     * square shows the style's picture and not nothing.
     */
    public static Bitmap setBitmapWithMaskOutFrame(Bitmap bitmap, Bitmap front, Bitmap mask, float[] position, int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawBitmapOverFrame(canvas, mask, size);
        drawBitmapInWindow(canvas, bitmap, position, size);
        drawBitmapOverFrame(canvas, front, size);
        return result;
    }

    /**
     * Scales the photo until it covers the window, centres it there and cuts it to the window.
     */
    private static void drawBitmapInWindow(Canvas canvas, Bitmap bitmap, float[] position, int size) {
        float factor = size / position[4];
        RectF window = new RectF(position[0] * factor, position[1] * factor,
                (position[0] + position[2]) * factor, (position[1] + position[3]) * factor);
        canvas.save();
        canvas.clipRect(window);
        canvas.drawBitmap(bitmap, coverMatrix(bitmap, window), new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.restore();
    }

    /**
     * The matrix that scales the bitmap until it covers the window and centres it there.
     */
    static Matrix coverMatrix(Bitmap bitmap, RectF window) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.max(window.width() / width, window.height() / height);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(window.centerX() - width * scale / 2, window.centerY() - height * scale / 2);
        return matrix;
    }

    private static void drawBitmapOverFrame(Canvas canvas, Bitmap frame, int size) {
        canvas.drawBitmap(frame, null, new RectF(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
