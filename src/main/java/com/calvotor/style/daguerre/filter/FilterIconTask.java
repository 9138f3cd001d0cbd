/*
 * Background task that only checks its stored bitmap: doInBackground returns a
 * NullPointerException describing a null or recycled bitmap, or null when the bitmap is usable.
 */
package com.calvotor.style.daguerre.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class FilterIconTask extends AsyncTask<Void, Void, Throwable> {

    private Context mContext;
    private Bitmap mOriginalBitmap;
    private ImageView mImageView;

    @Override
    protected Throwable doInBackground(Void... params) {
        Throwable error = null;

        if (mOriginalBitmap == null) {
            error = new NullPointerException(" Original Bitmap is null");
        } else if (mOriginalBitmap.isRecycled()) {
            error = new NullPointerException("Original is recycled");
        }

        return error;
    }
}
