/*
 * Produces filtered copies of bitmaps with GPUImage by turning a filter type code into an ordered
 * chain of GPU filters. setImageFilter and setImageStyle build a BitmapFilterTask or StyleTask
 * with the context, bitmap, type code and callback, then call execute() on it, so results reach
 * the caller through the callback rather than a return value. doFilter is the synchronous path: it
 * builds a new GPUImage for each call, adds a tone curve, an overlay blend and sometimes a
 * saturation step to a filter group, and renders the result. The class keeps no state between
 * calls.
 */
package com.calvotor.style.daguerre.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.common.ImageLoader;
import com.calvotor.style.daguerre.style.OnFrameStyleCallback;
import com.calvotor.style.daguerre.style.StyleTask;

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
 * With GPUImage, GENERATE bitmap with filter applied.
 *
 */
public class BitmapFilter {
    /**
     * Log tag used only when the FILM curve stream cannot be closed.
     */
    private static final String TAG = "BitmapFilter";

    /**
     * Returns once execute() returns; the filtered bitmap comes later through
     * onFilterSelectedCallback, so callers must not expect a result from this method.
     */
    public static void setImageFilter(Context context, Bitmap bitmap, int which, OnFilterSelectedCallback onFilterSelectedCallback) {
        new BitmapFilterTask(which, context, bitmap, onFilterSelectedCallback).execute();
    }

    /**
     * StyleTask takes the bitmap before the type code, while BitmapFilterTask takes the type code
     * first, so the argument order differs between the two constructors.
     */
    public static void setImageStyle(Context context, Bitmap bitmap, int which, OnFrameStyleCallback onFrameStyleCallback) {
        new StyleTask(context, bitmap, which, onFrameStyleCallback).execute();
    }

    /**
     * @param which filter type, 0 returns the original bitmap
     */
    public static Bitmap doFilter(Context context, Bitmap mOriginalBitmap, int which) {
        //Use GPUImage to do the filter
        Bitmap mResultBitmap = null;
        // A fresh GPUImage per call means no filter or image carries over from a previous call, at
        // the cost of setting one up on every invocation.
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setImage(mOriginalBitmap);

        // GPUImageFilterGroup runs its filters in list order, so the order of the add calls in
        // each case sets the order of effects. Changing that order changes the output.
        List<GPUImageFilter> filterList = new ArrayList<GPUImageFilter>();
        Resources resources = context.getResources();

        // The shorter side of the source is the length the overlay texture is decoded against,
        // with -1 as the other argument. For example, a 1200x800 bitmap gives 800, and a 600x900
        // bitmap gives 600.
        int textureLen = Math.min(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight());

        // One tone curve filter is created up front and used by whichever case runs; each case
        // loads its own curve file into it from a raw resource.
        GPUImageToneCurveFilter gpuImageToneCurveFilter = new GPUImageToneCurveFilter();

        switch (which) {
            // ORIGINAL skips GPU rendering entirely and hands back the very same bitmap instance,
            // so the caller receives its input object rather than a copy.
            case FilterType.ORIGINAL:
                mResultBitmap = mOriginalBitmap;
                break;
            case FilterType.FILM:
                // Other cases call setFromCurveFileInputStream without a try block, so that call
                // declares no checked IOException. The catch here can only come from is.close(),
                // and a failure is logged while the filter group is still built and rendered.
                try {
                    InputStream is = resources.openRawResource(R.raw.film);
                    gpuImageToneCurveFilter.setFromCurveFileInputStream(is);
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "error: " + e.getMessage());
                }

                // The overlay blend is added first, so the film overlay texture is blended onto
                // the photo before the tone curve reshapes the combined colours.
                GPUImageTwoInputFilter filmFilmOverlay = new GPUImageOverlayBlendFilter();
                filmFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(filmFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                // The group is created only after the list is complete, so every filter added
                // above is part of it.
                GPUImageFilterGroup filmGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(filmGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;
            case FilterType.VIOLET:
                // Same chain as FILM (film overlay, then curve), differing only in the curve
                // resource; the stream is passed straight in without a try block.
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.violet));
                GPUImageTwoInputFilter violetFilmOverlay = new GPUImageOverlayBlendFilter();
                violetFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(violetFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup violetGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(violetGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;
            case FilterType.SUNSHINE:
                // Same overlay-then-curve chain as FILM, with the sunshine curve.
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.sunshine));
                GPUImageTwoInputFilter sunshineFilmOverlay = new GPUImageOverlayBlendFilter();
                sunshineFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(sunshineFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup sunshineGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(sunshineGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;
            case FilterType.VINTAGE:
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.vintage));
                GPUImageTwoInputFilter vintageFilmOverlay = new GPUImageOverlayBlendFilter();
                // VINTAGE blends the vintage overlay drawable instead of the film one; DIANA,
                // INSTANT, SILENCE and MOMENT also use it.
                vintageFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_vintage_overlay, textureLen, -1));
                filterList.add(vintageFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup vintageGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(vintageGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;
            case FilterType.LONDON:
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.london));
                GPUImageTwoInputFilter londonFilmOverlay = new GPUImageOverlayBlendFilter();
                londonFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(londonFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                // In GPUImageSaturationFilter 1.0 leaves colour unchanged and 0.0 gives grayscale.
                // Because this step comes last, 0.5 halves the saturation of the already curved
                // and overlaid image.
                filterList.add(new GPUImageSaturationFilter(0.5f));
                GPUImageFilterGroup londonGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(londonGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;
            case FilterType.DIANA:
                // DIANA shares VINTAGE's chain shape and overlay, so only the diana curve sets it
                // apart.
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.diana));
                GPUImageTwoInputFilter dianaFilmOverlay = new GPUImageOverlayBlendFilter();
                dianaFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_vintage_overlay, textureLen, -1));
                filterList.add(dianaFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup dianaGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(dianaGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;
            case FilterType.INSTANT:
                // INSTANT is the same vintage-overlay chain with its own curve.
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.instant));
                GPUImageTwoInputFilter instantFilmOverlay = new GPUImageOverlayBlendFilter();
                instantFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_vintage_overlay, textureLen, -1));
                filterList.add(instantFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup instantGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(instantGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;
            case FilterType.FOREST:
                // FOREST is the film-overlay chain with the forest curve.
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.forest));
                GPUImageTwoInputFilter forestFilmOverlay = new GPUImageOverlayBlendFilter();
                forestFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(forestFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup forestGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(forestGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.SILENCE:
                // Saturation 0.0 is added first, so the photo is made grayscale before the overlay
                // and curve run, and any colour in the result comes only from those later steps.
                filterList.add(new GPUImageSaturationFilter(0.0f));

                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.silence));
                GPUImageTwoInputFilter silenceFilmOverlay = new GPUImageOverlayBlendFilter();
                silenceFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_vintage_overlay, textureLen, -1));
                filterList.add(silenceFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup silenceGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(silenceGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.BW:
                // BW follows the SILENCE pattern (grayscale, overlay, curve) but uses the film
                // overlay and the bw curve.
                filterList.add(new GPUImageSaturationFilter(0.0f));

                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.bw));
                GPUImageTwoInputFilter bwFilmOverlay = new GPUImageOverlayBlendFilter();
                bwFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(bwFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup bwGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(bwGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.ROMANCE:
                // ROMANCE also starts from grayscale; its curve can reintroduce tint because it
                // runs after the saturation step.
                filterList.add(new GPUImageSaturationFilter(0.0f));

                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.romance));
                GPUImageTwoInputFilter romanceFilmOverlay = new GPUImageOverlayBlendFilter();
                romanceFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(romanceFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup romanceGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(romanceGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.OLDPHOTO:
                // OLDPHOTO repeats the grayscale, film overlay, curve pattern with the oldphoto
                // curve.
                filterList.add(new GPUImageSaturationFilter(0.0f));

                gpuImageToneCurveFilter
                        .setFromCurveFileInputStream(resources.openRawResource(R.raw.oldphoto));
                GPUImageTwoInputFilter oldPhotoFilmOverlay = new GPUImageOverlayBlendFilter();
                oldPhotoFilmOverlay.setBitmap(ImageLoader.decodeResource(resources,
                        R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(oldPhotoFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup oldPhotoGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(oldPhotoGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.INKBLUE:
                // INKBLUE uses the same grayscale-first chain, so the inkblue curve alone
                // determines the final tone.
                filterList.add(new GPUImageSaturationFilter(0.0f));

                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources
                        .openRawResource(R.raw.inkblue));
                GPUImageTwoInputFilter inkblueFilmOverlay = new GPUImageOverlayBlendFilter();
                inkblueFilmOverlay.setBitmap(ImageLoader.decodeResource(resources,
                        R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(inkblueFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup inkblueGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(inkblueGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.LONELY:
                // LONELY has no saturation step, only the film overlay followed by the lonely
                // curve.
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.lonely));
                GPUImageTwoInputFilter lonelyOverlay = new GPUImageOverlayBlendFilter();
                lonelyOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(lonelyOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup lonelyGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(lonelyGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.FAKE:
                // A value above 1.0 boosts saturation, so 1.4 strengthens the source colours
                // before the overlay and fake curve are applied.
                filterList.add(new GPUImageSaturationFilter(1.4f));
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.fake));
                GPUImageTwoInputFilter fakeOverlay = new GPUImageOverlayBlendFilter();
                fakeOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(fakeOverlay);
                filterList.add(gpuImageToneCurveFilter);

                GPUImageFilterGroup fakeGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(fakeGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.STANNUM:
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.stannum));
                GPUImageTwoInputFilter stannumOverlay = new GPUImageOverlayBlendFilter();
                stannumOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(stannumOverlay);

                // STANNUM places its 0.8 saturation between the overlay and the curve.
                // Desaturation therefore acts on the overlaid image, and the curve sees slightly
                // muted colours.
                filterList.add(new GPUImageSaturationFilter(0.8f));
                filterList.add(gpuImageToneCurveFilter);

                GPUImageFilterGroup stannumGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(stannumGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.DAMP:
                // DAMP is the plain film-overlay chain with the damp curve.
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.damp));
                GPUImageTwoInputFilter dampOverlay = new GPUImageOverlayBlendFilter();
                dampOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_film_overlay, textureLen, -1));
                filterList.add(dampOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup dampGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(dampGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            case FilterType.MOMENT:
                // MOMENT halves saturation first, unlike LONDON, where 0.5 comes last, so here the
                // overlay and curve work on the muted colours.
                filterList.add(new GPUImageSaturationFilter(0.5f));
                gpuImageToneCurveFilter.setFromCurveFileInputStream(resources.openRawResource(R.raw.moment));
                GPUImageTwoInputFilter momentFilmOverlay = new GPUImageOverlayBlendFilter();
                momentFilmOverlay.setBitmap(ImageLoader.decodeResource(resources, R.drawable.filter_vintage_overlay, textureLen, -1));
                filterList.add(momentFilmOverlay);
                filterList.add(gpuImageToneCurveFilter);
                GPUImageFilterGroup momentGroup = new GPUImageFilterGroup(filterList);
                mGPUImage.setFilter(momentGroup);
                mResultBitmap = mGPUImage.getBitmapWithFilterApplied();
                break;

            default:
                // Any code that matches no case throws, so callers must pass one of the FilterType
                // constants. Because these are case labels, the constants are compile-time values
                // and duplicates would fail to compile.
                throw new IllegalStateException("No Filter of that type!");
        }

        //return GPUImage Bitmap
        return mResultBitmap;
    }
}
