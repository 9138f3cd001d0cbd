/*
 * Blurs a bitmap off the main thread through BitmapFramed.doScaleGPUBlur and reports the outcome
 * to an OnBlurCallback on the main thread. doInBackground stores the blurred bitmap in a field and
 * returns only an error or null, which onPostExecute uses to choose between onBlur and onFailure.
 */
package com.calvotor.style.daguerre.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

public class BitmapBackgroundTask extends AsyncTask<Void, Void, Throwable> {
    private static final String TAG = "BitmapFilterTask";
    private Bitmap mOriginalBitmap;
    private Bitmap mResultBitmap;
    private Context mContext;
    private OnBlurCallback mBlurCallback;
    /**
     * Passed as the Gaussian blur radius, widened to float.
     */
    private int mBlurValue;

    public BitmapBackgroundTask(Context context, Bitmap originalBitmap, int blurValue, OnBlurCallback callback) {

        this.mContext = context;
        this.mOriginalBitmap = originalBitmap;
        this.mBlurValue = blurValue;
        this.mBlurCallback = callback;
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        // A null or recycled source is returned as an exception rather than thrown, so it reaches
        // the callback's onFailure.
        if (mOriginalBitmap == null) {
            return new NullPointerException(" Original Bitmap is null");
        } else if (mOriginalBitmap.isRecycled()) {
            return new NullPointerException("Original is recycled");
        } else {
            mResultBitmap = doGPUBlur(mOriginalBitmap);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Throwable throwable) {
        // With no callback, nothing is reported.
        if (mBlurCallback != null) {
            if (throwable == null)
                mBlurCallback.onBlur(mResultBitmap);
            else
                mBlurCallback.onFailure(throwable);
        }
    }

    private Bitmap doGPUBlur(Bitmap myBitmap) {
        return BitmapFramed.doScaleGPUBlur(myBitmap,  mContext, mBlurValue);
    }
}
