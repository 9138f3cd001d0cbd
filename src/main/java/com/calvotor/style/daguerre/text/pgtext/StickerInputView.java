/*
 * A TextView that carries a sticker's text, color and typeface. It reports the text to an
 * OnTextViewCallback along with the sticker given at construction. The one-argument constructor
 * starts with black and a typeface loaded from the fonts/apple.ttf asset. The two-argument
 * constructor instead binds a sticker and a preset string.
 */
package com.calvotor.style.daguerre.text.pgtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvotor.style.daguerre.text.sticker.StickerTextView2;

public class StickerInputView extends TextView {
    private String mText;
    private int mColor;
    private Typeface mTypeFace;
    private StickerTextView2 mStickerTextView;
    private static final String TAG = "StickerEditText";
    private Context mContext;
    private OnTextViewCallback mCallback;
    private String defaultFont = "fonts/apple.ttf";

    public StickerInputView(Context context) {
        super(context);
        mContext = context;
        mColor = Color.BLACK;
        // createFromAsset throws at construction if the asset cannot be loaded.
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), defaultFont);
    }

    public StickerInputView(Context context, StickerTextView2 textView) {
        super(context);
        mStickerTextView = textView;
        // This constructor leaves mColor at 0 and mTypeFace null.
        mText = "hello world, I am testing";
    }

    public void initialStickerEdit(int Color, String font) {


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public interface OnTextViewCallback {
        void onChange(View view, String text);
    }

    public void setTextViewCallback(OnTextViewCallback callback) {
        mCallback = callback;
    }

    private void done() {
        if (mCallback != null) {
            // The callback receives the stored mText, not the text the TextView displays.
            mCallback.onChange(mStickerTextView, mText);
        }
    }
}
