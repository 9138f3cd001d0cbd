package com.calvotor.style.daguerre.text.stickerview;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * An EditText whose text shrinks when it is wider than the room it is given, and grows back, up
 * to the size last set through setTextSize, when it is not.
 */
public class AutoResizeEditText extends EditText {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * In pixels: the size set through setTextSize, which fitting never exceeds.
     */
    private float mMaxTextSize;
    private float mMinTextSize;

    public AutoResizeEditText(Context context) {
        super(context);
        // A sticker shows its text only: no underline, and a little room for the text's shadow.
        setBackground(null);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int availableWidth = MeasureSpec.getSize(widthMeasureSpec)
                    - getCompoundPaddingLeft() - getCompoundPaddingRight();
            fitTextSize(availableWidth);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Steps down from the largest size, one pixel at a time, until the widest line fits.
     */
    private void fitTextSize(int availableWidth) {
        if (availableWidth <= 0 || mMaxTextSize <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > mMinTextSize && getWidestLine(paint) > availableWidth) {
            size = Math.max(mMinTextSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            // The super call leaves the largest size as it is.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private float getWidestLine(TextPaint paint) {
        float widest = 0;
        for (String line : getText().toString().split("\n")) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }
}
