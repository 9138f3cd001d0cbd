/*
 * Applies one of a fixed set of photo looks to a bitmap on a background thread and returns the
 * outcome through an OnFilterSelectedCallback. doInBackground first rejects a null or recycled
 * source. Then doFilterProcess picks a case by filter type, builds a GPUImage filter group and
 * renders it into mResultBitmap. Most groups combine an overlay blend with a drawable and a tone
 * curve read from a raw resource, and some add a saturation step. onPostExecute then passes either
 * that bitmap to onFilter or the returned error to onFailure, so mResultBitmap carries the
 * rendered image from the worker step to the main-thread step.
 */
package com.calvotor.style.daguerre.filter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.common.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * The result type Throwable is null on success; any other value is the reason the filter was not
 * applied.
 */
public class BitmapFilterTask extends AsyncTask<Void, Void, Throwable> {

    private static final String TAG = "BitmapFilterTask";

    /**
     * Supplies both the GPUImage renderer and the Resources used to open curve files and overlay
     * drawables, so it must be non-null whenever doFilterProcess runs.
     */
    private Context mContext;
    /**
     * Source image, checked for null and recycling in doInBackground before any filter reads it.
     */
    private Bitmap mOriginalBitmap;

    private int mFilterType;
    /**
     * Starts as the same object as mOriginalBitmap. Every case except ORIGINAL replaces it with
     * the bitmap returned by getBitmapWithFilterApplied, so with ORIGINAL the callback receives
     * the caller's own bitmap.
     */
    private Bitmap mResultBitmap;
    private OnFilterSelectedCallback mFilterSelectedCallback;
    private ProgressDialog mProgressDialog;

    private void showProgressDialog(){
        mProgressDialog = new ProgressDialog(mContext, R.style.DialogTheme);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        mProgressDialog.show();
    }

    private void hideProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    /*--------------------------------------------------------------------------------------------*
     * Constructors
     *--------------------------------------------------------------------------------------------*/

    public BitmapFilterTask(OnFilterSelectedCallback filterCallback){
        // This form leaves mContext and mOriginalBitmap null and mFilterType at 0. Running the task
        // then reports a NullPointerException through onFailure and applies no filter.
        mFilterSelectedCallback = filterCallback;
    }

    /**
     * filterType selects the case in doFilterProcess; valid values are 0 to 18.
     */
    public BitmapFilterTask(int filterType, Context context, Bitmap original, OnFilterSelectedCallback filterCallback) {
        mFilterType = filterType;
        mContext = context;
        mOriginalBitmap = original;
        mFilterSelectedCallback = filterCallback;
        mResultBitmap = mOriginalBitmap;
    }

    /*--------------------------------------------------------------------------------------------*
     * AsyncTask
     *--------------------------------------------------------------------------------------------*/

    @Override
    protected void onPreExecute() {
    }

    /**
     * Returning the error instead of throwing it lets onPostExecute report it on the main thread.
     */
    @Override
    protected Throwable doInBackground(Void... params) {
        Throwable error = null;

        // The null test must come first, since calling isRecycled on a null reference would throw
        // before any error could be returned.
        if (mOriginalBitmap == null) {
            error = new NullPointerException(" Original Bitmap is null");
        } else if (mOriginalBitmap.isRecycled()) {
            error = new NullPointerException("Original is recycled");
        } else {
            // Filtering runs here on the worker thread. Anything doFilterProcess throws, such as
            // the IllegalStateException for an unknown type, is not caught here and so is not
            // passed to onFailure.
            doFilterProcess(mFilterType);
        }

        return error;
    }

    @Override
    protected void onPostExecute(@Nullable Throwable error) {
        // Runs on the main thread; the null check lets a task created without a listener finish
        // silently.
        if (mFilterSelectedCallback != null) {
            if (error == null) {
                mFilterSelectedCallback.onFilter(mResultBitmap);
            } else {
                // A null or recycled source arrives here with its message, and no bitmap is
                // delivered.
                mFilterSelectedCallback.onFailure(error);
            }
        }
    }

    /*--------------------------------------------------------------------------------------------*
     * Filter processing
     *--------------------------------------------------------------------------------------------*/

    public void doFilterProcess(int filterType) {

        // A fresh GPUImage is bound to the source on each call. Code calling this method directly,
        // outside the task, must itself ensure mOriginalBitmap is non-null and not recycled, as
        // doInBackground does.
        GPUImage gpuImage = new GPUImage(mContext);
        gpuImage.setImage(mOriginalBitmap);
        List<GPUImageFilter> filterList = new ArrayList<>();
        GPUImageTwoInputFilter twoInputFilter = null;
        // Shorter side of the source, passed to ImageLoader.decodeResource with every overlay
        // drawable; for a 1200 by 800 source it is 800.
        int textureLen =  Math.min(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());
        // Created before the switch so each case can load its own curve file into it; ORIGINAL
        // leaves it unused.
        GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
        // Each filtering case differs only in its curve file, its overlay drawable, and whether
        // and where a saturation step is added to the list.
        switch (filterType) {
            case FilterType.ORIGINAL:
                // No rendering happens: the source object itself becomes the result.
                mResultBitmap = mOriginalBitmap;
                break;
            case FilterType.FILM:
                try {
                    // Only this case guards the curve stream. The stream is closed after loading,
                    // and an IOException is logged while the overlay and group are still built.
                    InputStream curve = mContext.getResources().openRawResource(R.raw.film);
                    toneCurveFilter.setFromCurveFileInputStream(curve);
                    curve.close();
                } catch (IOException ex) {
                    Log.e(TAG, "error: " + ex.getMessage());
                }

                // The overlay blend takes the image being filtered as its first input and the
                // drawable set here as its second.
                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen, -1));

                // GPUImageFilterGroup runs its filters in list order, so the overlay is blended
                // before the tone curve remaps the colors.
                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);
                // filterGroup is declared inside this case. All cases of a switch share one scope,
                // so later cases assign it without redeclaring it.
                GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                // Renders the chain off screen and returns the filtered bitmap, which replaces the
                // source as the result.
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;
            case FilterType.VIOLET:
                // Declaring curve again is legal because the FILM case declared its curve inside
                // the try block, whose scope has ended.
                InputStream curve = mContext.getResources().openRawResource(R.raw.violet);
                toneCurveFilter.setFromCurveFileInputStream(curve);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);
                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;

            case FilterType.SUNSHINE: // sunshine
                InputStream sunshine = mContext.getResources().openRawResource(R.raw.sunshine);
                // Like FILM and VIOLET, this uses the two-step chain of film overlay, then curve.
                toneCurveFilter.setFromCurveFileInputStream(sunshine);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);
                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;

            case FilterType.VINTAGE:
                InputStream vintage = mContext.getResources().openRawResource(R.raw.vintage);
                toneCurveFilter.setFromCurveFileInputStream(vintage);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                // VINTAGE, DIANA, INSTANT, SILENCE and MOMENT blend filter_vintage_overlay; every
                // other filtering case blends filter_film_overlay.
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_vintage_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);
                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;

            case FilterType.LONDON:
                InputStream london = mContext.getResources().openRawResource(R.raw.london);
                toneCurveFilter.setFromCurveFileInputStream(london);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);
                // LONDON is the only case that puts saturation after the curve. A factor of 0.5
                // halves the color intensity of the curved result, whereas 1.0 would leave it
                // unchanged.
                filterList.add(new GPUImageSaturationFilter(0.5f));
                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();

                break;
            case FilterType.DIANA:
                InputStream diana = mContext.getResources().openRawResource(R.raw.diana);
                toneCurveFilter.setFromCurveFileInputStream(diana);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_vintage_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);
                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;
            case FilterType.INSTANT: // instant
                InputStream instant = mContext.getResources().openRawResource(R.raw.instant);
                toneCurveFilter.setFromCurveFileInputStream(instant);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_vintage_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);
                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;
            case FilterType.FOREST: // forest
                InputStream forest = mContext.getResources().openRawResource(R.raw.forest);
                toneCurveFilter.setFromCurveFileInputStream(forest);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);
                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;
            case FilterType.SILENCE: // silence
                // Saturation 0 turns the source gray before the overlay and curve run, so any
                // color in the output comes from those two steps. BW, ROMANCE, OLDPHOTO and
                // INKBLUE use the same leading step.
                filterList.add(new GPUImageSaturationFilter(0f));
                InputStream silence = mContext.getResources().openRawResource(R.raw.silence);
                toneCurveFilter.setFromCurveFileInputStream(silence);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_vintage_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);
                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;
            case FilterType.BW: // BW
                filterList.add(new GPUImageSaturationFilter(0f));
                InputStream bw = mContext.getResources().openRawResource(R.raw.bw);
                toneCurveFilter.setFromCurveFileInputStream(bw);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);

                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;
            case FilterType.ROMANCE: // romance
                filterList.add(new GPUImageSaturationFilter(0f));
                InputStream romance = mContext.getResources().openRawResource(R.raw.romance);
                toneCurveFilter.setFromCurveFileInputStream(romance);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);

                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;
            case FilterType.OLDPHOTO:
                filterList.add(new GPUImageSaturationFilter(0f));
                InputStream oldphoto = mContext.getResources().openRawResource(R.raw.oldphoto);
                toneCurveFilter.setFromCurveFileInputStream(oldphoto);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);

                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;
            case FilterType.INKBLUE:
                filterList.add(new GPUImageSaturationFilter(0f));
                InputStream inkblue = mContext.getResources().openRawResource(R.raw.inkblue);
                toneCurveFilter.setFromCurveFileInputStream(inkblue);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);

                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;
            case FilterType.LONELY: // lonely
                InputStream lonely = mContext.getResources().openRawResource(R.raw.lonely);
                toneCurveFilter.setFromCurveFileInputStream(lonely);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);

                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;

            case FilterType.FAKE: // fake
                // A factor of 1.4 pushes colors 40 percent further from gray than the neutral 1.0,
                // before the overlay and curve are applied.
                filterList.add(new GPUImageSaturationFilter(1.4f));
                InputStream fake = mContext.getResources().openRawResource(R.raw.fake);
                toneCurveFilter.setFromCurveFileInputStream(fake);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);

                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;

            case FilterType.STANNUM: // stannum
                InputStream stannum = mContext.getResources().openRawResource(R.raw.stannum);
                toneCurveFilter.setFromCurveFileInputStream(stannum);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                // STANNUM places its 0.8 saturation between the overlay and the curve, so the
                // curve works on slightly muted colors.
                filterList.add(new GPUImageSaturationFilter(0.8f));
                filterList.add(toneCurveFilter);

                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;

            case FilterType.DAMP: // damp
                InputStream damp = mContext.getResources().openRawResource(R.raw.damp);
                toneCurveFilter.setFromCurveFileInputStream(damp);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_film_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);

                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;

            case FilterType.MOMENT: // moment
                // MOMENT halves saturation first, then applies the vintage overlay and its own
                // curve.
                filterList.add(new GPUImageSaturationFilter(0.5f));
                InputStream moment = mContext.getResources().openRawResource(R.raw.moment);
                toneCurveFilter.setFromCurveFileInputStream(moment);

                twoInputFilter = new GPUImageOverlayBlendFilter();
                twoInputFilter.setBitmap(ImageLoader.decodeResource(
                        mContext.getResources(), R.drawable.filter_vintage_overlay, textureLen,-1));

                filterList.add(twoInputFilter);
                filterList.add(toneCurveFilter);

                filterGroup = new GPUImageFilterGroup(filterList);
                gpuImage.setFilter(filterGroup);
                mResultBitmap = gpuImage.getBitmapWithFilterApplied();
                break;

            default:
                // Reached for any type without a case, including values outside the range the
                // constructor documents.
                throw new IllegalStateException("No Filter of that type!");

        }
    }
}
