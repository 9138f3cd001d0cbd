/*
 * Runs the photo editing screen. It reads an image path from the launching intent, decodes a
 * compressed bitmap off the UI thread and applies the stored default style. It keeps the result in
 * one ImageProperty that every editing panel shares. Toolbar taps swap a style, background, filter
 * or text fragment into the effect area and pass the current property in a bundle. The fragments
 * report back through onClickToolbar, which may replace the property and marks the session as
 * edited. Cropping runs in a separate activity whose result is reloaded into the property, and
 * saving renders a merged bitmap, writes it out and opens the share screen.
 */
package com.calvotor.style.daguerre.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.callback.OnToolbarSelectedListener;
import com.calvotor.style.daguerre.common.Directories;
import com.calvotor.style.daguerre.common.ImageLibUtils;
import com.calvotor.style.daguerre.crop.CropActivity;
import com.calvotor.style.daguerre.filter.BitmapFilter;
import com.calvotor.style.daguerre.filter.ImageFilterFragment;
import com.calvotor.style.daguerre.frame.BitmapBackgroundTask;
import com.calvotor.style.daguerre.frame.BitmapFramed;
import com.calvotor.style.daguerre.frame.FrameFragment;
import com.calvotor.style.daguerre.frame.OnBlurCallback;
import com.calvotor.style.daguerre.property.ImageBackgroundProperty;
import com.calvotor.style.daguerre.property.ImageMerge;
import com.calvotor.style.daguerre.property.ImageProperty;
import com.calvotor.style.daguerre.style.BitmapStyle;
import com.calvotor.style.daguerre.style.OnFrameStyleCallback;
import com.calvotor.style.daguerre.style.StyleFragment;
import com.calvotor.style.daguerre.style.StyleTask;
import com.calvotor.style.daguerre.text.TextFragment;
import com.calvotor.style.daguerre.text.stickerview.StickerEditText;
import com.calvotor.style.daguerre.utils.BitmapUtils;
import com.calvotor.style.daguerre.utils.FileUtils;
import com.calvotor.style.daguerre.utils.ScreenInfo;
import com.calvotor.style.daguerre.utils.StoreUtils;
import com.umeng.analytics.MobclickAgent;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

public class EditActivity extends FragmentActivity implements OnToolbarSelectedListener{

    private static final String TAG = "EditActivity";
    private Context mContext;
    private ImageView mEditImageView;
    private FrameLayout mEditFrame;
    private int mScreenHeight;
    private int mDefaultStyle;
    private AdView mAdView;
    /**
     * Set in onCreate before init runs; every panel transaction in setToolbarListener goes through
     * it.
     */
    public FragmentManager manager;
    private Intent mIntent;
    private LinearLayout mEditToolbar;
    /**
     * Shared editing state. A panel can replace it through onClickToolbar, onNewIntent swaps in a
     * fresh one, and onSaveInstanceState parcels it under ACTIVITY_PROPERTY_DATA.
     */
    private ImageProperty mImageProperty;
    /**
     * Starts false and is set to true only by the frame, filter and text confirm buttons in
     * onClickToolbar. While true, Back and the title back button ask for confirmation first.
     */
    private boolean isEdit = false;
    private RelativeLayout mTitlebar;
    private ProgressDialog mSaveProgressDialog;
    private HorizontalScrollView mHoriScrollView;
    /**
     * Holds the decoded source image; setCropResult replaces it with the cropped original.
     */
    protected Bitmap mOriginalImage;
    public static final String ACTIVITY_FRAGMENT_DATA = "bitmap";
    public static final String ACTIVITY_PROPERTY_DATA = "image_property";
    /**
     * Path taken from the intent extra under ACTIVITY_FRAGMENT_DATA. Cropping always starts from
     * this path, not from an earlier crop.
     */
    public String mOriginalImagePath;
    /**
     * onClickToolbar compares ids against these by index, in confirm/cancel pairs for style,
     * frame, filter and text. Reordering the array changes which branch each button takes.
     */
    private int toolbarRes[] = {R.id.style_confirm_btn, R.id.style_cancel_btn, R.id.frame_confrim_btn,
        R.id.frame_cancel_btn, R.id.filter_confirm_btn, R.id.filter_cancel_btn, R.id.text_confrim_btn, R.id.text_cancel_btn};
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageProperty = new ImageProperty();
        // A restored property keeps its other fields, but the load task later runs
        // initialImageProperty on this same object. That overwrites its source, filter, style,
        // matrix and path.
        if (savedInstanceState != null)
            mImageProperty = savedInstanceState.getParcelable(ACTIVITY_PROPERTY_DATA);

        // With adjust-resize the window shrinks above the on-screen keyboard, so the edit area is
        // laid out again while a text sticker is typed into.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The application context serves strings, preferences and utilities; the progress dialogs
        // are built with the activity itself, since a dialog needs an activity window.
        mContext = getApplicationContext();
        // Has to run before setContentView, because requestWindowFeature throws once content has
        // been set.
        initStatusBar();
        Fabric.with(this, new Crashlytics());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_edit_backup);

        // The ad SDK is initialised with the banner id string before the banner view loads its
        // first request.
        MobileAds.initialize(this, mContext.getString(R.string.banner_id));
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        manager = getSupportFragmentManager();
        // Uses the launch intent here; onNewIntent passes its own intent to the same routine.
        init(getIntent());
    }

    public ImageProperty getImagePropertyData() {
        return mImageProperty;
    }

    void initStatusBar() {
        setStatusBar(this, ContextCompat.getColor(mContext, R.color.mt_color));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Order matters. The path must be read before the load task starts, the image view must exist
     * before the task's onPostExecute uses it, and mDefaultStyle must be read before
     * setDefaultStyle runs.
     */
    private void init(Intent intent) {
        initialEditData(intent);
        initTopToolbarView();
        setupEditToolbar();
        initImageEditView();
        initialDefaultStyleValue();
        setupDefaultStyle();
    }

    private void initialDefaultStyleValue() {
        // StoreUtils is given the context before the saved style preference is read.
        StoreUtils.init(mContext);
        mDefaultStyle = StoreUtils.readStylePref();
    }

    private void setupDefaultStyle() {
        new BitmapLoadTask().execute();
    }

    /**
     * Decodes the image on a worker thread and shows a blocking dialog meanwhile. On the UI thread
     * it then displays the bitmap and applies the default style. The dialog closes only once the
     * style step calls back.
     */
    private class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            mOriginalImage = BitmapUtils.getCompressedPic(mContext, mOriginalImagePath);
            return mOriginalImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(EditActivity.this);
            String message = EditActivity.this.mContext.getString(R.string.edit_process_msg);
            // The dialog cannot be dismissed by the user. Only the default-style callback below
            // closes it, or onDestroy.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The raw bitmap is shown first; the style callbacks then rearrange the view, change
            // the background or swap the bitmap.
            mEditImageView.setImageBitmap(bitmap);
            setDefaultStyle(new OnDefaultStyle() {
                @Override
                public void onDefaultStyle() {
                    // Dismissed and cleared here so that the check in onDestroy finds no dialog
                    // left to cancel.
                    if( mProgressDialog != null) {
                        if( mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    // Read after the style callback has positioned the bitmap, so the property
                    // records the styled placement. On failure it records whatever matrix the view
                    // already had.
                    Matrix matrix = mEditImageView.getImageMatrix();
                    initialImageProperty(mImageProperty, mOriginalImage, mDefaultStyle, matrix, mOriginalImagePath);
                }
            });
        }
    }

    private void initialEditData() {
        mIntent = getIntent();
        if( mIntent != null) {
            mOriginalImagePath = mIntent.getStringExtra(ACTIVITY_FRAGMENT_DATA);
            Log.i(TAG, "image path: " +mOriginalImagePath);
            mScreenHeight = ScreenInfo.getScreenHeight(mContext);
        }
    }

    /**
     * Reads the path and screen height from the given intent; with a null intent the earlier
     * values remain.
     */
    private void initialEditData(Intent intent) {
        mIntent = intent;
        if( mIntent != null) {
            mOriginalImagePath = mIntent.getStringExtra(ACTIVITY_FRAGMENT_DATA);
            Log.i(TAG, "image path: " +mOriginalImagePath);
            mScreenHeight = ScreenInfo.getScreenHeight(mContext);
        }
    }

    /**
     * Back opens goBackDialog. Save gathers the current text stickers into the property and then
     * starts the background save.
     */
    private void initTopToolbarView() {
        ImageView backBtn = (ImageView)findViewById(R.id.edit_title_back);
        TextView saveBtn = (TextView)findViewById(R.id.edit_title_save);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackDialog();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "done");
                mFirebaseAnalytics.logEvent("done", null);
                Log.i(TAG, "update the list");
                // The frame is invalidated and laid out again before its children are scanned for
                // stickers.
                FrameLayout rootView = (FrameLayout) findViewById(R.id.edit_frame_image);
                rootView.invalidate();
                rootView.requestLayout();
                ArrayList<StickerEditText> updatedStickerList = new ArrayList<>();
                // Only direct children of the edit frame are checked, so the list holds exactly
                // the StickerEditText views present at save time, in child order.
                for( int index = 0; index < rootView.getChildCount(); index++) {
                    View nextChild = rootView.getChildAt(index);
                    if (nextChild instanceof StickerEditText) {
                        updatedStickerList.add( (StickerEditText)nextChild);
                    }
                }
                mImageProperty.setResizeEditTextList(updatedStickerList);
                new BitmapSaveTask().execute();
            }
        });
    }

    /**
     * Shows a spinner, renders the merged image on a worker thread, then writes it to a file and
     * opens ShareActivity with the saved path.
     */
    private class BitmapSaveTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return generateBitmap();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            hideProgressDialog();
            //change the activity to share activity
            Intent intent = new Intent(EditActivity.this, ShareActivity.class);
            // An empty path means nothing was written. The activity then stays on screen with the
            // spinner already hidden, and the bitmap is recycled only after a successful write.
            String imagePath = FileUtils.saveShareBitmap(bitmap);
            if( !imagePath.isEmpty()) {
                ImageLibUtils.recycle(bitmap);
                intent.putExtra("share", imagePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * All five toolbar entries share one listener from setToolbarListener, which branches on the
     * clicked view's id.
     */
    private void setupEditToolbar() {
        mTitlebar = (RelativeLayout) findViewById(R.id.edit_title_bar);
        mEditToolbar = (LinearLayout) findViewById(R.id.edit_toolbar);
        mHoriScrollView = (HorizontalScrollView) findViewById(R.id.edit_scrollbar);
        RelativeLayout styleLayout = (RelativeLayout) findViewById(R.id.edit_toolbar_style);
        setToolbarListener(styleLayout);
        RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.edit_toolbar_bg);
        setToolbarListener(bgLayout);
        RelativeLayout filterLayout = (RelativeLayout) findViewById(R.id.edit_toolbar_filter);
        setToolbarListener(filterLayout);
        RelativeLayout cropLayout = (RelativeLayout) findViewById(R.id.edit_toolbar_crop);
        setToolbarListener(cropLayout);
        RelativeLayout textLayout = (RelativeLayout)findViewById(R.id.edit_toolbar_text);
        setToolbarListener(textLayout);
    }

    /**
     * The output is square at screen width but capped at 1024 pixels. A 720-pixel-wide screen
     * renders 720x720; a 1080-pixel screen renders 1024x1024. ImageMerge.init is called on either
     * path before rendering.
     */
    public Bitmap generateBitmap() {
        int width = ScreenInfo.getScreenWidth(mContext);
        Bitmap bitmap;
        if( width > 960) {
            ImageMerge.init(mContext);
            bitmap = ImageMerge.generateResultBitmap( mImageProperty, 1024, 1024);
        }else {
            ImageMerge.init(mContext);
            bitmap = ImageMerge.generateResultBitmap(mImageProperty, width, width);
        }
        return bitmap;
    }

    /**
     * Each tap hides the scroll toolbar and title bar while a panel is open; onClickToolbar shows
     * them again. Panels replace one another in edit_effect_frame, so at most one is attached, and
     * each receives the current property under ACTIVITY_FRAGMENT_DATA.
     */
    private void setToolbarListener(RelativeLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHoriScrollView.setVisibility(View.GONE);
                mTitlebar.setVisibility(View.GONE);
                if( v.getId() == R.id.edit_toolbar_style) {
                    MobclickAgent.onEvent(mContext, "style");
                    mFirebaseAnalytics.logEvent("style", null);
                    Log.i(TAG, "add style fragment");
                    Bundle data = new Bundle();
                    data.putParcelable(ACTIVITY_FRAGMENT_DATA, mImageProperty);
                    StyleFragment style = StyleFragment.newInstance(data);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
                    transaction.replace(R.id.edit_effect_frame, style);
                    transaction.commit();
                }else if( v.getId() == R.id.edit_toolbar_bg) {
                    MobclickAgent.onEvent(mContext, "background");
                    mFirebaseAnalytics.logEvent("background", null);
                    Bundle data = new Bundle();
                    data.putParcelable(ACTIVITY_FRAGMENT_DATA, mImageProperty);
                    FrameFragment frame = FrameFragment.newInstance(data);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
                    transaction.replace(R.id.edit_effect_frame, frame);
                    transaction.commit();
                }else if(v.getId() == R.id.edit_toolbar_filter) {
                    MobclickAgent.onEvent(mContext, "filter");
                    mFirebaseAnalytics.logEvent("filter", null);
                    Bundle data = new Bundle();
                    data.putParcelable(ACTIVITY_FRAGMENT_DATA, mImageProperty);
                    ImageFilterFragment filter = ImageFilterFragment.newInstance(data);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
                    transaction.replace(R.id.edit_effect_frame, filter);
                    transaction.commit();
                }else if( v.getId() == R.id.edit_toolbar_crop) {
                    // Crop leaves for another activity instead of opening a panel, so the bars
                    // hidden above are shown again at once.
                    mHoriScrollView.setVisibility(View.VISIBLE);
                    mTitlebar.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(mContext, "crop");
                    mFirebaseAnalytics.logEvent("crop", null);
                    setupUpdatedCropActivity();
                }else if( v.getId() == R.id.edit_toolbar_text) {
                    MobclickAgent.onEvent(mContext, "text");
                    mFirebaseAnalytics.logEvent("text", null);
                    Bundle data = new Bundle();
                    data.putInt("data_from", 0);
                    data.putParcelable(ACTIVITY_FRAGMENT_DATA, mImageProperty);
                    TextFragment textFragment = TextFragment.newInstance(data);
                    FragmentTransaction transaction = manager.beginTransaction();
                    // The text panel uses the standard open transition rather than the fade
                    // animations the other panels use.
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.edit_effect_frame, textFragment);
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Only the result code is checked, so any result carrying CropActivity.CROP_RESULT_CODE is
     * handled whatever the request code. The two paths come from the "crop_result" bundle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( resultCode == CropActivity.CROP_RESULT_CODE) {
            Bundle bundle = data.getBundleExtra("crop_result");
            String originalCropPath = bundle.getString("crop_image_result");
            String cropFilterPath = bundle.getString("crop_filter_image_result");
            setCropResult(originalCropPath, cropFilterPath);
        }
    }

    /**
     * Decodes the cropped original and its filtered version, and shows the filtered one.
     * mOriginalImage is replaced before the style step because the style callbacks put
     * mOriginalImage back into the view. The property ends with source = cropped original, filter
     * = filtered crop, crop = true.
     */
    private void setCropResult(String originalPath, String cropFilterPath) {
        Bitmap outputFilterBitmap = BitmapUtils.getCompressedPic(mContext, cropFilterPath);
        Bitmap outputOriginalBitmap = BitmapUtils.getCompressedPic(mContext, originalPath);
        mImageProperty.setFilterBitmap(outputOriginalBitmap);
        mOriginalImage = outputOriginalBitmap;
        mEditImageView.setImageBitmap(outputFilterBitmap);
        initBackgroundPropertyValue(outputFilterBitmap);
        updateCropImageProperty(outputOriginalBitmap, outputFilterBitmap, true /*isCrop*/);
    }

    /**
     * The crop flag stored here goes back to CropActivity as "is_crop" on the next crop.
     */
    private void updateCropImageProperty(Bitmap sourceBitmap, Bitmap filterBitmap, boolean isCrop) {
        mImageProperty.setSourceBitmap(sourceBitmap);
        mImageProperty.setFilterBitmap(filterBitmap);
        mImageProperty.setCrop(isCrop);
    }

    /**
     * Re-applies the background chosen in the frame panel over the one a style just set. COLOR
     * uses the value directly, GRADIENT looks up a gradient by the value as an index, and BLUR
     * renders a blurred copy of filterBitmap asynchronously, applied when ready. Without a
     * property or background setting, the style background stays.
     */
    public void restoreBackground(Bitmap filterBitmap) {
        if (mImageProperty != null) {
            ImageBackgroundProperty backgroundProperty = mImageProperty.getImageBackgroundProperty();
            if (backgroundProperty != null) {
                if (backgroundProperty.getBackgroundType() == ImageBackgroundProperty.BackgroundType.COLOR) {
                    int backgroundColor = backgroundProperty.getBackgroundValue();
                    mEditFrame.setBackgroundColor(backgroundColor);
                } else if (backgroundProperty.getBackgroundType() == ImageBackgroundProperty.BackgroundType.GRADIENT) {
                    BitmapFramed.setBackground(mEditFrame, BitmapFramed.searchGradientByIndex(mContext, backgroundProperty.getBackgroundValue()));
                }else if( backgroundProperty.getBackgroundType() == ImageBackgroundProperty.BackgroundType.BLUR) {
                    int blurValue = backgroundProperty.getBackgroundValue();
                    new BitmapBackgroundTask(mContext, filterBitmap, blurValue, new OnBlurCallback() {
                        @Override
                        public void onBlur(Bitmap bitmap) {
                            // setBackground exists from Jelly Bean on; older releases use
                            // setBackgroundDrawable.
                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mEditFrame.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
                            }else
                                mEditFrame.setBackgroundDrawable( new BitmapDrawable(mContext.getResources(), bitmap));
                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    }).execute();
                }
            }
        }
    }

    /**
     * Runs the property's current style again on the cropped, filtered bitmap. The drawable,
     * colour and float callbacks then call restoreBackground so the saved background choice wins;
     * the frame callback only rebuilds the framed view.
     */
    private void initBackgroundPropertyValue(final Bitmap filterBitmap) {
        int style = mImageProperty.getStyle();
        BitmapFilter.setImageStyle(mContext, filterBitmap, style, new OnFrameStyleCallback() {
            @Override
            public void onBackgroundDrawable(Bitmap bitmap) {
                // Places mOriginalImage, which setCropResult has just set to the cropped original,
                // in the image view.
                BitmapStyle.resetBitmapInImageView(mEditImageView, mOriginalImage);
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mEditFrame.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
                }else
                    mEditFrame.setBackgroundDrawable( new BitmapDrawable(mContext.getResources(), bitmap));
                restoreBackground(filterBitmap);
            }

            @Override
            public void onBackgroundColor(int color) {
                BitmapStyle.resetBitmapInImageView(mEditImageView, mOriginalImage);
                mEditFrame.setBackgroundColor(color);
                restoreBackground(filterBitmap);
            }

            @Override
            public void onFloat(Bitmap bitmap, Bitmap bgBitmap) {
                mEditImageView.setImageBitmap(bitmap);
                BitmapStyle.setBitmapFloatInImageView(mEditImageView, bitmap);
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mEditFrame.setBackground(new BitmapDrawable(mContext.getResources(), bgBitmap));
                }else
                    mEditFrame.setBackgroundDrawable( new BitmapDrawable(mContext.getResources(), bgBitmap));
                restoreBackground(filterBitmap);
            }

            @Override
            public void onFrame(Bitmap resizeBitmap, Bitmap frontBitmap,Bitmap bgBitmap, float[] position) {
                setFrameStyle(resizeBitmap, frontBitmap, position);
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Hands CropActivity the original path, the current filter type and the crop flag in a
     * "crop_edit" bundle. The result returns through onActivityResult.
     */
    private void setupUpdatedCropActivity() {
        int filterType = mImageProperty.getFilter();
        Intent intent = new Intent(this, CropActivity.class);
        Bundle bundle = new Bundle();
        String imagePath = mOriginalImagePath;
        boolean isCrop = mImageProperty.isCrop();
        bundle.putString("edit_image_path", imagePath);
        bundle.putInt("edit_filter_type", filterType);
        bundle.putBoolean("is_crop", isCrop);
        intent.putExtra("crop_edit", bundle);
        startActivityForResult(intent, 101);
    }

    /**
     * Builds the square edit canvas at screen width, centred in its parent, with a full-size image
     * view inside. The view uses the MATRIX scale type so that style helpers can position the
     * bitmap through its image matrix.
     */
    private void initImageEditView() {
        mEditFrame = (FrameLayout) findViewById(R.id.edit_frame_image);

        int screenWidth = ScreenInfo.getScreenWidth(mContext);

        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        editParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL);
        editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mEditFrame.setLayoutParams(editParams);

        mEditImageView = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mEditImageView.setLayoutParams(imageParams);
        // The id lets other code find this view with findViewById, since it is created here and
        // not inflated.
        mEditImageView.setId(R.id.adjust_img);
        mEditImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mEditFrame.addView(mEditImageView);
        // White is the starting background until a style or background choice replaces it.
        mEditFrame.setBackgroundColor(Color.WHITE);
        mEditImageView.setVisibility(View.VISIBLE);
        mEditImageView.setOnTouchListener(new OnImageTouchListener());
    }

    /**
     * On every ACTION_DOWN anywhere in the window, it refreshes the property's sticker list from
     * the edit frame. Then it hides the controls of each sticker that the touch missed and that is
     * not being edited. The event is always passed on to super afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if( event.getAction() == MotionEvent.ACTION_DOWN) {
            FrameLayout rootView = (FrameLayout) findViewById(R.id.edit_frame_image);
            rootView.invalidate();
            rootView.requestLayout();
            ArrayList<StickerEditText> updatedStickerList = new ArrayList<>();
            for( int index = 0; index < rootView.getChildCount(); index++) {
                View nextChild = rootView.getChildAt(index);
                if (nextChild instanceof StickerEditText) {
                    updatedStickerList.add( (StickerEditText)nextChild);
                }
            }
            mImageProperty.setResizeEditTextList(updatedStickerList);
            ArrayList< StickerEditText> stickerList = mImageProperty.getResizeEditTextList();
            if( stickerList != null && stickerList.size() != 0) {
                int size = stickerList.size();
                for( int i = 0; i < size; i++) {
                    Rect rec = new Rect();
                    StickerEditText editText = stickerList.get(i);
                    editText.getGlobalVisibleRect(rec);
                    // Raw screen coordinates are tested against each sticker's global visible
                    // rect. For example, with a sticker at (100,200)-(300,260), a touch at
                    // (150,400) hides its controls, while one at (150,230) keeps them.
                    if( !rec.contains((int)event.getRawX(), (int)event.getRawY()) && !editText.isEditing()) {
                        editText.setControlsVisibility(false);
                        editText.setEditing(false);
                        editText.setEditMode(false);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "on new intent");
        if( mImageProperty != null) {
            // The previous image's bitmaps are recycled before a fresh property and a full re-init
            // replace them. The views showing them (image, frame overlay, stickers) go too; init
            // adds a new image view.
            ImageLibUtils.recycle(mImageProperty.getSourceBitmap());
            ImageLibUtils.recycle(mImageProperty.getFilterBitmap());
        }
        mEditFrame.removeAllViews();
        // A fresh property means no style, filter, crop or sticker state from the previous image
        // carries over.
        mImageProperty = new ImageProperty();
        // The new intent is passed explicitly, because getIntent would still return the one the
        // activity was first started with.
        init(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity, and the analytics agent gets the
        // matching session calls.
        if( mAdView != null)
            mAdView.resume();
        Log.i(TAG, "onResume");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        if( mAdView != null)
            mAdView.pause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if( mAdView != null)
            mAdView.destroy();

        // A dialog still showing when the activity is destroyed leaks its window, so the save and
        // the load dialogs are cancelled first.
        if ( mSaveProgressDialog != null && mSaveProgressDialog.isShowing())
            mSaveProgressDialog.cancel();
        if ( mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate as the starting property before the image is loaded again.
        outState.putParcelable(ACTIVITY_PROPERTY_DATA, mImageProperty);
        Log.i(TAG, "save the state");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "restore the state");
    }


    /**
     * With edits pending, it asks first; confirming opens MainActivity, and cancelling only logs
     * the event. Without edits it opens MainActivity at once. This activity is not finished on
     * either path.
     */
    private void goBackDialog() {
        if( isEdit == true) {
            Dialog alertDialog = new AlertDialog.Builder(this).
                    setTitle(mContext.getString(R.string.edit_dialog_title)).
                    setMessage(mContext.getString(R.string.edit_dialog_msg)).
                    setPositiveButton(mContext.getString(R.string.edit_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(EditActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            MobclickAgent.onEvent(mContext, "back");
                            mFirebaseAnalytics.logEvent("back", null);
                        }
                    }).
                    setNegativeButton(mContext.getString(R.string.edit_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MobclickAgent.onEvent(mContext, "back_cancel");
                            mFirebaseAnalytics.logEvent("back_cancel", null);
                        }
                    }).
                    create();
            alertDialog.show();
        }else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            MobclickAgent.onEvent(mContext, "back");
            mFirebaseAnalytics.logEvent("back", null);
        }
    }

    /**
     * Called by the panels when one of their confirm or cancel buttons is pressed. The bars are
     * shown again, and a non-null property replaces the shared one, so passing null keeps the
     * current state. For example, the filter confirm id matches toolbarRes[4] and sets isEdit; the
     * style confirm and cancel ids leave it unchanged.
     */
    @Override
    public void onClickToolbar(int res, ImageProperty property) {
        mHoriScrollView.setVisibility(View.VISIBLE);
        mTitlebar.setVisibility(View.VISIBLE);
        if( property != null)
            mImageProperty = property;
        if( res == toolbarRes[0]) {
            mHoriScrollView.setVisibility(View.VISIBLE);
        }else if( res == toolbarRes[1]) {
            mHoriScrollView.setVisibility(View.VISIBLE);
        }else if( res == toolbarRes[2])
            isEdit = true;
        else if( res == toolbarRes[3])
            return;
        else if( res == toolbarRes[4])
            isEdit = true;
        else if( res == toolbarRes[5])
            return;
        else if( res == toolbarRes[6])
            isEdit = true;
        else if( res == toolbarRes[7]) {

        }
    }

    private void showProgressDialog() {
        // Themed spinner with no message; hideProgressDialog clears the field so that onDestroy
        // skips it.
        mSaveProgressDialog = new ProgressDialog(this, R.style.DialogTheme);
        mSaveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mSaveProgressDialog.show();
    }

    private void hideProgressDialog() {
        if( mSaveProgressDialog != null) {
            mSaveProgressDialog.dismiss();
            mSaveProgressDialog = null;
        }
    }

    /**
     * The filter bitmap starts out as the same bitmap as the source, until a filter or crop
     * replaces it.
     */
    private void initialImageProperty(ImageProperty property, Bitmap sourceBitmap, int style, Matrix defaultMatrix, String imagePath) {
        property.setSourceBitmap(sourceBitmap);
        property.setStyle(style);
        property.setImageMatrix(defaultMatrix);
        property.setImagePath(imagePath);
        //set the filter value of the bitmap source, default is sourceBitmap
        property.setFilterBitmap(sourceBitmap);
    }

    /**
     * One-shot notification that the default style step has finished, whether or not it succeeded.
     */
    private interface OnDefaultStyle{
        void onDefaultStyle();
    }

    /**
     * Applies the stored default style to mOriginalImage, then notifies the caller once the image
     * and background are in place. onFailure notifies too, so the load dialog closes and the
     * property is set even when the style cannot be applied.
     */
    private void setDefaultStyle( OnDefaultStyle defaultStyle) {
        // Runs StyleTask with the saved preference on mOriginalImage. Each callback arranges the
        // image view and frame background for its kind of style before notifying.
        int style = mDefaultStyle;
        new StyleTask(mContext, mOriginalImage, style, new OnFrameStyleCallback() {
            @Override
            public void onBackgroundDrawable(Bitmap bitmap) {
                // A fresh, unattached StyleFragment is created only to call its bitmap positioning
                // helpers.
                StyleFragment styleFragment = new StyleFragment();
                styleFragment.resetBitmapInImageView(mEditImageView, mOriginalImage);
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mEditFrame.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
                }else
                    mEditFrame.setBackgroundDrawable( new BitmapDrawable(mContext.getResources(), bitmap));
                defaultStyle.onDefaultStyle();
            }

            @Override
            public void onBackgroundColor(int color) {
                StyleFragment styleFragment = new StyleFragment();
                styleFragment.resetBitmapInImageView(mEditImageView, mOriginalImage);
                mEditFrame.setBackgroundColor(color);
                defaultStyle.onDefaultStyle();
            }

            @Override
            public void onFloat(Bitmap bitmap, Bitmap bgBitmap) {
                // The float style replaces the displayed bitmap and then lays it out floating over
                // the separate background bitmap.
                mEditImageView.setImageBitmap(bitmap);
                StyleFragment styleFragment = new StyleFragment();
                styleFragment.setBitmapFloatInImageView(mEditImageView, bitmap);
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mEditFrame.setBackground(new BitmapDrawable(mContext.getResources(), bgBitmap));
                }else
                    mEditFrame.setBackgroundDrawable( new BitmapDrawable(mContext.getResources(), bgBitmap));
                defaultStyle.onDefaultStyle();
            }

            @Override
            public void onFrame(Bitmap resizeBitmap, Bitmap frontBitmap, Bitmap bgBitmap, float[] position) {
                setFrameStyle(resizeBitmap, frontBitmap, position);
                defaultStyle.onDefaultStyle();
            }

            @Override
            public void onFailure(Throwable t) {
                defaultStyle.onDefaultStyle();
            }
        }).execute();
    }

    /**
     * Shows the resized bitmap, makes the image view fill the frame again, and positions the
     * bitmap using the given position values. It then adds or shows the frame overlay drawn on
     * top.
     */
    public void setFrameStyle( Bitmap bitmap, Bitmap frontbitmap, float[] position) {
        mEditImageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mEditImageView.setLayoutParams(layoutParams);
        StyleFragment styleFragment = new StyleFragment();
        styleFragment.resetBitmapOutImageView(mEditImageView, bitmap, position);
        createFrameView(frontbitmap);
    }

    /**
     * Reuses the overlay found by edit_frame_style. It is created and added once, after the image
     * view, so it draws above it. An invisible overlay gets the new bitmap and is shown; a visible
     * one keeps its current bitmap.
     */
    private void createFrameView(Bitmap frontBitmap) {
        ImageView frameView = (ImageView)findViewById(R.id.edit_frame_style);
        if( frameView == null) {
            frameView = new ImageView(mContext);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            frameView.setLayoutParams(imageParams);
            frameView.setImageBitmap(frontBitmap);
            frameView.setId(R.id.edit_frame_style);
            // FIT_CENTER keeps the frame bitmap's aspect ratio inside the square canvas.
            frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mEditFrame.addView(frameView);
        }else if( frameView.getVisibility() == View.INVISIBLE) {
            frameView.setImageBitmap(frontBitmap);
            frameView.setVisibility(View.VISIBLE);
        }
    }

    private void setStatusBar(Activity activity, int color)
    {
        // From Lollipop on, the window draws its own system bar background and translucent status
        // is cleared; earlier releases change nothing here.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void loadImageForDisplay(String imgPath) {

    }

    public interface LoadCompleteCallback{
        void callback(Bitmap bitmap);
    }

    ProgressDialog mProgressDialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back triggers the confirmation while edits exist, and is consumed so that the activity
        // stays under the dialog. Other keys get the default handling.
        if( keyCode == KeyEvent.KEYCODE_BACK
                && isEdit) {
            goBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //saving method with the bitmap
    private File saveBitmapLocalOutput() {
        String localPath ="output";
        String filePath = Directories.getExternalRootDir()+ "/" + localPath +".jpg";
        return new File(filePath);
    }
}
