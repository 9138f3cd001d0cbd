// Stand-in for GPUImageOverlayBlendFilter (jp.co.cyberagent.android.gpuimage, gpuimage-library): overlay blend on the CPU.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {

    /**
     * Overlay blend of the image (base) with the second input (overlay), per channel on
     * premultiplied values: where 2 * base < baseAlpha, 2 * overlay * base; else
     * overlayAlpha * baseAlpha - 2 * (baseAlpha - base) * (overlayAlpha - overlay); plus the parts of
     * each layer that the other one's alpha leaves uncovered.
     */
    @Override
    protected void blend(int[] pixels, int[] secondPixels) {
        for (int i = 0; i < pixels.length; i++) {
            int base = pixels[i];
            int overlay = secondPixels[i];
            float baseAlpha = (base >>> 24) / 255f;
            float overlayAlpha = (overlay >>> 24) / 255f;
            float alpha = overlayAlpha + baseAlpha * (1f - overlayAlpha);
            int result = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                float b = ((base >> shift) & 0xff) / 255f * baseAlpha;
                float o = ((overlay >> shift) & 0xff) / 255f * overlayAlpha;
                float value;
                if (2f * b < baseAlpha) {
                    value = 2f * o * b;
                } else {
                    value = overlayAlpha * baseAlpha - 2f * (baseAlpha - b) * (overlayAlpha - o);
                }
                value += o * (1f - baseAlpha) + b * (1f - overlayAlpha);
                int channel = alpha > 0f ? clamp(Math.round(value / alpha * 255f)) : 0;
                result |= channel << shift;
            }
            pixels[i] = (clamp(Math.round(alpha * 255f)) << 24) | result;
        }
    }
}
