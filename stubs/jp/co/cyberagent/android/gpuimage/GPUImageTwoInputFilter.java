// Stand-in for GPUImageTwoInputFilter (jp.co.cyberagent.android.gpuimage, gpuimage-library): a filter with a second input bitmap, on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public abstract class GPUImageTwoInputFilter extends GPUImageFilter {

    private Bitmap mBitmap;

    /**
     * Sets the second input; it is scaled to the size of the image when the filter is applied.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Combines the image pixels with the second input's pixels (same size), writing into pixels.
     */
    protected abstract void blend(int[] pixels, int[] secondPixels);

    @Override
    public Bitmap apply(Bitmap source) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return super.apply(source);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap second = mBitmap;
        if (second.getWidth() != width || second.getHeight() != height) {
            second = Bitmap.createScaledBitmap(mBitmap, width, height, true);
        }
        int[] pixels = getPixels(source);
        int[] secondPixels = getPixels(second);
        if (second != mBitmap) {
            second.recycle();
        }
        blend(pixels, secondPixels);
        return createBitmap(pixels, width, height);
    }
}
