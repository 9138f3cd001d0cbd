package com.calvotor.style.daguerre.text.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvotor.style.daguerre.R;

/**
 * A movable sticker: the subclass's main view framed by a delete button (top left), an edit
 * button (top right) and a scale handle (bottom right). Dragging the sticker moves it, dragging
 * the handle scales and turns it about its centre. A new sticker starts in edit mode, editing,
 * with its controls shown.
 */
public abstract class StickerView extends FrameLayout {

    private static final int BUTTON_SIZE_DP = 24;
    private static final float MIN_SCALE = 0.5f;

    protected ImageView mEditButton;
    protected ImageView mDeleteButton;
    protected ImageView mScaleButton;

    private View mMainView;
    private Paint mBorderPaint;
    private int mButtonSize;
    private int mTouchSlop;

    private boolean mControlsVisible = true;
    private boolean mEditing = true;
    private boolean mEditMode = true;

    private boolean mIsDragging;
    private float mDownRawX;
    private float mDownRawY;
    private float mLastRawX;
    private float mLastRawY;

    private float mScaleStartDistance;
    private float mScaleStartAngle;
    private float mScaleStartScale;
    private float mScaleStartRotation;

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mButtonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_SIZE_DP,
                context.getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.GRAY);
        mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));

        // Added to a FrameLayout without params, the sticker wraps its content in the middle.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The margin of half a button puts each button's centre on a corner of the main view.
        mMainView = getMainView();
        LayoutParams mainParams;
        if (mMainView.getLayoutParams() instanceof LayoutParams) {
            mainParams = (LayoutParams) mMainView.getLayoutParams();
        } else {
            mainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
        }
        int margin = mButtonSize / 2;
        mainParams.setMargins(margin, margin, margin, margin);
        addView(mMainView, mainParams);

        mDeleteButton = addButton(context, R.drawable.ic_text_delete, Gravity.TOP | Gravity.LEFT);
        mEditButton = addButton(context, R.drawable.ic_text_edit, Gravity.TOP | Gravity.RIGHT);
        mScaleButton = addButton(context, R.drawable.ic_text_scale, Gravity.BOTTOM | Gravity.RIGHT);

        mDeleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(StickerView.this);
                }
            }
        });
        mScaleButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onScaleHandleTouch(event);
            }
        });
    }

    private ImageView addButton(Context context, int drawableId, int gravity) {
        ImageView button = new ImageView(context);
        button.setImageResource(drawableId);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clickable, so a touch on a button is not taken for a tap on the sticker.
        button.setClickable(true);
        addView(button, new LayoutParams(mButtonSize, mButtonSize, gravity));
        return button;
    }

    /**
     * The view framed by the controls. It is called once while the sticker is built, so it must
     * not depend on the subclass's field initialisers.
     */
    public abstract View getMainView();

    /**
     * Called on each move of the scale handle, before the new scale is set.
     *
     * @param scaleUp true when the sticker grows
     */
    protected void onScaling(boolean scaleUp) {
    }

    public void setControlsVisibility(boolean visible) {
        mControlsVisible = visible;
        int visibility = visible ? VISIBLE : INVISIBLE;
        mEditButton.setVisibility(visibility);
        mDeleteButton.setVisibility(visibility);
        mScaleButton.setVisibility(visibility);
        invalidate();
    }

    public void setEditing(boolean editing) {
        mEditing = editing;
    }

    public boolean isEditing() {
        return mEditing;
    }

    /**
     * In edit mode a tap reaches the main view (to place the cursor) and only a drag moves the
     * sticker; out of it the whole sticker is a handle and a tap shows its controls.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mControlsVisible) {
            canvas.drawRect(mMainView.getLeft(), mMainView.getTop(), mMainView.getRight(),
                    mMainView.getBottom(), mBorderPaint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * A new touch: no drag yet, measured from where it went down.
     */
    private void startGesture(MotionEvent event) {
        mIsDragging = false;
        mDownRawX = event.getRawX();
        mDownRawY = event.getRawY();
        mLastRawX = mDownRawX;
        mLastRawY = mDownRawY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return !mEditMode && !isOnControl(event.getX(), event.getY());
            case MotionEvent.ACTION_MOVE:
                // A drag that began on the main view takes the gesture from it.
                if (isBeyondSlop(event)) {
                    mIsDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && isBeyondSlop(event)) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    setTranslationX(getTranslationX() + event.getRawX() - mLastRawX);
                    setTranslationY(getTranslationY() + event.getRawY() - mLastRawY);
                    mLastRawX = event.getRawX();
                    mLastRawY = event.getRawY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mIsDragging) {
                    setControlsVisibility(true);
                }
                mIsDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Measured as the text field measures its cursor drags, so the sticker takes a drag before
     * the field can.
     */
    private boolean isBeyondSlop(MotionEvent event) {
        float dx = event.getRawX() - mDownRawX;
        float dy = event.getRawY() - mDownRawY;
        return dx * dx + dy * dy > mTouchSlop * mTouchSlop;
    }

    /**
     * Whether the point, in this view's coordinates, falls on a shown button as it is drawn.
     */
    private boolean isOnControl(float x, float y) {
        ImageView[] buttons = {mEditButton, mDeleteButton, mScaleButton};
        for (ImageView button : buttons) {
            if (button.getVisibility() != VISIBLE) {
                continue;
            }
            float halfWidth = button.getWidth() * button.getScaleX() / 2f;
            float halfHeight = button.getHeight() * button.getScaleY() / 2f;
            float centerX = (button.getLeft() + button.getRight()) / 2f;
            float centerY = (button.getTop() + button.getBottom()) / 2f;
            if (Math.abs(x - centerX) <= halfWidth && Math.abs(y - centerY) <= halfHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * The scale follows the finger's distance from the sticker's centre, the rotation its angle
     * around it, both relative to where the handle was grabbed.
     */
    private boolean onScaleHandleTouch(MotionEvent event) {
        float[] center = getCenterOnScreen();
        float dx = event.getRawX() - center[0];
        float dy = event.getRawY() - center[1];
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                requestDisallowInterceptTouchEvent(true);
                mScaleStartDistance = distance;
                mScaleStartAngle = angle;
                mScaleStartScale = getScaleX();
                mScaleStartRotation = getRotation();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mScaleStartDistance > 0) {
                    float scale = Math.max(MIN_SCALE, mScaleStartScale * distance / mScaleStartDistance);
                    onScaling(scale > getScaleX());
                    setScaleX(scale);
                    setScaleY(scale);
                    setRotation(mScaleStartRotation + angle - mScaleStartAngle);
                    // Grown stickers keep their buttons at their own size.
                    float buttonScale = scale > 1 ? 1 / scale : 1;
                    ImageView[] buttons = {mEditButton, mDeleteButton, mScaleButton};
                    for (ImageView button : buttons) {
                        button.setScaleX(buttonScale);
                        button.setScaleY(buttonScale);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Scaling and turning pivot on the centre, so it stays where the layout and translation put
     * it.
     */
    private float[] getCenterOnScreen() {
        int[] parentLocation = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(parentLocation);
        }
        return new float[]{parentLocation[0] + getLeft() + getTranslationX() + getWidth() / 2f,
                parentLocation[1] + getTop() + getTranslationY() + getHeight() / 2f};
    }
}
