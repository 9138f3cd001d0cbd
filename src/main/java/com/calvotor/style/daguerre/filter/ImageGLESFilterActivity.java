/*
 * Variant of EditActivity that shows the image in a GPUImageView. initEditImage creates the view,
 * adds it to the edit_frame_image frame so it fills the frame and is centered, and loads the
 * inherited mOriginalImage into it, so that field must be set before the method runs.
 */
package com.calvotor.style.daguerre.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.activity.EditActivity;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageGLESFilterActivity extends EditActivity {
    private static final String TAG = "GLES";
    private GPUImageFilter mGPUFilter;
    private GPUImageView mGPUImage;
    private int mSelectedFilterIndex = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initEditImage(){
        /**Use gpuimage-library**/
        mGPUImage = new GPUImageView(this);
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.edit_frame_image);
        // FILL_PARENT is the older name for MATCH_PARENT.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        mGPUImage.setLayoutParams(params);
        mFrameLayout.addView(mGPUImage);
        mGPUImage.setImage(mOriginalImage);
    }
}
