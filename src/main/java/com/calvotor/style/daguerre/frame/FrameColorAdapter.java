/*
 * Feeds the BgColor resource ids to an adapter-backed widget as colored item views, and reports
 * the id of the tapped swatch to an OnColorCallback.
 */
package com.calvotor.style.daguerre.frame;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvotor.style.daguerre.R;

public class FrameColorAdapter extends BaseAdapter {
    private Context mContext;
    private int[] mTotoalColor;
    private LayoutInflater mInflater;
    private OnColorCallback mColorCallback;

    public FrameColorAdapter(Context context, OnColorCallback callback) {
        this.mContext = context;

        this.mTotoalColor = FrameColor.BgColor;
        this.mColorCallback = callback;
    }


    @Override
    public int getCount() {
        return mTotoalColor.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the color; getItemId returns the resource id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return mTotoalColor[position];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mInflater = LayoutInflater.from(mContext);

        // Each call inflates a new view, and with a null parent the layout params on the item
        // layout's root are ignored.
        View v = mInflater.inflate(R.layout.filter_fragment_item, null);
        v.setBackgroundColor(ContextCompat.getColor(mContext, mTotoalColor[position]));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final so the listener can capture it; mColorCallback is called
                // without a null check, so it must be non-null.
                mColorCallback.onColor(mTotoalColor[position]);
            }
        });
        return v;
    }
}
