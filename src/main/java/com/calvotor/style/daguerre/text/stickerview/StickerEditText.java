/*
 * Text sticker built around a single-line, auto-resizing edit field that getMainView creates once
 * and then reuses. The constructors attach touch listeners to the edit and delete buttons
 * inherited from StickerView, and these forward to the OnTextListener given through
 * setTextListener. setText and getText reach the field only after getMainView has created it.
 */
package com.calvotor.style.daguerre.text.stickerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calvotor.style.daguerre.text.OnTextListener;
import com.calvotor.style.daguerre.utils.DisplayUtil;

/**
 * support edit, delete operation
 */

public class StickerEditText extends StickerView implements View.OnTouchListener {

    private final static String TAG = "StickerEditText";
    private final int      MAX_LINE      = 1;
    private final int      DEFAULT_TEXT_SIZE = 20;
    private       Context  mContext;
    /**
     * Package-visible, unlike the other fields. It stays null until setTextListener receives a
     * listener, because initialListener only passes this field's own starting value back in.
     */
    OnTextListener   mTextListener;
    private AutoResizeEditText tv_main;
    private boolean isInEdit = true;
    private boolean isInScale = false;
    private boolean isInMove = false;

    public AutoResizeEditText getEditText() {
        return tv_main;
    }

    public StickerEditText(Context context) {
        super(context);
        mContext = context;
        initialListener();
    }

    public StickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialListener();
    }

    public StickerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialListener();
    }

    private void initialListener() {
        setTextListener(mTextListener);
        // Called for every event of a touch, so onEdit runs on down, move and up alike. Returning
        // false lets the button go on to handle the touch itself.
        mEditButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view , MotionEvent motionEvent) {
                mTextListener.onEdit(StickerEditText.this);
                return false;
            }
        });

        mDeleteButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view , MotionEvent motionEvent) {
                // Only the lift of a tap deletes, once, just before the button's click takes the
                // sticker off its parent. It needs a listener to be set first.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    mTextListener.onDelete(StickerEditText.this);
                }
                return false;
            }
        });

        setFocusableInTouchMode(true);
    }

    /**
     * Returning true reports each event as consumed wherever this object is registered as a touch
     * listener.
     */
    @Override
    public boolean onTouch(View v , MotionEvent event) {

        return true;
    }




    public void setTextListener(OnTextListener listener) {
        mTextListener = listener;
    }

    @Override
    public View getMainView() {
        // The size is converted before the cache check, so repeat calls redo that work but still
        // return the same field.
        mContext = getContext();

        int textSize = DisplayUtil.sp2px(mContext, DEFAULT_TEXT_SIZE);
        if (tv_main != null) {
            return tv_main;
        }
        tv_main = new AutoResizeEditText(getContext());
        tv_main.setTextColor(Color.WHITE);
        tv_main.setGravity(Gravity.CENTER);
        // sp2px already gives pixels, so the unit must be PX here, or the value would be read as
        // sp and scaled a second time.
        tv_main.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv_main.setShadowLayer(4, 0, 0, Color.BLACK);
        tv_main.setMaxLines(MAX_LINE);
        // Besides the one-line cap above, single-line mode makes the field scroll sideways instead
        // of wrapping.
        tv_main.setSingleLine(true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        tv_main.setLayoutParams(layoutParams);
        return tv_main;
    }

    public void setText(String text){
        if(tv_main!=null)
            tv_main.setText(text);
    }

    /**
     * Gives null, not an empty string, before getMainView has built the field; setText likewise
     * does nothing then.
     */
    public String getText(){
        if(tv_main!=null)
            return tv_main.getText().toString();
        return null;
    }

    /**
     * Convert Pixels to Scale-Independent Pixels
     */
    public static float pixelsToSp(Context context, float pixels) {
        // Example: 60 px at a scaled density of 3.0 gives 20 sp.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return pixels / scaledDensity;
    }

    @Override
    protected void onScaling(boolean scaleUp) {
        super.onScaling(scaleUp);

    }






}
