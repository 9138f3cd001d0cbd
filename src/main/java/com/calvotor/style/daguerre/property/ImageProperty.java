/*
 * Holds one photo's edit state and moves it between components as a Parcelable. The constructor
 * from a Parcel reads fields in exactly the order writeToParcel writes them, so changing one side
 * without the other shifts every later read. Bitmaps are written only when usable. The filter
 * bitmap carries a marker so a filter that is the source object is not written twice. The matrix
 * travels as nine floats behind a presence flag. The sticker list is never written, so an
 * unparcelled copy starts with an empty list.
 */
package com.calvotor.style.daguerre.property;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.style.daguerre.text.stickerview.StickerEditText;

import java.util.ArrayList;

/**
 * The edit state of one photo in the editor, handed between EditActivity and its tools: the
 * source photo, the filtered photo shown in the frame and the tools' result, the style and filter
 * types, the image matrix that places the photo in the edit frame, the photo's path, whether it
 * was cropped, the background and the text stickers. The stickers are views of the edit frame and
 * are not parcelled.
 */
public class ImageProperty implements Parcelable {

    /** Markers for the filter bitmap in the parcel. */
    private static final int BITMAP_NONE = 0;
    /**
     * Written when the filter bitmap is the very same object as the source: only the marker goes
     * in the parcel, and reading points mFilterBitmap back at the restored source, keeping the
     * shared reference.
     */
    private static final int BITMAP_SAME_AS_SOURCE = 1;
    private static final int BITMAP_OWN = 2;

    private Bitmap mSourceBitmap;
    private Bitmap mFilterBitmap;
    private Bitmap mResultBitmap;
    private int mStyle;
    private int mFilter;
    private Matrix mImageMatrix;
    private String mImagePath;
    private boolean mCrop;
    private int mBackgroundColor;
    /**
     * Starts as DRAWABLE with value 0; the parcel constructor and the setter only ever replace it
     * with a non-null object, so drawing code can switch on its type directly.
     */
    private ImageBackgroundProperty mImageBackgroundProperty = new ImageBackgroundProperty();
    /**
     * Kept non-null by the setter; these views are not parcelled.
     */
    private ArrayList<StickerEditText> mResizeEditTextList = new ArrayList<>();

    public ImageProperty() {
    }

    protected ImageProperty(Parcel in) {
        mSourceBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        // BITMAP_NONE matches neither branch, so mFilterBitmap stays null and callers fall back to
        // the source bitmap.
        int filterMarker = in.readInt();
        if (filterMarker == BITMAP_SAME_AS_SOURCE) {
            mFilterBitmap = mSourceBitmap;
        } else if (filterMarker == BITMAP_OWN) {
            mFilterBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        }
        mResultBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        mStyle = in.readInt();
        mFilter = in.readInt();
        // A flag of 1 is followed by the nine matrix values; 0 means no matrix was stored and
        // mImageMatrix stays null.
        if (in.readInt() != 0) {
            float[] values = new float[9];
            in.readFloatArray(values);
            mImageMatrix = new Matrix();
            mImageMatrix.setValues(values);
        }
        mImagePath = in.readString();
        // Stored as 1 or 0 because the flag is written as an int.
        mCrop = in.readInt() != 0;
        mBackgroundColor = in.readInt();
        ImageBackgroundProperty background = in.readParcelable(ImageBackgroundProperty.class.getClassLoader());
        // A null entry keeps the default background created at construction.
        if (background != null) {
            mImageBackgroundProperty = background;
        }
    }

    public Bitmap getSourceBitmap() {
        return mSourceBitmap;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        mSourceBitmap = sourceBitmap;
    }

    public Bitmap getFilterBitmap() {
        return mFilterBitmap;
    }

    public void setFilterBitmap(Bitmap filterBitmap) {
        mFilterBitmap = filterBitmap;
    }

    public void setResultBitmap(Bitmap resultBitmap) {
        mResultBitmap = resultBitmap;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public int getFilter() {
        return mFilter;
    }

    public void setFilter(int filter) {
        mFilter = filter;
    }

    /**
     * The matrix as it was handed in (often the image view's own), not a copy.
     */
    public Matrix getImageMatrix() {
        return mImageMatrix;
    }

    public void setImageMatrix(Matrix imageMatrix) {
        mImageMatrix = imageMatrix;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public boolean isCrop() {
        return mCrop;
    }

    public void setCrop(boolean crop) {
        mCrop = crop;
    }

    public void setBackroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public ImageBackgroundProperty getImageBackgroundProperty() {
        return mImageBackgroundProperty;
    }

    public void setImageBackgroundProperty(ImageBackgroundProperty imageBackgroundProperty) {
        // A null argument becomes a fresh DRAWABLE background rather than null.
        mImageBackgroundProperty = imageBackgroundProperty != null
                ? imageBackgroundProperty : new ImageBackgroundProperty();
    }

    public ArrayList<StickerEditText> getResizeEditTextList() {
        return mResizeEditTextList;
    }

    public void setResizeEditTextList(ArrayList<StickerEditText> resizeEditTextList) {
        mResizeEditTextList = resizeEditTextList != null
                ? resizeEditTextList : new ArrayList<StickerEditText>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A recycled bitmap cannot be parcelled and is written as none.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(usable(mSourceBitmap), flags);
        // The usable check comes before the identity check, so a source that is both the filter
        // and recycled is written as NONE. For example, filter == source and not recycled gives
        // marker 1 with no second bitmap.
        if (usable(mFilterBitmap) == null) {
            dest.writeInt(BITMAP_NONE);
        } else if (mFilterBitmap == mSourceBitmap) {
            dest.writeInt(BITMAP_SAME_AS_SOURCE);
        } else {
            dest.writeInt(BITMAP_OWN);
            dest.writeParcelable(mFilterBitmap, flags);
        }
        dest.writeParcelable(usable(mResultBitmap), flags);
        dest.writeInt(mStyle);
        dest.writeInt(mFilter);
        // The values are copied out with getValues, so the parcel holds a snapshot and the reader
        // builds a new Matrix rather than sharing the view's.
        if (mImageMatrix != null) {
            float[] values = new float[9];
            mImageMatrix.getValues(values);
            dest.writeInt(1);
            dest.writeFloatArray(values);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(mImagePath);
        dest.writeInt(mCrop ? 1 : 0);
        dest.writeInt(mBackgroundColor);
        dest.writeParcelable(mImageBackgroundProperty, flags);
    }

    /**
     * Maps null or recycled bitmaps to null, which writeParcelable records as an empty entry that
     * reads back as null.
     */
    private static Bitmap usable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    public static final Creator<ImageProperty> CREATOR = new Creator<ImageProperty>() {
        @Override
        public ImageProperty createFromParcel(Parcel in) {
            return new ImageProperty(in);
        }

        @Override
        public ImageProperty[] newArray(int size) {
            return new ImageProperty[size];
        }
    };
}
