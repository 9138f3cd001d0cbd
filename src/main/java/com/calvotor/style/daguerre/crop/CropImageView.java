/*
 * Keeps two rectangles in view coordinates: mImageRect, where FIT_CENTER draws the bitmap, and
 * mCropRect, the frame. The frame is reset to the whole photo, or to the largest centred frame of
 * the chosen ratio, whenever the bitmap, the ratio or the drawn photo bounds change. On
 * ACTION_DOWN, onTouchEvent picks either a corner (free ratio only) or a move of the whole frame,
 * and later moves update mCropRect and redraw. getCropRect maps the frame back into bitmap pixels
 * and clamps it inside the bitmap.
 */
package com.calvotor.style.daguerre.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the photo fitted in the view with a crop frame over it. The frame can be dragged inside
 * the photo; with the free ratio its corners can be dragged as well, while a fixed ratio keeps the
 * frame's shape.
 */
public class CropImageView extends ImageView {

    private static final int CORNER_NONE = -1;
    private static final int CORNER_LEFT_TOP = 0;
    private static final int CORNER_RIGHT_TOP = 1;
    private static final int CORNER_RIGHT_BOTTOM = 2;
    private static final int CORNER_LEFT_BOTTOM = 3;

    private Bitmap mBitmap;
    private RectF mImageRect = new RectF();//the photo's bounds in the view
    private RectF mCropRect = new RectF();//the crop frame in the view
    /**
     * isFreeAspect treats either side of zero or less as no ratio; any fixed ratio turns off
     * corner dragging and corner handles.
     */
    private int mAspectX = CropData.CROP_FREE_ASPECT;
    private int mAspectY = CropData.CROP_FREE_ASPECT;
    private Paint mFramePaint, mShadowPaint, mCornerPaint;
    private float mTouchRadius;//a touch this near a corner drags the corner
    private float mMinCropSize;//smallest side the frame can be dragged to
    private float mCornerSize;
    /**
     * Chosen on ACTION_DOWN; with CORNER_NONE the touch moves the whole frame if isMoving is set,
     * and otherwise does nothing.
     */
    private int mDragCorner = CORNER_NONE;
    private boolean isMoving = false;
    /**
     * The last touch position, so each ACTION_MOVE shifts the frame by the step since the previous
     * event, not since the down.
     */
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);

        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * density);

        mShadowPaint = new Paint();
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setColor(0x99000000);

        mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCornerPaint.setStyle(Paint.Style.FILL);
        mCornerPaint.setColor(Color.WHITE);

        mTouchRadius = 24 * density;
        mMinCropSize = 32 * density;
        mCornerSize = 8 * density;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        // The new bitmap changes the drawn bounds, so the frame is rebuilt; before layout the view
        // has no size, and the frame stays empty until onLayout.
        resetCropRect();
        invalidate();
    }

    /**
     * Sets the frame's ratio, CropData.CROP_FREE_ASPECT for none, and puts the largest frame of
     * that ratio in the middle of the photo.
     */
    public void setAspectRatio(int aspectX, int aspectY) {
        mAspectX = aspectX;
        mAspectY = aspectY;
        resetCropRect();
        invalidate();
    }

    public boolean isFreeAspect() {
        return mAspectX <= 0 || mAspectY <= 0;
    }

    /**
     * The frame in the pixels of the bitmap shown, null before the photo is laid out. A fixed ratio
     * is kept exactly in pixels.
     */
    public Rect getCropRect() {
        if (mBitmap == null || mCropRect.isEmpty() || mImageRect.isEmpty()) {
            return null;
        }
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        // One scale serves both axes because FIT_CENTER keeps the aspect ratio; a 2000-wide bitmap
        // drawn 500 wide gives scale 4, so a frame edge 100 view pixels from the photo's left maps
        // to pixel 400.
        float scale = bitmapWidth / mImageRect.width();

        int left = Math.round((mCropRect.left - mImageRect.left) * scale);
        int top = Math.round((mCropRect.top - mImageRect.top) * scale);
        // Rounding can overshoot, so each side is kept between 1 and the bitmap's side.
        int width = Math.min(Math.max(Math.round(mCropRect.width() * scale), 1), bitmapWidth);
        int height = Math.min(Math.max(Math.round(mCropRect.height() * scale), 1), bitmapHeight);
        if (!isFreeAspect()) {
            // Height is derived from width by integer division so the ratio holds in pixels: width
            // 401 at 4:3 gives height 300. If that height exceeds the bitmap, width is derived
            // from the full height instead.
            height = Math.max(width * mAspectY / mAspectX, 1);
            if (height > bitmapHeight) {
                height = bitmapHeight;
                width = Math.max(height * mAspectX / mAspectY, 1);
            }
        }
        // The rect is shifted rather than shrunk, so its size stays exact while it stays inside
        // the bitmap, as Bitmap.createBitmap of this rect requires.
        left = Math.min(Math.max(left, 0), bitmapWidth - width);
        top = Math.min(Math.max(top, 0), bitmapHeight - height);
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Works out where FIT_CENTER draws the photo inside the padding; false when nothing is shown
     * yet.
     */
    private boolean updateImageRect() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap == null || width <= 0 || height <= 0) {
            mImageRect.setEmpty();
            return false;
        }
        // The smaller of the two fit scales makes the whole bitmap fit: a 1000x500 bitmap in a
        // 400x400 area scales by 0.4 to 400x200, centred with 100 pixels above and below.
        float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        float imageWidth = mBitmap.getWidth() * scale;
        float imageHeight = mBitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - imageWidth) / 2f;
        float top = getPaddingTop() + (height - imageHeight) / 2f;
        mImageRect.set(left, top, left + imageWidth, top + imageHeight);
        return true;
    }

    /**
     * The whole photo for the free ratio, else the largest frame of the ratio, centred.
     */
    private void resetCropRect() {
        if (!updateImageRect()) {
            mCropRect.setEmpty();
            return;
        }
        float width = mImageRect.width();
        float height = mImageRect.height();
        if (!isFreeAspect()) {
            // Cross-multiplying compares the photo's shape with the ratio without dividing. A
            // photo wider than the ratio is limited by its height, otherwise by its width; a
            // 400x200 photo at 1:1 gives a 200x200 frame.
            if (width * mAspectY > height * mAspectX) {
                width = height * mAspectX / mAspectY;
            } else {
                height = width * mAspectY / mAspectX;
            }
        }
        float left = mImageRect.centerX() - width / 2f;
        float top = mImageRect.centerY() - height / 2f;
        mCropRect.set(left, top, left + width, top + height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real change of the drawn bounds resets the frame, so ordinary relayouts keep what
        // the user dragged.
        RectF lastImageRect = new RectF(mImageRect);
        updateImageRect();
        if (!lastImageRect.equals(mImageRect)) {
            resetCropRect();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropRect.isEmpty()) {
            return;
        }
        //darken the photo outside the frame
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadowPaint);
        canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadowPaint);
        // The side bands span only the frame's height, because the top and bottom bands already
        // cover the full width, so no area is darkened twice.
        canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadowPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadowPaint);

        canvas.drawRect(mCropRect, mFramePaint);

        // Handles are drawn only when corners can be dragged, which onTouchEvent allows just for
        // the free ratio.
        if (isFreeAspect()) {
            drawCorner(canvas, mCropRect.left, mCropRect.top);
            drawCorner(canvas, mCropRect.right, mCropRect.top);
            drawCorner(canvas, mCropRect.right, mCropRect.bottom);
            drawCorner(canvas, mCropRect.left, mCropRect.bottom);
        }
    }

    private void drawCorner(Canvas canvas, float x, float y) {
        canvas.drawRect(x - mCornerSize, y - mCornerSize, x + mCornerSize, y + mCornerSize, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the photo is laid out there is no frame, so touches go to ImageView.
        if (mCropRect.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragCorner = isFreeAspect() ? findCorner(x, y) : CORNER_NONE;
                isMoving = mDragCorner == CORNER_NONE && mCropRect.contains(x, y);
                mLastX = x;
                mLastY = y;
                // Returning false for a down outside the frame and its corners leaves the gesture
                // to others, and the view then gets none of its later events.
                return mDragCorner != CORNER_NONE || isMoving;
            case MotionEvent.ACTION_MOVE:
                if (mDragCorner != CORNER_NONE) {
                    dragCorner(x, y);
                } else if (isMoving) {
                    moveFrame(x - mLastX, y - mLastY);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragCorner = CORNER_NONE;
                isMoving = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The corner nearest to the touch within mTouchRadius, or CORNER_NONE.
     */
    private int findCorner(float x, float y) {
        float[][] corners = {
                {mCropRect.left, mCropRect.top},
                {mCropRect.right, mCropRect.top},
                {mCropRect.right, mCropRect.bottom},
                {mCropRect.left, mCropRect.bottom}};
        int corner = CORNER_NONE;
        // Starting from mTouchRadius means a corner counts only within that distance; with <= a
        // later corner at an equal distance wins, which matters only for a tiny frame.
        float nearest = mTouchRadius;
        for (int i = 0; i < corners.length; i++) {
            float distance = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
            if (distance <= nearest) {
                nearest = distance;
                corner = i;
            }
        }
        return corner;
    }

    /**
     * Moves the frame by the given distance, keeping it inside the photo.
     */
    private void moveFrame(float dx, float dy) {
        // dx is clamped between the gaps to the photo's left and right edges: a frame 10 pixels
        // from the left edge moved by -30 moves only -10.
        dx = Math.min(Math.max(dx, mImageRect.left - mCropRect.left), mImageRect.right - mCropRect.right);
        dy = Math.min(Math.max(dy, mImageRect.top - mCropRect.top), mImageRect.bottom - mCropRect.bottom);
        mCropRect.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to the touch, inside the photo and no nearer to the opposite
     * corner than the smallest frame side.
     */
    private void dragCorner(float x, float y) {
        // The minimum side is capped by the photo's own size, so a photo smaller than mMinCropSize
        // still allows a valid frame.
        float minWidth = Math.min(mMinCropSize, mImageRect.width());
        float minHeight = Math.min(mMinCropSize, mImageRect.height());
        x = Math.min(Math.max(x, mImageRect.left), mImageRect.right);
        y = Math.min(Math.max(y, mImageRect.top), mImageRect.bottom);
        if (mDragCorner == CORNER_LEFT_TOP || mDragCorner == CORNER_LEFT_BOTTOM) {
            // Only the dragged corner's two edges move. The opposite corner stays fixed, and the
            // moving edge stops the minimum side short of it, so the frame never turns inside out.
            mCropRect.left = Math.min(x, mCropRect.right - minWidth);
        } else {
            mCropRect.right = Math.max(x, mCropRect.left + minWidth);
        }
        if (mDragCorner == CORNER_LEFT_TOP || mDragCorner == CORNER_RIGHT_TOP) {
            mCropRect.top = Math.min(y, mCropRect.bottom - minHeight);
        } else {
            mCropRect.bottom = Math.max(y, mCropRect.top + minHeight);
        }
    }
}
