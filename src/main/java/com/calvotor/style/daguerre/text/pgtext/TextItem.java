package com.calvotor.style.daguerre.text.pgtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A text layer of PhotoView. The text is drawn through the item's matrix, its outline comes from
 * a bitmap of the item's initial size.
 */
public abstract class TextItem extends BaseItem {

    /**
     * Set by PhotoView when drawing the text ran out of memory.
     */
    public boolean tooLongEdit;
    public boolean tooLongEditView;
    public boolean tooLongEditFont;
    /**
     * The last text that could be drawn.
     */
    public String mTextSaved;
    public Bitmap mBorder;

    protected String mText = "";
    protected boolean mTextTyping;
    protected Paint mTextPaint;

    public TextItem(Context context) {
        super(context);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
    }

    public String getText() {
        return mText;
    }

    /**
     * True while the text is being typed; PhotoView then neither moves the item nor shows its
     * buttons.
     */
    public boolean isTextTyping() {
        return mTextTyping;
    }

    /**
     * Draws the text with its top at the item's origin and maps the control points to match.
     */
    public void draw4view(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawText(mText, 0, -mTextPaint.getFontMetrics().top, mTextPaint);
        canvas.restore();
        if (srcPs != null) {
            if (dstPs == null || dstPs.length != srcPs.length) {
                dstPs = srcPs.clone();
            }
            matrix.mapPoints(dstPs, srcPs);
        }
    }

    /**
     * A rectangle outline the size of the item, drawn through its matrix when it is selected.
     */
    public void initBorder() {
        int width = Math.max(1, initWidth);
        int height = Math.max(1, initHeight);
        mBorder = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBorder);
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
        canvas.drawRect(1, 1, width - 1, height - 1, borderPaint);
    }
}
