// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage, gpuimage-library): renders its filter on the CPU, since Robolectric has no OpenGL.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private final Context mContext;
    private Bitmap mImage;
    private GPUImageFilter mFilter = new GPUImageFilter();

    public GPUImage(Context context) {
        mContext = context;
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    /**
     * Returns a new bitmap: the image set by setImage with the filter applied. The image itself is
     * left as it is.
     */
    public Bitmap getBitmapWithFilterApplied() {
        if (mImage == null) {
            return null;
        }
        return mFilter.apply(mImage);
    }
}
