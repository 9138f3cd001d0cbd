// Stand-in for GPUImageGaussianBlurFilter (jp.co.cyberagent.android.gpuimage, gpuimage-library): a Gaussian blur on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    /**
     * Blur sigma (in pixels of the downscaled copy) below which the fast path works at full size.
     */
    private static final float FAST_SIGMA = 4f;

    private final float mBlurRadius;
    private final boolean mFast;

    /**
     * @param blurRadius reach of the blur in pixels of the image (the Gaussian's sigma is half of
     *                   it); 0 leaves the image unchanged
     * @param fast       true blurs a downscaled copy and scales it back up, much faster for wide
     *                   radii with the same look
     */
    public GPUImageGaussianBlurFilter(float blurRadius, boolean fast) {
        mBlurRadius = blurRadius;
        mFast = fast;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        float sigma = mBlurRadius / 2f;
        if (sigma <= 0f) {
            return super.apply(source);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap work = source;
        float scale = 1f;
        if (mFast && sigma > FAST_SIGMA) {
            scale = FAST_SIGMA / sigma;
            int smallWidth = Math.max(1, Math.round(width * scale));
            int smallHeight = Math.max(1, Math.round(height * scale));
            work = Bitmap.createScaledBitmap(source, smallWidth, smallHeight, true);
        }
        int workWidth = work.getWidth();
        int workHeight = work.getHeight();
        int[] pixels = getPixels(work);
        if (work != source) {
            work.recycle();
        }
        int[] buffer = new int[pixels.length];
        // three box blurs in each direction approximate the Gaussian
        for (int radius : boxRadii(sigma * scale)) {
            boxBlur(pixels, buffer, workWidth, workHeight, radius);
            boxBlur(buffer, pixels, workHeight, workWidth, radius);
        }
        Bitmap blurred = createBitmap(pixels, workWidth, workHeight);
        if (workWidth == width && workHeight == height) {
            return blurred;
        }
        Bitmap result = Bitmap.createScaledBitmap(blurred, width, height, true);
        blurred.recycle();
        return result;
    }

    /**
     * Radii of three box blurs whose sum approximates a Gaussian of the given sigma.
     */
    private static int[] boxRadii(float sigma) {
        double ideal = Math.sqrt(12.0 * sigma * sigma / 3 + 1);
        int lower = (int) Math.floor(ideal);
        if (lower % 2 == 0) {
            lower--;
        }
        int upper = lower + 2;
        long lowerCount = Math.round((12.0 * sigma * sigma - 3.0 * lower * lower - 12.0 * lower - 9) / (-4.0 * lower - 4));
        int[] radii = new int[3];
        for (int i = 0; i < 3; i++) {
            radii[i] = ((i < lowerCount ? lower : upper) - 1) / 2;
        }
        return radii;
    }

    /**
     * Horizontal box blur of each row of src (width by height), written transposed into dst, so
     * two calls blur both directions and restore the layout. Edges are clamped.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius) {
        float divisor = 2 * radius + 1;
        for (int row = 0; row < height; row++) {
            int offset = row * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int color = src[offset + Math.min(Math.max(i, 0), width - 1)];
                a += color >>> 24;
                r += (color >> 16) & 0xff;
                g += (color >> 8) & 0xff;
                b += color & 0xff;
            }
            for (int column = 0; column < width; column++) {
                dst[column * height + row] = (Math.round(a / divisor) << 24) | (Math.round(r / divisor) << 16)
                        | (Math.round(g / divisor) << 8) | Math.round(b / divisor);
                int outColor = src[offset + Math.max(column - radius, 0)];
                int inColor = src[offset + Math.min(column + radius + 1, width - 1)];
                a += (inColor >>> 24) - (outColor >>> 24);
                r += ((inColor >> 16) & 0xff) - ((outColor >> 16) & 0xff);
                g += ((inColor >> 8) & 0xff) - ((outColor >> 8) & 0xff);
                b += (inColor & 0xff) - (outColor & 0xff);
            }
        }
    }
}
