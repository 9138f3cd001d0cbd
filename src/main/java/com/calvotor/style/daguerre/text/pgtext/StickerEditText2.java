/*
 * A full-screen editing overlay for sticker text, built on a single-line field that comes from the
 * inflated layout. The keyboard is requested half a second after construction. Editing ends on the
 * keyboard's Done action, on any drag inside the field, or on a fling or scroll over the rest of
 * the overlay. Each of these paths runs done(), which sends the typed text to the callback, hides
 * the keyboard and removes the overlay. Call build() and setStickerTextCallback() before the user
 * finishes; otherwise the callback gets a null view or is not called at all.
 */
package com.calvotor.style.daguerre.text.pgtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.text.sticker.StickerTextView2;

public class StickerEditText2 extends RelativeLayout {
    private String mText = "";
    private int mColor = Color.RED;    // RED by default
    private Typeface mType = null;      // system default
    public EditText inputText;
    private GestureDetector mGesture;
    /**
     * The sticker handed to the callback as its view. It is set only by build() and stays null
     * until then.
     */
    private StickerTextView2 mStickerTextView;
    private Context mContext;
    private StickerTextCallback mStickerCallback;
    private ViewGroup.LayoutParams mParams;

    public StickerEditText2(Context context) {
        super(context, null);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.text_sticker_edit, this, true);
        inputText = findViewById(R.id.sticker_edittext);
        inputText.requestFocus();
        // Single-line mode stops Enter from inserting a newline, so the Done action can end
        // editing.
        inputText.setSingleLine(true);
        showSoftKeyboard(inputText);

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done ends editing. Any other action returns false, so the field's default
                // handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    done();
                    return true;
                }
                return false;
            }
        });
        inputText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer-index bits, so a move is still recognized in
                // multi-touch gestures.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        done();
                        break;
                }

                // The listener consumes every event, including taps, so the EditText never runs
                // its own touch handling on this field.
                return true;
            }
        });

        // The detector only sees touches that reach the overlay itself, because the listener below
        // feeds it. Any fling or scroll past the touch slop ends editing.
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                done();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                done();
                return true;
            }
        });
        // Touches on the overlay outside the field go to mGesture.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGesture.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Only the one-argument constructor inflates the layout and wires the listeners. Instances
     * made through these constructors keep inputText null, and hideEditKeyboard() checks for that.
     */
    public StickerEditText2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StickerEditText2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout params are stored here, but the only use of the sticker in the code is as the
     * callback's view argument.
     */
    public void build(StickerTextView2 textView) {
        mStickerTextView = textView;
        mParams = textView.getLayoutParams();
    }

    public interface StickerTextCallback {
        void onText(View view, String text, int color, Typeface type);
    }

    public void setStickerTextCallback(StickerTextCallback callback) {
        mStickerCallback = callback;
    }

    /**
     * The text is read before the overlay is hidden. Color and typeface are always the field
     * defaults: red and null. Editing ends once: the later moves of the same drag find the
     * overlay gone.
     */
    private void done() {
        // A drag raises many moves and scroll callbacks. Once the overlay is GONE, later calls
        // return here, so the callback fires once per edit.
        if (getVisibility() != VISIBLE) {
            return;
        }
        mText = inputText.getText().toString();
        if (mStickerCallback != null) {
            mStickerCallback.onText(mStickerTextView, mText, mColor, mType);
        }

        // The keyboard is hidden only after the callback, so the field still has focus while the
        // listener runs.
        hideSoftKeyboard(inputText);
        setVisibility(GONE);
    }

    public void showSoftKeyboard(View view) {
        if (view != null && view.requestFocus()) {
            // This Handler binds to the calling thread's Looper, so call the method from the UI
            // thread.
            Handler handler = new Handler();
            // The 500 ms delay gives the field time to be attached and focused before the keyboard
            // is requested.
            handler.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager imm = (InputMethodManager) view.getContext()
                       .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        }
    }

    public void hideSoftKeyboard(View view) {
        // If the field cannot take focus, nothing is hidden.
        if (view != null && view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) mContext
               .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_IMPLICIT_ONLY matches the SHOW_IMPLICIT request in showSoftKeyboard(). A
            // keyboard the user opened explicitly stays up.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

     // just hide the edit keyboard
     // we may still need the edit text content so don't just destroy this
     public boolean hideEditKeyboard() {
        // The result is true whenever the field exists, whether or not a keyboard was actually
        // showing.
        boolean ret = false;
        if (inputText != null) {
            hideSoftKeyboard(inputText);
            ret = true;
        }
        return ret;
     }

     int clickCount = 0;
     long lastClickTime = 0;
}
