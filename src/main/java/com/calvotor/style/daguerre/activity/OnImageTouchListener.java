package com.calvotor.style.daguerre.activity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves and zooms the photo of the touched ImageView through its image matrix: one finger drags
 * it, two fingers pinch-zoom it around the point between them. The view's scale type must be
 * MATRIX.
 */
public class OnImageTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Fingers closer than this, in pixels, do not start a zoom.
     */
    private static final float MIN_ZOOM_DISTANCE = 10f;

    private int mMode = NONE;
    private Matrix mMatrix = new Matrix();
    private Matrix mSavedMatrix = new Matrix();
    private PointF mStartPoint = new PointF();
    private PointF mMidPoint = new PointF();
    private float mStartDistance = 1f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starts from the matrix the view shows now, which a style may have just set.
                mMatrix.set(view.getImageMatrix());
                mSavedMatrix.set(mMatrix);
                mStartPoint.set(event.getX(), event.getY());
                mMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mStartDistance = spacing(event);
                if (mStartDistance > MIN_ZOOM_DISTANCE) {
                    mSavedMatrix.set(mMatrix);
                    midPoint(mMidPoint, event);
                    mMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the photo goes on dragging from where it is.
                if (event.getPointerCount() == 2) {
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mSavedMatrix.set(mMatrix);
                    mStartPoint.set(event.getX(remaining), event.getY(remaining));
                    mMode = DRAG;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postTranslate(event.getX() - mStartPoint.x, event.getY() - mStartPoint.y);
                } else if (mMode == ZOOM && event.getPointerCount() >= 2) {
                    float distance = spacing(event);
                    if (distance > MIN_ZOOM_DISTANCE) {
                        float scale = distance / mStartDistance;
                        mMatrix.set(mSavedMatrix);
                        mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
                    }
                }
                break;
        }
        view.setImageMatrix(mMatrix);
        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
