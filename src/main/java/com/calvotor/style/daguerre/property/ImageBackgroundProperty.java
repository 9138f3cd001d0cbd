package com.calvotor.style.daguerre.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is behind the photo in the edit frame: the style's own background (DRAWABLE), a blurred
 * copy of the photo (value = blur radius), a colour (value = ARGB colour) or a gradient (value =
 * index into FrameColor.gradientColor).
 */
public class ImageBackgroundProperty implements Parcelable {

    public enum BackgroundType {
        DRAWABLE, BLUR, COLOR, GRADIENT
    }

    private BackgroundType mBackgroundType = BackgroundType.DRAWABLE;
    private int mBackgroundValue;

    public ImageBackgroundProperty() {
    }

    protected ImageBackgroundProperty(Parcel in) {
        mBackgroundType = BackgroundType.values()[in.readInt()];
        mBackgroundValue = in.readInt();
    }

    public BackgroundType getBackgroundType() {
        return mBackgroundType;
    }

    public void setBackgroundType(BackgroundType backgroundType) {
        mBackgroundType = backgroundType;
    }

    public int getBackgroundValue() {
        return mBackgroundValue;
    }

    public void setBackgroundValue(int backgroundValue) {
        mBackgroundValue = backgroundValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBackgroundType.ordinal());
        dest.writeInt(mBackgroundValue);
    }

    public static final Creator<ImageBackgroundProperty> CREATOR = new Creator<ImageBackgroundProperty>() {
        @Override
        public ImageBackgroundProperty createFromParcel(Parcel in) {
            return new ImageBackgroundProperty(in);
        }

        @Override
        public ImageBackgroundProperty[] newArray(int size) {
            return new ImageBackgroundProperty[size];
        }
    };
}
