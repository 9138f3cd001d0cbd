/*
 * Builds the bitmaps a style needs on a background thread and then passes them to an
 * OnFrameStyleCallback on the UI thread. doInBackground first checks the source bitmap. It then
 * fills mFrontBitmap (a StyleData overlay image), mResultBitmap (the user's image, shadowed and
 * tilted for float styles) and mBackgroundBitmap (a blurred copy, a white square or a StyleData
 * image), in that order. onPostExecute reads those fields, so they hold results only after the
 * background step has run. getStyleResult then picks at most one callback method by style type,
 * and frame styles go through setFrameStyleResult, which scales a StyleData position to screen
 * pixels; the remaining public methods are bitmap decoding, scaling and drawable-conversion
 * helpers.
 */
package com.calvotor.style.daguerre.style;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.frame.BitmapFramed;
import com.calvotor.style.daguerre.property.ImageMerge;
import com.calvotor.style.daguerre.utils.BitmapUtils;
import com.calvotor.style.daguerre.utils.ScreenInfo;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * AsyncTask to generate to apply styles as background on a bitmap.
 *
 */
public class StyleTask extends AsyncTask<Void, Void, Throwable> {
    private static final String TAG = "StyleTask";
    /**
     * Edge length of the square images decoded from resources and of the resized background; it
     * keeps 512 unless the constructor that takes a size is used.
     */
    private int mSize = 512;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private Bitmap mOriginalBitmap;
    /**
     * One of the StyleType codes; it selects the branch in every build step and in the callback
     * dispatch.
     */
    private int mType = 0;
    private int mBlurValue;
    /**
     * Filled only for the WHTIE style, from a colour resource, just before it is passed to
     * onBackgroundColor.
     */
    private int mColor;
    private OnFrameStyleCallback mStyleCallback;
    /**
     * The three bitmaps below are written in doInBackground and read in onPostExecute; any of them
     * may stay null when the style has no matching StyleData entry or branch.
     */
    private Bitmap mFrontBitmap;
    private Bitmap mResultBitmap;
    private Bitmap mBackgroundBitmap;
    private BitmapDrawable mResultDrawable;

    /**
     * Takes an explicit size, which StyleThumbnailTask uses so that resources and backgrounds are
     * produced at icon size rather than 512.
     */
    public StyleTask(Context context,
                     Bitmap bitmap,
                     int type,
                     int size,
                     OnFrameStyleCallback callback){
        this.mContext = context;
        this.mOriginalBitmap = bitmap;
        this.mBlurValue = 20;
        this.mStyleCallback = callback;
        this.mType = type;
        this.mSize = size;
    }

    /**
     * Leaves mSize at its default of 512.
     */
    public StyleTask(Context context,
                     Bitmap bitmap,
                     int type,
                     OnFrameStyleCallback callback){
        this.mContext = context;
        this.mOriginalBitmap = bitmap;
        this.mBlurValue = 20;
        this.mStyleCallback = callback;
        this.mType = type;
    }

    private void showProgressDialog(){
        mProgressDialog = new ProgressDialog(mContext, R.style.DialogTheme);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        mProgressDialog.show();
    }

    /**
     * The dialog exists only after showProgressDialog has run, so a null check keeps a dismiss
     * without a prior show harmless.
     */
    private void hideProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Problems are returned rather than thrown so onPostExecute can route them to onFailure; a
     * null return means success.
     */
    @Override
    protected Throwable doInBackground(Void... params) {
        if(mOriginalBitmap == null) {
            return new NullPointerException(" Original Bitmap is null");
        }

        if (mOriginalBitmap.isRecycled()) {
            return new NullPointerException("Original is recycled");
        }

        // The front and user steps are independent of each other; the background step resizes the
        // original to mSize before styling it.
        mFrontBitmap = doStyleFrontBitmap(mType, mSize);
        mResultBitmap = doStyleUserBitmap(mOriginalBitmap, mType);
        mBackgroundBitmap = doBackgroundBitmap(mOriginalBitmap, mType, mSize);
        return null;
    }

    /**
     * Runs on the UI thread; when no callback was supplied, the built bitmaps are simply dropped.
     */
    @Override
    protected void onPostExecute(Throwable throwable) {
        if(mStyleCallback != null){
            if(throwable == null){
                getStyleResult(mType, mFrontBitmap, mResultBitmap, mBackgroundBitmap, mStyleCallback);
            }else {
                mStyleCallback.onFailure(throwable);
            }
        }
    }

    /**
     * Returns the image of the first StyleData entry with this type and a real drawable, or null
     * if there is none; unlike doStyleFrontBitmap it does not require position info, so plain
     * background styles match too.
     */
    private Bitmap doStyleLocalResourceBitmap(int style,  int resSize){
        Bitmap backgroundResult = null;
        for (int i = 0; i < StyleData.styleData.length; i++){
            if (style == StyleData.styleData[i].getStyleType() &&
                    StyleData.styleData[i].getDrawableId() != StyleData.DEFAULT_DRAWABLE){
                int resource = StyleData.styleData[i].getDrawableId();
                backgroundResult = decodeResourceImage(resource, resSize);
                break;
            }
        }
        return  backgroundResult;
    }

    /**
     * Only entries that also carry position info (frame styles) yield a front bitmap; for every
     * other style this returns null.
     */
    private Bitmap doStyleFrontBitmap(int style,  int resSize){
        Bitmap frontBitmap = null;
        for (int i = 0; i < StyleData.styleData.length; i++){
            if (style == StyleData.styleData[i].getStyleType() &&
                    StyleData.styleData[i].getDrawableId() != StyleData.DEFAULT_DRAWABLE &&
                    StyleData.styleData[i].getPositionInfo() != null){
                int resource = StyleData.styleData[i].getDrawableId();
                frontBitmap = decodeResourceImage(resource, resSize);
                // For CIRCLE_BLEND the overlay is given alpha 150 through
                // BitmapStyle.setBitmapAlpha so the user's image shows through.
                if(style == StyleType.CIRCLE_BLEND) {
                    frontBitmap = BitmapStyle.setBitmapAlpha(frontBitmap, 150);
                }
                break;
            }
        }
        return frontBitmap;
    }

    /**
     * Only FLOAT and WHITE_FLOAT change the image: a 20 shadow from floatBitmap, then a -7 degree
     * tilt; every other style returns the same bitmap object it was given.
     */
    private Bitmap doStyleUserBitmap(Bitmap original, int style){
        Bitmap resultBitmap = original;
        switch (style) {
            case StyleType.FLOAT:
                original = floatBitmap(original);
                resultBitmap = rotateImage(-7, original);
                break;
            case StyleType.WHITE_FLOAT:
                original = floatBitmap(original);
                resultBitmap = rotateImage(-7, original);
                break;
        }
        return resultBitmap;
    }

    /**
     * The original is resized to resSize square even for styles that then ignore it. BLUR,
     * PURE_BLUR and FLOAT blur it, WHITE_FLOAT gets a white square, and all other styles load a
     * StyleData image.
     */
    private Bitmap doBackgroundBitmap(Bitmap original, int style, int resSize){
        Bitmap backgroundBitmap = null;
        original = BitmapUtils.resizeBitmap(original, resSize, resSize);
        switch (style) {
            case StyleType.BLUR:
                backgroundBitmap = doGPUBlur(original);
                break;
            case StyleType.PURE_BLUR:
                backgroundBitmap = doGPUBlur(original);
                break;
            case StyleType.FLOAT:
                backgroundBitmap = doGPUBlur(original);
                break;
            case StyleType.WHITE_FLOAT:
                ImageMerge.init(mContext);
                backgroundBitmap = ImageMerge.createColorBitmap(Color.WHITE, resSize, resSize);
                break;
            case StyleType.INSTABG:
                backgroundBitmap = doStyleLocalResourceBitmap(style, resSize);
                break;
            default:
                backgroundBitmap = doStyleLocalResourceBitmap(style, resSize);
                break;
        }
        return backgroundBitmap;
    }

    /**
     * Get Style Result by style and Callback
     * @param style
     * @param frontBitmap
     * @param userBitmap
     * @param backgroundBitmap
     * @param callback
     */
    private void getStyleResult( int style, Bitmap frontBitmap, Bitmap userBitmap, Bitmap backgroundBitmap,
                                 OnFrameStyleCallback callback) {
        // The arguments arrive as (front, styled user bitmap, background). WHTIE ignores all
        // three bitmaps and reports only a resource colour.
        if (style == StyleType.BLUR){
            callback.onBackgroundDrawable(backgroundBitmap);
        }else if (style == StyleType.WHTIE){
            mColor = ContextCompat.getColor(mContext, R.color.mt_font_color);
            callback.onBackgroundColor(mColor);
        }else if (style == StyleType.FLOAT || style == StyleType.WHITE_FLOAT){
            callback.onFloat(userBitmap, backgroundBitmap);
        }else if(style == StyleType.INSTABG ||
                style == StyleType.GRADIENT_02 ||style == StyleType.GRADIENT_03 ||
                style == StyleType.GRADIENT_04 ){
            // INSTABG and the gradient styles report their StyleData resource image as the
            // background.
            callback.onBackgroundDrawable(backgroundBitmap);
        }else {
            // Every remaining type, including PURE_BLUR, CIRCLE_BLUR and CIRCLE_BLEND, takes the
            // frame path; if StyleData holds no positioned entry for it, no callback method is
            // called at all.
            setFrameStyleResult(style, frontBitmap, userBitmap, backgroundBitmap, callback);
        }
    }

    /**
     * get Frame Style Result when selected Style Position is frame.
     * @param style
     * @param frontBitmap
     * @param userBitmap
     * @param backgroundBitmap
     * @param callback
     */
    private void setFrameStyleResult(int style, Bitmap frontBitmap, Bitmap userBitmap,
                                     Bitmap backgroundBitmap, OnFrameStyleCallback callback) {
        int index = 0;

        // Uses the same match rule as doStyleFrontBitmap, so the front bitmap and the position
        // come from the same first matching entry.
        for (int i = 0; i < StyleData.styleData.length; i++){
            if (style == StyleData.styleData[i].getStyleType() &&
                    StyleData.styleData[i].getDrawableId() != StyleData.DEFAULT_DRAWABLE &&
                    StyleData.styleData[i].getPositionInfo() != null){
                index = i;
                float[] pos = calculatePosition(StyleData.styleData[index].getPositionInfo());
                callback.onFrame(userBitmap, frontBitmap, backgroundBitmap, pos);
                break;
            }
        }
    }

    /**
     * do gpu blur
     * @param bitmap
     */
    private Bitmap doGPUBlur(Bitmap bitmap){
        // Delegates to BitmapFramed.doScaleGPUBlur with 20 as its last argument.
        return BitmapFramed.doScaleGPUBlur(bitmap, mContext, 20);
    }

    /**
     * get Float Bitmap by user original bitmap
     * @param original
     */
    private Bitmap floatBitmap( Bitmap original) {
        return BitmapStyle.drawShadow(original, 20);
    }

    /**
     * rotate Image with original rotateDeg
     * @param rotateDeg : rotate degree
     * @param original : getting image to rotate
     * @return rotated original bitmap
     */
    public static Bitmap rotateImage(int rotateDeg, Bitmap original){
        // The rotation is about the origin, and createBitmap sizes the result to the rotated
        // bounds, so a 100x100 input tilted by 7 degrees comes back roughly 111 pixels square.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDeg);

        // Passing true filters the pixels, which smooths the rotated edges.
        Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0 , original.getWidth(), original.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * resize the bitmap to a factor
     *
     * @param bitmap   the original bitmap
     * @param factor   the factor for resize
     * @return the new result bitmap
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, double factor) {
        // Only shrinks: a factor of 1 or less returns the same instance; for example, 1000x600
        // with factor 2.5 becomes 400x240.
        if (factor <= 1.0) {
            return bitmap;
        }
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        // The factor must not exceed either side, since a zero width or height is rejected by
        // createScaledBitmap.
        int newY = (int) Math.floor(sourceHeight / factor);
        int newX = (int) Math.floor(sourceWidth / factor);
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newX, newY, true);
        return newBitmap;
    }

    /**
     * Get the scale bitmap on a scale rate
     * @param bitmap the original bitmap
     * @param scale the scale rate
     * @return
     */
    public Bitmap getScaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        int bmWidth = bitmap.getWidth();
        int bmHeight = bitmap.getHeight();
        // Square images get only 0.8 of the requested scale: with scale 0.5, a 400x400 image
        // becomes 160x160, while a 400x300 image becomes 200x150.
        if (bmWidth != bmHeight){
            matrix.postScale(scale, scale);
        }else {
            matrix.postScale(scale * 0.8f, scale * 0.8f);
        }

        // Passing false means no filtering, so scaling uses nearest-neighbour pixels.
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmWidth,  bmHeight, matrix, false);
        return resizeBitmap;
    }

    /**
     * Get Sample Bitmap from resource
     * @param resId : resource id of image
     * @param resSize : size to resize the original bitmap
     * @return sample bitmap
     */
    public Bitmap decodeResourceImage(int resId, int resSize) {
        Resources res = mContext.getResources();
        ScreenInfo.getScreenWidth(mContext);
        Bitmap resResultBitmap = null;
        // Picasso's get is synchronous, so this must run off the main thread, as it does from
        // doInBackground. resize forces a square of exactly resSize, which stretches non-square
        // images.
        try {
            resResultBitmap = Picasso
                    .with(mContext)
                    .load(resId)
                    .resize(resSize, resSize)
                    .get();
        } catch (IOException e) {
            // This fallback runs only on IOException; its result is sampled by powers of two, so
            // it is not exactly resSize square.
            resResultBitmap = decodeSampledBitmapFromResource(res, resId, resSize, resSize);
        }
        return resResultBitmap;
    }

    /**
     * Get Sample size Bitmap from resource
     * @param res
     * @param resId
     * @param reqWidth
     * @param reqHeight
     * @return sampled bitmap
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight){
        // First decode with inJustDecodeBounds=true to check dimensions
        final  BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode returns no bitmap and only fills outWidth
        // and outHeight for calculateInSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes the real pixels at 1/inSampleSize of each side.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Get Calculated Sample Size
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return calculated inSampleSize
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images no larger than the request in either dimension keep a sample size of 1. Example:
        // 2048x1536 with a 512x512 request gives halves of 1024x768; the loop raises 1 to 2, then
        // stops because 768/2 = 384 is below 512, so the image decodes at 1024x768.
        if (height > reqHeight || width > reqWidth){
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth){
                inSampleSize = inSampleSize * 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Get Sacled Bitmap Drawable by resource
     * @param drawable
     * @return bitmap of drawable image
     */
    public Bitmap drawableToBitmap(int drawable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A fixed sample size of 8 decodes each side at one eighth, so an 800x600 image gives
        // 100x75.
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawable, options);
        return bitmap;
    }

    /**
     * Get Bitmap Drawable
     * @param drawable
     * @return bitmap of drawable image
     */
    public Bitmap drawableToBitmap(Drawable drawable) {

            Bitmap bitmap;

            // A BitmapDrawable hands back its own bitmap rather than a copy.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                return bitmapDrawable.getBitmap();
            }

            // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are rendered
            // into a 1x1 bitmap.
            int intrinsicWidth = drawable.getIntrinsicWidth();
            if (intrinsicWidth <= 0) {
                intrinsicWidth = 1;
            }
            int intrinsicHeight = drawable.getIntrinsicHeight();
            if (intrinsicHeight <= 0) {
                intrinsicHeight = 1;
            }
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
    }

    /**
     * Get Bitmap Drawable by density size to reduce memory size
     * @param drawable
     * @return bitmap of drawable image
     */
    public static Bitmap drawableToScaleBitmap( Drawable drawable,  float screenwidth) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        float scale = (float)w / (float)screenwidth;
        // Opaque drawables use RGB_565, at 2 bytes per pixel instead of 4, which halves the memory
        // needed.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = config;
        opts.inPurgeable = true;
        opts.inSampleSize = (int)scale;
        // The drawable is rendered at its full intrinsic size, so it must report positive width
        // and height; unlike drawableToBitmap, nothing here clamps them.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * location holds x, y, width and height measured against a reference width at index 4. Each
     * value is scaled by screen width / location[4] and truncated to whole pixels. For example,
     * {100, 50, 300, 300, 1080} on a 720-pixel screen gives {66, 33, 200, 200}.
     */
    public  float[] calculatePosition(float[] location) {
        float screenwidth = ScreenInfo.getScreenWidth(mContext);
        float  pxCalculatedo = (int)((location[0]* screenwidth)/location[4]);
        float  pyCalculatedo = (int)((location[1]* screenwidth)/location[4]);
        float  pwWidtho = (int)((location[2]* screenwidth)/location[4]);
        float  phHeighto = (int)((location[3]* screenwidth)/location[4]);

        float[] rect = {
                pxCalculatedo, pyCalculatedo, pwWidtho, phHeighto
        };
        return rect;
    }

    /**
     * scale the bitmap to certain value
     *
     * @param origin the original bitmap
     * @param ratio the scale value
     * @return the new bitmap with the scale value.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        // The sizes are truncated: a 301x200 image at ratio 0.5 becomes 150x100, and a ratio small
        // enough to give 0 makes createBitmap fail.
        int newWidth = (int) (width * ratio);
        int newHeight = (int) (height * ratio);
        Bitmap newBM;
        // getConfig returns null for formats without a public config, so those images are drawn
        // into ARGB_8888 instead.
        if (origin.getConfig() == null) {
            newBM = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        } else {
            newBM = Bitmap.createBitmap(newWidth, newHeight, origin.getConfig());
        }

        Canvas canvas = new Canvas(newBM);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The whole source is stretched over the whole new bitmap, with filtering and dithering to
        // reduce scaling artefacts.
        canvas.drawBitmap(origin, new Rect(0, 0, width, height), new Rect(0, 0, newWidth, newHeight),
                paint);
        return newBM;
    }

}
