/*
 * Renders a small preview of one style into an ImageView. doInBackground does nothing;
 * onPostExecute starts a StyleTask at the icon size, and the anonymous callback composes the
 * returned bitmaps into a size-by-size icon with BitmapStyle before setting it on iconView.
 * StyleTask delivers its callback on the UI thread, so the view is updated there. On failure the
 * view is left unchanged.
 */
package com.calvotor.style.daguerre.style;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calvotor.style.daguerre.property.ImageMerge;
import com.calvotor.style.daguerre.utils.BitmapUtils;

/**
 * AsyncTask to generate to apply styles as icon on a bitmap.
 *
 */
public class StyleThumbnailTask extends AsyncTask<Void, Object, Void> {
    private static String TAG = StyleThumbnailTask.class.getSimpleName();
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private Bitmap mOriginalBitmap;
    private int mType;
    private OnFrameStyleCallback mIconStyleCallback;
    private ImageView iconView;
    private Bitmap resultBitmap;
    /**
     * Replaced in the constructor by the screen-based icon size, so 100 holds only before
     * construction finishes.
     */
    public int size = 100;

    public StyleThumbnailTask(Context context,
                              Bitmap bitmap,
                              int type,
                              ImageView mIconView
                               ){
        this.mContext = context;
        this.mOriginalBitmap = bitmap;
        this.mType = type;
        this.iconView = mIconView;
        // ImageMerge is initialised with the context before its icon size is read.
        ImageMerge.init(mContext);
        this.size = ImageMerge.getIconSizeWithScreen();
    }

    private void showProgressDialog(){
        mProgressDialog = ProgressDialog.show(mContext, null, null);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Passes size so that StyleTask decodes resources and resizes backgrounds at icon size
        // instead of 512.
        new StyleTask(mContext, mOriginalBitmap, mType, size, new OnFrameStyleCallback() {
            @Override
            public void onFrame(Bitmap resizeBitmap,
                                Bitmap frontBitmap,
                                Bitmap StyleLocalResourceBitmap,
                                float[] rect) {
                // Uses the raw StyleData position instead of the screen-scaled rect, since the
                // icon is laid out against size rather than the screen width.
                float[] pos = getPositionByStyle(mType);
                resultBitmap =  BitmapStyle.setBitmapOutFrame(resizeBitmap,
                        frontBitmap,
                        pos,
                        size);
                // Add frame for style Icon
                if (StyleLocalResourceBitmap != null){
                    resultBitmap = BitmapStyle.setBitmapWithMaskOutFrame(resizeBitmap,
                            frontBitmap,
                            StyleLocalResourceBitmap,
                            pos,
                            size);
                }

                iconView.setImageBitmap(resultBitmap);
            }

            @Override
            public void onBackgroundDrawable(Bitmap bitmapIn) {
                Bitmap userBitmap =  BitmapStyle.setBitmapInFrame(mOriginalBitmap, size);
                // The background is stretched to a square of the icon size without filtering, then
                // the framed user image is drawn over it.
                Bitmap iconSizeBackground = Bitmap.createScaledBitmap(bitmapIn, size, size, false);
                resultBitmap = BitmapStyle.combineImages(iconSizeBackground, userBitmap);
                iconView.setImageBitmap(resultBitmap);
            }
            @Override
            public void onBackgroundColor(int color) {
                ImageMerge.init(mContext);
                Bitmap bgBitmap = ImageMerge.createColorBitmap(color, size, size);
                Bitmap userBitmap =  BitmapStyle.setBitmapInFrame(mOriginalBitmap, size);
                resultBitmap = BitmapStyle.combineImages(bgBitmap, userBitmap);
                iconView.setImageBitmap(resultBitmap);
            }
            @Override
            public void onFloat(Bitmap floatBitmap, Bitmap blurBitmap) {
                Bitmap userBitmap =  floatBitmap;
                // floatBitmap arrives already shadowed and tilted by StyleTask; here it is only
                // fitted into the icon frame above the scaled blur.
                Bitmap background =  Bitmap.createScaledBitmap(blurBitmap, size, size, false);
                userBitmap =  BitmapStyle.setBitmapInFrame(userBitmap, size);
                resultBitmap = BitmapStyle.combineImages(background, userBitmap);
                iconView.setImageBitmap(resultBitmap);
            }
            @Override
            public void onFailure(Throwable t) {
            }
        }).execute();
    }

    private Bitmap resizeIcon(Bitmap bitmpa, int width, int height){
        return BitmapUtils.resizeBitmap(bitmpa, width, height);
    }

    /**
     * Returns the position of the first entry with this type, whatever its drawable, or null if
     * there is none; it differs from StyleTask's match only when several entries share a type.
     */
    private float[] getPositionByStyle(int style){
        float[] pos = null;
        int len = StyleData.styleData.length;
        for (int i = 0; i < len; i++){
            if (style == StyleData.styleData[i].getStyleType()){
                pos = StyleData.styleData[i].getPositionInfo();
                break;
            }
        }
        return pos;
    }
}
