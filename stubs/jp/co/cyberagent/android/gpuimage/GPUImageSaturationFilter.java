// Stand-in for GPUImageSaturationFilter (jp.co.cyberagent.android.gpuimage, gpuimage-library): saturation on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Blends each pixel's channels with their luminance on the CPU, whereas the library does this in
 * an OpenGL shader.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private final float mSaturation;

    /**
     * @param saturation 0 gives grey (luminance), 1 leaves the colours as they are, above 1 boosts them
     */
    public GPUImageSaturationFilter(float saturation) {
        mSaturation = saturation;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            float luminance = 0.2125f * r + 0.7154f * g + 0.0721f * b;
            r = clamp(Math.round(luminance + (r - luminance) * mSaturation));
            g = clamp(Math.round(luminance + (g - luminance) * mSaturation));
            b = clamp(Math.round(luminance + (b - luminance) * mSaturation));
            pixels[i] = (color & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return createBitmap(pixels, source.getWidth(), source.getHeight());
    }
}
