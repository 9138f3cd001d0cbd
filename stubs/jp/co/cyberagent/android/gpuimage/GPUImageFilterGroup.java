// Stand-in for GPUImageFilterGroup (jp.co.cyberagent.android.gpuimage, gpuimage-library): runs its filters in list order on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
    }

    /**
     * Each filter works on the previous one's output; the intermediate bitmaps are recycled.
     */
    @Override
    public Bitmap apply(Bitmap source) {
        if (mFilters == null || mFilters.isEmpty()) {
            return super.apply(source);
        }
        Bitmap current = source;
        for (GPUImageFilter filter : mFilters) {
            Bitmap next = filter.apply(current);
            if (current != source) {
                current.recycle();
            }
            current = next;
        }
        return current;
    }
}
