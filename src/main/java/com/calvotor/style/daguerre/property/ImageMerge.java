package com.calvotor.style.daguerre.property;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.common.ImageLibUtils;
import com.calvotor.style.daguerre.common.ImageLoader;
import com.calvotor.style.daguerre.frame.BitmapFramed;
import com.calvotor.style.daguerre.style.BitmapStyle;
import com.calvotor.style.daguerre.style.StyleData;
import com.calvotor.style.daguerre.style.StyleObj;
import com.calvotor.style.daguerre.style.StyleType;
import com.calvotor.style.daguerre.text.stickerview.StickerEditText;
import com.calvotor.style.daguerre.utils.ScreenInfo;

import java.util.ArrayList;

/**
 * Builds bitmaps from the edit state: plain colour squares, the size of the style and filter
 * thumbnails, and the final picture that is saved and shared.
 */
public class ImageMerge {

    /**
     * The thumbnail strips of the tools show about this many icons across the screen.
     */
    private static final int ICONS_PER_SCREEN = 4;
    /**
     * Blur radius the styles use for their blurred background (see StyleTask).
     */
    private static final int STYLE_BLUR = 20;
    /**
     * Opacity StyleTask gives the CIRCLE_BLEND overlay.
     */
    private static final int CIRCLE_BLEND_ALPHA = 150;

    private static Context sContext;
    private static int sScreenWidth;

    /**
     * Keeps the application context and the screen width; must run before the other methods.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sScreenWidth = ScreenInfo.getScreenWidth(sContext);
    }

    /**
     * Side in pixels of a square style or filter thumbnail.
     */
    public static int getIconSizeWithScreen() {
        return sScreenWidth / ICONS_PER_SCREEN;
    }

    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Renders what the edit frame of EditActivity shows, scaled from the screen-wide square frame
     * to width x height: the background (the style's own, or the colour, gradient or blur chosen
     * with the Background tool), the filtered photo placed by the image matrix, the frame over it
     * for frame styles, and the text stickers. Slow; call it off the main thread.
     */
    public static Bitmap generateResultBitmap(ImageProperty property, int width, int height) {
        int frameSize = sScreenWidth;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale((float) width / frameSize, (float) height / frameSize);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF frameRect = new RectF(0, 0, frameSize, frameSize);
        int style = property.getStyle();
        // Resources are decoded at the output size so they stay sharp when scaled.
        int decodeSide = Math.max(width, height);

        Bitmap photo = property.getFilterBitmap();
        if (photo == null) {
            photo = property.getSourceBitmap();
        }

        drawBackground(canvas, property, photo, style, frameRect, decodeSide, paint);

        if (photo != null && !photo.isRecycled()) {
            drawPhoto(canvas, photo, style, property.getImageMatrix(), frameRect, paint);
        }

        StyleObj frameStyle = findFrameStyle(style);
        if (frameStyle != null) {
            drawFrame(canvas, frameStyle, style, frameRect, decodeSide, paint);
        }

        drawStickers(canvas, property.getResizeEditTextList());
        return result;
    }

    private static void drawBackground(Canvas canvas, ImageProperty property, Bitmap photo, int style,
                                       RectF frameRect, int decodeSide, Paint paint) {
        ImageBackgroundProperty background = property.getImageBackgroundProperty();
        switch (background.getBackgroundType()) {
            case COLOR:
                canvas.drawColor(background.getBackgroundValue());
                return;
            case GRADIENT:
                GradientDrawable gradient = BitmapFramed.searchGradientByIndex(sContext,
                        background.getBackgroundValue());
                gradient.setBounds(0, 0, (int) frameRect.right, (int) frameRect.bottom);
                gradient.draw(canvas);
                return;
            case BLUR:
                // The Background tool blurs the filtered photo.
                drawBlur(canvas, photo, background.getBackgroundValue(), frameRect, paint);
                return;
            default:
                drawStyleBackground(canvas, property, style, frameRect, decodeSide, paint);
        }
    }

    /**
     * The background each style sets on the edit frame (see StyleTask.getStyleResult); frame
     * styles cover it with their frame and leave the frame's white.
     */
    private static void drawStyleBackground(Canvas canvas, ImageProperty property, int style,
                                            RectF frameRect, int decodeSide, Paint paint) {
        switch (style) {
            case StyleType.BLUR:
            case StyleType.PURE_BLUR:
            case StyleType.FLOAT:
                drawBlur(canvas, property.getSourceBitmap(), STYLE_BLUR, frameRect, paint);
                break;
            case StyleType.WHTIE:
                canvas.drawColor(ContextCompat.getColor(sContext, R.color.mt_font_color));
                break;
            case StyleType.INSTABG:
            case StyleType.GRADIENT_02:
            case StyleType.GRADIENT_03:
            case StyleType.GRADIENT_04:
                canvas.drawColor(Color.WHITE);
                int drawableId = findStyleDrawable(style);
                if (drawableId != StyleData.DEFAULT_DRAWABLE) {
                    Bitmap drawable = ImageLoader.decodeResource(sContext.getResources(), drawableId,
                            decodeSide, -1);
                    if (drawable != null) {
                        canvas.drawBitmap(drawable, null, frameRect, paint);
                        ImageLibUtils.recycle(drawable);
                    }
                }
                break;
            default:
                canvas.drawColor(Color.WHITE);
                break;
        }
    }

    /**
     * A blurred copy of the bitmap stretched over the whole frame, as a background drawable is.
     */
    private static void drawBlur(Canvas canvas, Bitmap bitmap, int blurValue, RectF frameRect, Paint paint) {
        if (bitmap == null || bitmap.isRecycled()) {
            canvas.drawColor(Color.WHITE);
            return;
        }
        Bitmap blur = BitmapFramed.doScaleGPUBlur(bitmap, sContext, blurValue);
        canvas.drawBitmap(blur, null, frameRect, paint);
        if (blur != bitmap) {
            ImageLibUtils.recycle(blur);
        }
    }

    /**
     * The photo as the MATRIX image view draws it; float styles show it tilted with a shadow.
     */
    private static void drawPhoto(Canvas canvas, Bitmap photo, int style, Matrix imageMatrix,
                                  RectF frameRect, Paint paint) {
        Bitmap shown = photo;
        if (style == StyleType.FLOAT || style == StyleType.WHITE_FLOAT) {
            shown = BitmapStyle.floatBitmap(photo);
        }
        Matrix matrix = imageMatrix;
        if (matrix == null) {
            matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, shown.getWidth(), shown.getHeight()), frameRect,
                    Matrix.ScaleToFit.CENTER);
        }
        canvas.save();
        canvas.clipRect(frameRect);
        canvas.drawBitmap(shown, matrix, paint);
        canvas.restore();
        if (shown != photo) {
            ImageLibUtils.recycle(shown);
        }
    }

    /**
     * The frame art over the photo; the edit frame shows it square and filling the frame.
     */
    private static void drawFrame(Canvas canvas, StyleObj frameStyle, int style, RectF frameRect,
                                  int decodeSide, Paint paint) {
        Bitmap front = ImageLoader.decodeResource(sContext.getResources(), frameStyle.getDrawableId(),
                decodeSide, -1);
        if (front == null) {
            return;
        }
        if (style == StyleType.CIRCLE_BLEND) {
            Bitmap blended = BitmapStyle.setBitmapAlpha(front, CIRCLE_BLEND_ALPHA);
            if (blended != front) {
                ImageLibUtils.recycle(front);
            }
            front = blended;
        }
        canvas.drawBitmap(front, null, frameRect, paint);
        ImageLibUtils.recycle(front);
    }

    /**
     * Each sticker is drawn where it sits in the edit frame, with its own translation, scale and
     * rotation, as the frame draws its children.
     */
    private static void drawStickers(Canvas canvas, ArrayList<StickerEditText> stickers) {
        for (StickerEditText sticker : stickers) {
            if (sticker.getVisibility() != View.VISIBLE) {
                continue;
            }
            canvas.save();
            canvas.translate(sticker.getLeft(), sticker.getTop());
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The StyleData entry of a frame style (one with frame art and a photo window), or null.
     */
    private static StyleObj findFrameStyle(int style) {
        for (StyleObj styleObj : StyleData.styleData) {
            if (styleObj.getStyleType() == style
                    && styleObj.getDrawableId() != StyleData.DEFAULT_DRAWABLE
                    && styleObj.getPositionInfo() != null) {
                return styleObj;
            }
        }
        return null;
    }

    private static int findStyleDrawable(int style) {
        for (StyleObj styleObj : StyleData.styleData) {
            if (styleObj.getStyleType() == style) {
                return styleObj.getDrawableId();
            }
        }
        return StyleData.DEFAULT_DRAWABLE;
    }
}
