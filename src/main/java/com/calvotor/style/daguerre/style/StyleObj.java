package com.calvotor.style.daguerre.style;

/**
 * One entry of the style list: the view id that names the style, its short description, its
 * StyleType value, its frame or background drawable (StyleData.DEFAULT_DRAWABLE for none) and the
 * window of a frame (null for styles that are no frame).
 */
public class StyleObj {

    private int mViewId;
    private String mDescription;
    private int mType;
    private int mDrawableId;
    private float[] mPosition;

    public StyleObj(int viewId, String description, int type, int drawableId, float[] position) {
        this.mViewId = viewId;
        this.mDescription = description;
        this.mType = type;
        this.mDrawableId = drawableId;
        this.mPosition = position;
    }

    /**
     * The style's id resource, used as the view id of its list item.
     */
    public int getStyleName() {
        return mViewId;
    }

    public String getStyleDescription() {
        return mDescription;
    }

    public int getStyleType() {
        return mType;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public float[] getPositionInfo() {
        return mPosition;
    }
}
