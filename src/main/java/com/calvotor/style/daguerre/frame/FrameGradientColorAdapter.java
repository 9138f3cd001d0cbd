/*
 * BaseAdapter listing the entries of FrameColor.gradientColor, with each row painted as a
 * GradientDrawable that runs from the pair's first value to its second. Positions index that table
 * directly, and getItem returns the position itself.
 */
package com.calvotor.style.daguerre.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvotor.style.daguerre.R;

/**
 * Gradient color type adapter,
 * used for background of image frame widget
 */

public class FrameGradientColorAdapter  extends BaseAdapter{
    private Context mContext;
    private int[][] mTotoalGradientColor;
    private OnColorCallback mColorCallback;

    private LayoutInflater mInflater;

    public FrameGradientColorAdapter(Context context, OnColorCallback callback) {
        mContext = context;
        mTotoalGradientColor = FrameColor.gradientColor;
        mColorCallback = callback;
    }

    @Override
    public int getCount() {
        return mTotoalGradientColor.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the pair's start value, so two entries with the same start share an id.
        return mTotoalGradientColor[position][0];//start color as item id
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not reused, so each row gets its
        // own background and listener.
        mInflater = LayoutInflater.from(mContext);
        View gradientView = mInflater.inflate(R.layout.filter_fragment_item, null);

        int startColor = mTotoalGradientColor[position][0];
        int endColor = mTotoalGradientColor[position][1];

        final GradientDrawable gd = BitmapFramed.createGradientDrawable(startColor, endColor);
        setBackground(gradientView, gd);

        gradientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return gradientView;
    }

    /**
     * set the background of view according to the build api version and
     * drawable.
     */

    private void setBackground(View view, Drawable drawable) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }else{
            view.setBackgroundDrawable(drawable);
        }
    }
}
