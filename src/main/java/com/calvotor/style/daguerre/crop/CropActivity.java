package com.calvotor.style.daguerre.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.common.Directories;
import com.calvotor.style.daguerre.common.ImageLibUtils;
import com.calvotor.style.daguerre.common.ImageLoader;
import com.calvotor.style.daguerre.filter.BitmapFilter;
import com.calvotor.style.daguerre.filter.FilterType;
import com.calvotor.style.daguerre.utils.BitmapUtils;

import java.io.IOException;

/**
 * Crops the photo of the editor. EditActivity starts it with the bundle "crop_edit": the path of
 * the original photo (edit_image_path), the filter in use (edit_filter_type) and whether the photo
 * was cropped before (is_crop). Confirm writes the crop of the original and the same crop with the
 * filter applied under Directories.getCropDir() and returns CROP_RESULT_CODE with their paths in
 * the bundle "crop_result"; cancel returns no result.
 */
public class CropActivity extends Activity {

    private static final String TAG = CropActivity.class.getSimpleName();

    public static final int CROP_RESULT_CODE = 100;
    private static final String CROP_IMAGE_NAME = "crop_image.jpg";
    private static final String CROP_FILTER_IMAGE_NAME = "crop_filter_image.jpg";

    private Context mContext;
    private CropImageView mCropImageView;
    private LinearLayout mRatioBar;
    private ImageView mPressedView;//the chosen ratio
    private Bitmap mSourceBitmap;//the original photo, as the editor decodes it
    private String mImagePath;
    private int mFilterType = FilterType.ORIGINAL;
    private boolean isCrop = false;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        mContext = this;

        initialCropData(getIntent());

        mCropImageView = (CropImageView) findViewById(R.id.crop_image);
        setupRatioBar();
        setupToolbar();

        new BitmapLoadTask().execute();
    }

    private void initialCropData(Intent intent) {
        Bundle bundle = intent.getBundleExtra("crop_edit");
        if (bundle != null) {
            mImagePath = bundle.getString("edit_image_path");
            mFilterType = bundle.getInt("edit_filter_type", FilterType.ORIGINAL);
            isCrop = bundle.getBoolean("is_crop", false);
        }
        Log.i(TAG, "image path: " + mImagePath + ", filter: " + mFilterType + ", cropped before: " + isCrop);
    }

    /**
     * One item for each CropData ratio: its button shows the press drawable when chosen and the
     * unpress one otherwise, with its label below. Free is chosen first.
     */
    private void setupRatioBar() {
        mRatioBar = (LinearLayout) findViewById(R.id.crop_ratio_bar);
        float density = getResources().getDisplayMetrics().density;
        int iconSize = (int) (40 * density);
        int padding = (int) (6 * density);

        for (int i = 0; i < CropData.cropData.length; i++) {
            final CropItemInfo cropItem = CropData.cropData[i];

            LinearLayout itemLayout = new LinearLayout(mContext);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            itemLayout.setPadding(padding, padding, padding, padding);

            final ImageView ratioView = new ImageView(mContext);
            ratioView.setId(cropItem.getResourceId());
            ratioView.setTag(cropItem);
            ratioView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ratioView.setImageResource(cropItem.getUnpressDrawable());
            ratioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRatioPressStatus(ratioView);
                    mCropImageView.setAspectRatio(cropItem.getAspectX(), cropItem.getAspectY());
                }
            });
            itemLayout.addView(ratioView, new LinearLayout.LayoutParams(iconSize, iconSize));

            TextView labelView = new TextView(mContext);
            labelView.setText(cropItem.getCropDescription());
            labelView.setTextColor(ContextCompat.getColor(mContext, R.color.mt_font_color));
            labelView.setTextSize(12);
            labelView.setGravity(Gravity.CENTER);
            itemLayout.addView(labelView);

            //the label passes its click on to the button
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratioView.performClick();
                }
            });

            mRatioBar.addView(itemLayout);
        }

        setRatioPressStatus((ImageView) findViewById(CropData.cropData[0].getResourceId()));
    }

    /**
     * The chosen ratio shows its press drawable, the one chosen before its unpress drawable again.
     */
    private void setRatioPressStatus(ImageView ratioView) {
        if (mPressedView != null) {
            mPressedView.setImageResource(((CropItemInfo) mPressedView.getTag()).getUnpressDrawable());
        }
        ratioView.setImageResource(((CropItemInfo) ratioView.getTag()).getPressDrawable());
        mPressedView = ratioView;
    }

    private void setupToolbar() {
        TextView confirmView = (TextView) findViewById(R.id.crop_confirm_btn);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to crop until the photo is shown.
                Rect cropRect = mCropImageView.getCropRect();
                if (mSourceBitmap == null || cropRect == null) {
                    return;
                }
                new CropSaveTask(cropRect).execute();
            }
        });

        TextView cancelView = (TextView) findViewById(R.id.crop_cancel_btn);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Decodes the original photo as the editor does, so the crop matches its resolution.
     */
    private class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            return BitmapUtils.getCompressedPic(mContext, mImagePath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                Log.e(TAG, "can not decode " + mImagePath);
                finish();
                return;
            }
            mSourceBitmap = bitmap;
            mCropImageView.setImageBitmap(mSourceBitmap);
        }
    }

    /**
     * Crops the original photo to the frame, filters the crop and writes both; the paths go back
     * to the editor.
     */
    private class CropSaveTask extends AsyncTask<Void, Void, Bundle> {
        private Rect mCropRect;

        CropSaveTask(Rect cropRect) {
            mCropRect = cropRect;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Bundle doInBackground(Void... params) {
            Bitmap cropBitmap = Bitmap.createBitmap(mSourceBitmap, mCropRect.left, mCropRect.top,
                    mCropRect.width(), mCropRect.height());
            // Filter 0 hands back the same bitmap.
            Bitmap filterBitmap = BitmapFilter.doFilter(mContext, cropBitmap, mFilterType);

            String cropPath = saveCropBitmap(cropBitmap, CROP_IMAGE_NAME);
            String cropFilterPath = saveCropBitmap(filterBitmap, CROP_FILTER_IMAGE_NAME);

            if (filterBitmap != cropBitmap) {
                ImageLibUtils.recycle(filterBitmap);
            }
            if (cropBitmap != mSourceBitmap) {
                ImageLibUtils.recycle(cropBitmap);
            }

            if (cropPath.isEmpty() || cropFilterPath.isEmpty()) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putString("crop_image_result", cropPath);
            bundle.putString("crop_filter_image_result", cropFilterPath);
            return bundle;
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            hideProgressDialog();
            // A crop that could not be written leaves the editor as it was.
            if (bundle != null) {
                Intent intent = new Intent();
                intent.putExtra("crop_result", bundle);
                setResult(CROP_RESULT_CODE, intent);
            }
            finish();
        }
    }

    /**
     * Writes the bitmap as a JPEG under the crop directory and returns its path, "" on failure.
     */
    private String saveCropBitmap(Bitmap bitmap, String fileName) {
        try {
            Uri uri = ImageLoader.saveImage(mContext, bitmap, Directories.getCropDir(), fileName,
                    Bitmap.CompressFormat.JPEG);
            return uri.getPath();
        } catch (IOException e) {
            Log.e(TAG, "error: " + e.getMessage());
            return "";
        }
    }

    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this, R.style.DialogTheme);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
