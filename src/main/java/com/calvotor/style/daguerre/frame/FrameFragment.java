/*
 * Panel for choosing the background drawn behind the edited photo: a blur of the photo, a solid
 * color, a gradient, or the drawable a style supplies. onCreateView reads the ImageProperty passed
 * under "bitmap" and loads the last blur level from SharedPreferences; the property's stored
 * background type then decides which of the four is* flags is on. onViewCreated wires the buttons
 * and clicks the one for that type. Picking a blur level, color or gradient repaints the
 * activity's background frame and records the choice in the mSelected* fields; a blur is painted
 * when its background task returns. Confirm writes the choice and the image view's current matrix
 * into the ImageProperty, while cancel repaints the background read at open and puts back the
 * saved matrix; both hide the panel and hand the property to the host through
 * OnToolbarSelectedListener.
 */
package com.calvotor.style.daguerre.frame;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.callback.OnToolbarSelectedListener;
import com.calvotor.style.daguerre.filter.BitmapFilter;
import com.calvotor.style.daguerre.property.ImageBackgroundProperty;
import com.calvotor.style.daguerre.property.ImageProperty;
import com.calvotor.style.daguerre.style.BitmapStyle;
import com.calvotor.style.daguerre.style.OnFrameStyleCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FrameFragment extends Fragment {

    /**
     * Log tag, used only when a confirmed background is of type BLUR.
     */
    private static String TAG = FrameFragment.class.getSimpleName();

    /**
     * Host activity, cast in onAttach; both toolbar buttons report through it, so it must be set
     * before either is clicked.
     */
    OnToolbarSelectedListener mToolbarCallback;

    private LinearLayout mColorlayout, mGradientLayout;//show total color and gradient color
    /**
     * Both hold the property's filter bitmap: blur tasks read mSourceBitmap, and cancel writes
     * both back into the property.
     */
    private Bitmap mSourceBitmap, mResultBitmap;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Activity mCurrentActivity;
    private ImageView mOriginalImageView;//the original image view
    private FrameLayout mBackgroundFrame;//image background, blur, etc
    private RelativeLayout mSeekbarLayout;
    /**
     * setBlurStatus, setColorStatus and setGradientStatus keep this one-true rule; isDrawable is
     * set only from the stored property, never by a button.
     */
    private boolean isDrawable = false;//blur,color,drawble, gradient color, only one can be true at the same time
    private boolean isBlur = false;//set background to blur image, and this control default show item
    private boolean isColor = false;//set background to different color
    private boolean isGradient = false;//background is gradient style
    /**
     * mSelectedBlur's starting 1 is replaced in onCreateView by the saved preference, and again by
     * the stored value when the background type is BLUR.
     */
    private int mDefaultBlur = 0, mSelectedBlur = 1;//blur value for image background
    /**
     * mSelectedColor holds a resolved ARGB value, not a resource id, and is what a confirm stores
     * for COLOR.
     */
    private int mDefaultColor = -1, mSelectedColor = 0;//color for image background
    private int mDefaultDrawable = -1;
    /**
     * mSelectedGradient is an index into FrameColor.gradientColor, passed to
     * BitmapFramed.searchGradientByIndex to paint the frame.
     */
    private int mDefaultGradient = -1, mSelectedGradient = 0;//index for gradient color.
    private ImageBackgroundProperty mImageBackgroundProperty;//image background property for restore data
    /**
     * Background as it stood when the panel opened; cancel hands it back to the property.
     */
    private ImageBackgroundProperty mDefaultBackgroundProperty;
    private ImageProperty mProperty; //record the property for image
    /**
     * Image matrix read at open; cancel puts it back into the property instead of the image view's
     * current one.
     */
    private Matrix savedMatrix;
    /**
     * Seekbar maximum, so blur levels picked on the bar run from 0 to 50.
     */
    private static final int MAX_BLUR = 50;
    private SeekBar mBlurSeekbar;//adjust blur value
    /**
     * Toolbar button currently drawn as pressed; it stays null until the first button click.
     */
    private ImageView pressedView;
    private HorizontalScrollView mColorScrollView; //scroll color

    /**
     * Without these flags, each repeat click on color or gradient would append another full row of
     * items.
     */
    private boolean isFirstAddColor = true, isFirstAddGradient = true; //item views are added on first show only

    private FirebaseAnalytics mFirebaseAnalytics;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mFrameLayout = inflater.inflate(
                R.layout.frame_fragment, container, false);

        mColorlayout = (LinearLayout) mFrameLayout.findViewById(R.id.frame_scroll_bar);
        mGradientLayout = (LinearLayout) mFrameLayout.findViewById(R.id.frame_gradient_scroll_bar);

        // mContext must be set before readBlurValue, which reads SharedPreferences through it.
        mContext = getActivity();
        mLayoutInflater = LayoutInflater.from(mContext);

        mCurrentActivity = getActivity();

        // Runs before setupBackgroundProperty, so a stored BLUR background overrides the saved
        // level while other types keep it.
        readBlurValue();

        //image view
        mOriginalImageView = (ImageView) mCurrentActivity.findViewById(R.id.adjust_img);

        //background frame
        mBackgroundFrame = (FrameLayout) getActivity().findViewById(R.id.edit_frame_image);

        // Requires arguments holding an ImageProperty parcelable under "bitmap"; without one,
        // mProperty is null and the next line throws.
        mProperty = getArguments().getParcelable("bitmap");

        mSourceBitmap = mProperty.getFilterBitmap();
        // Both start as the same bitmap, and neither field is reassigned later in this class.
        mResultBitmap = mSourceBitmap;

        //background property
        setupBackgroundProperty();

        savedMatrix =  mProperty.getImageMatrix();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        return mFrameLayout;
    }

    /**
     * add param to fragment
     */
    public static FrameFragment newInstance(Bundle args) {
        // Callers must put the ImageProperty under "bitmap" in args, because onCreateView reads it
        // from there.
        FrameFragment fragment = new FrameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setup the background property for image, it include
     * blur value.
     * color gradient value
     * color value.
     */

    private void setupBackgroundProperty() {
        //get background property
        mImageBackgroundProperty = mProperty.getImageBackgroundProperty();
        // Turns on the flag for the stored type and copies its value into the default field and,
        // except for DRAWABLE, the selected field; a null type would make the switch throw
        // NullPointerException.
        switch (mImageBackgroundProperty.getBackgroundType()) {
            case DRAWABLE:
                isDrawable = true;
                mDefaultDrawable = mImageBackgroundProperty.getBackgroundValue();
                break;
            case BLUR:
                isBlur = true;
                mDefaultBlur = mImageBackgroundProperty.getBackgroundValue();
                mSelectedBlur = mDefaultBlur;
                break;
            case COLOR:
                isColor = true;
                mDefaultColor = mImageBackgroundProperty.getBackgroundValue();
                mSelectedColor = mDefaultColor;
                break;
            case GRADIENT:
                isGradient = true;
                mDefaultGradient = mImageBackgroundProperty.getBackgroundValue();
                mSelectedGradient = mDefaultGradient;
                break;
        }

        // Assigns the reference, not a copy, so both fields name one object and a write through
        // either is seen through the other.
        mDefaultBackgroundProperty = mImageBackgroundProperty;
    }

    /**
     * update the property of latest background status, this image property will
     * be used for the image background settings.
     */
    private void updateBackgroundProperty() {
        // Checks blur, then color, then gradient; with only isDrawable or no flag set, the
        // property keeps its current type and value.
        if (isBlur) {
            mImageBackgroundProperty.setBackgroundType(ImageBackgroundProperty.BackgroundType.BLUR);
            mImageBackgroundProperty.setBackgroundValue(mSelectedBlur);
        }else if (isColor) {
            mImageBackgroundProperty.setBackgroundType(ImageBackgroundProperty.BackgroundType.COLOR);
            mImageBackgroundProperty.setBackgroundValue(mSelectedColor);
        }
        else if (isGradient) {
            mImageBackgroundProperty.setBackgroundType(ImageBackgroundProperty.BackgroundType.GRADIENT);
            mImageBackgroundProperty.setBackgroundValue(mSelectedGradient);
        }
    }

    /**
     * set blur status for background frame
     */
    private void setBlurStatus() {
        // Clearing the other three flags keeps the one-true rule that confirm relies on to save a
        // single type.
        isBlur = true;
        isColor = false;
        isDrawable = false;
        isGradient = false;
    }

    /**
     * set color status for background frame
     */
    private void setColorStatus() {
        // Same rule as setBlurStatus, with color as the single true flag.
        isBlur = false;
        isColor = true;
        isDrawable = false;
        isGradient = false;
    }

    private void setGradientStatus() {
        isBlur = false;
        isColor = false;
        isDrawable = false;
        isGradient = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Wiring happens here rather than in onCreateView because the helpers look up views
        // through getView(), which is set only after onCreateView returns.
        super.onViewCreated(view, savedInstanceState);

        //setup toolbar
        setupToolbar();

        //setup blur seekbar
        setupBlurSeekbar(isBlur);
    }

    /**
     * if the last image has background status, this restore
     * operation will restore the latest status.
     */
    private void restoreBackground() {
        // Branches on the type read at open but takes each value from mImageBackgroundProperty;
        // these agree because both fields are one object. DRAWABLE repaints through the style
        // callbacks, BLUR through a new blur task, COLOR directly and GRADIENT by index lookup.
        switch (mDefaultBackgroundProperty.getBackgroundType()) {
            case DRAWABLE:
                isDrawable = true;
                mDefaultDrawable = mImageBackgroundProperty.getBackgroundValue();
                setDrawableBackground();
                break;
            case BLUR:
                isBlur = true;
                mDefaultBlur = mImageBackgroundProperty.getBackgroundValue();
                mSelectedBlur = mDefaultBlur;
                processImageBlur();
                break;
            case COLOR:
                isColor = true;
                mDefaultColor = mImageBackgroundProperty.getBackgroundValue();
                mSelectedColor = mDefaultColor;
                mBackgroundFrame.setBackgroundColor(mDefaultColor);
                break;
            case GRADIENT:
                isGradient = true;
                mDefaultGradient = mImageBackgroundProperty.getBackgroundValue();
                mSelectedGradient = mDefaultGradient;
                setBackground(mBackgroundFrame, BitmapFramed.searchGradientByIndex(mContext, mDefaultGradient));
                break;
        }
    }

    /**
     * set the background of image from drawable.
     */
    private void setDrawableBackground() {
        // The style's own background comes as a drawable, a color or a float background; onFrame
        // is left empty.
        BitmapFilter.setImageStyle(mContext, mSourceBitmap, mProperty.getStyle(), new OnFrameStyleCallback() {
            @Override
            public void onFrame(Bitmap photoBitmap, Bitmap frameBitmap, Bitmap overlayBitmap, float[] framePosition) {

            }

            @Override
            public void onBackgroundColor(int color) {
                mBackgroundFrame.setBackgroundColor(color);
            }

            @Override
            public void onBackgroundDrawable(Bitmap drawable) {
                // Puts the source bitmap back in the image view before the style's drawable
                // becomes the frame background.
                BitmapStyle.resetBitmapInImageView(mOriginalImageView, mSourceBitmap);
                // setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    mBackgroundFrame.setBackground(new BitmapDrawable(mContext.getResources(), drawable));
                }
                else{
                    mBackgroundFrame.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), drawable));
                }
            }

            @Override
            public void onFloat(Bitmap floatBitmap, Bitmap background) {
                // The second bitmap is the float style's background.
                setBackground(mBackgroundFrame, new BitmapDrawable(mContext.getResources(), background));
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * update the latest image property, include image matrix and background property
     */
    private void updateImageProperty(ImageProperty property, Matrix imageMatrix, ImageBackgroundProperty backgroundProperty) {
        // Writes into the caller's property object in place; confirm and cancel both pass
        // mProperty and then hand it to the host.
        property.setImageMatrix(imageMatrix);
        property.setImageBackgroundProperty(backgroundProperty);
    }

    /**
     * update the latest background status, it will be
     * used for image
     * property setting operation.
     */
    private ImageBackgroundProperty updateBackgroundProperty(ImageBackgroundProperty property,
                                                             boolean blur, int blurValue,
                                                             boolean color, int colorValue,
                                                             boolean drawable, int drawableValue,
                                                             boolean bitmap, int bitmapValue) {
        // The first true flag wins, in the order blur, color, drawable, bitmap (stored as
        // GRADIENT); for example blur=false, color=true, drawable=true gives COLOR with
        // colorValue. With all four false the property is left as it was, and the same object is
        // returned.
        if (blur) {
            property.setBackgroundType(ImageBackgroundProperty.BackgroundType.BLUR);
            property.setBackgroundValue(blurValue);
        }else if (color) {
            property.setBackgroundType(ImageBackgroundProperty.BackgroundType.COLOR);
            property.setBackgroundValue(colorValue);
        }else if (drawable) {
            property.setBackgroundType(ImageBackgroundProperty.BackgroundType.DRAWABLE);
            property.setBackgroundValue(drawableValue);
        }else if (bitmap) {
            property.setBackgroundType(ImageBackgroundProperty.BackgroundType.GRADIENT);
            property.setBackgroundValue(bitmapValue);
        }

        return property;
    }


    private void updateLatestBackgroundProperty() {
        // DRAWABLE has no picker in this panel, so its value is the one read at open.
        updateBackgroundProperty(mImageBackgroundProperty, isBlur, mSelectedBlur, isColor, mSelectedColor,
                isDrawable, mDefaultDrawable, isGradient, mSelectedGradient);
    }


    /**
     * setup the toolbar, include the following item:
     * 1. cancel button
     * 2. confirm button
     */

    private void setupToolbar() {

        ImageView confirmView = (ImageView) getView().findViewById(R.id.frame_confrim_btn);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each confirm sends the "bg" event with confirm=yes to both MobclickAgent and
                // Firebase; a blur choice adds a second event with confirm=blur.
                HashMap<String, String> resutl = new HashMap<>();
                resutl.put("confirm", "yes");
                MobclickAgent.onEvent(mContext, "bg", resutl);
                Bundle bundle = new Bundle();
                bundle.putString("confirm", "yes");
                mFirebaseAnalytics.logEvent("bg", bundle);
                if (isBlur) {
                    HashMap<String, String> result_blur = new HashMap<>();
                    result_blur.put("confirm", "blur");
                    MobclickAgent.onEvent(mContext, "bg", result_blur);
                    Bundle bundle_2 = new Bundle();
                    bundle_2.putString("confirm", "blur");
                    mFirebaseAnalytics.logEvent("bg", bundle_2);
                }

                getView().setVisibility(View.GONE);

                // The property gets the image view's matrix at confirm time, not savedMatrix.
                Matrix matrix = mOriginalImageView.getImageMatrix();
                // Must run before updateImageProperty so the property receives the background just
                // chosen.
                updateLatestBackgroundProperty();
                updateImageProperty(mProperty, matrix, mImageBackgroundProperty);

                if (mImageBackgroundProperty.getBackgroundType() == ImageBackgroundProperty.BackgroundType.BLUR) {
                    Log.i(TAG, "not save the data");
                }
                //return back the style data including matrix
                mToolbarCallback.onClickToolbar(v.getId(), mProperty);

            }
        });


        ImageView cancelView = (ImageView) getView().findViewById(R.id.frame_cancel_btn);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> resutl = new HashMap<>();
                resutl.put("confirm", "no");
                MobclickAgent.onEvent(mContext, "bg", resutl);

                Bundle bundle = new Bundle();
                bundle.putString("confirm", "no");
                mFirebaseAnalytics.logEvent("bg", bundle);


                getView().setVisibility(View.GONE);
                // Repaints the frame with the background read at open, replacing any color,
                // gradient or blur previewed in this session.
                restoreBackground();

                // mSelectedColor is the last color tapped in this session; if none was tapped, it
                // is the stored color when the panel opened as COLOR and 0 otherwise.
                mProperty.setBackroundColor(mSelectedColor);
                mProperty.setResultBitmap(mResultBitmap);
                mProperty.setFilterBitmap(mSourceBitmap);

                // Puts back the matrix and background object captured at open.
                updateImageProperty(mProperty, savedMatrix, mDefaultBackgroundProperty);

                mToolbarCallback.onClickToolbar(v.getId(), mProperty);
            }
        });
    }

    /**
     * setup the blur seekbar includes the click listener
     * and default status.
     */

    private void setupBlurSeekbar(boolean selectedBtn) {
        //blur button and color button
        final ImageView blurView = (ImageView) getView().findViewById(R.id.frame_blur_btn);
        final ImageView colorView = (ImageView) getView().findViewById(R.id.frame_color_btn);
        final ImageView gradientView = (ImageView) getView().findViewById(R.id.frame_gradient_btn);

        mSeekbarLayout = (RelativeLayout) getView().findViewById(R.id.frame_blur_toolbar);
        mColorScrollView = (HorizontalScrollView) getView().findViewById(R.id.frame_color_scrollbar);

        //blur clicker
        blurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSeekbarLayout.setVisibility(View.VISIBLE);
                mColorScrollView.setVisibility(View.GONE);
                // Showing the seekbar also applies the blur at once, because setupBlurLayout
                // switches the flags to blur and starts a blur task.
                setupBlurLayout();
                setButtonActivity(pressedView, blurView);
                pressedView = blurView;
            }
        });

        //color clicker
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the swatches; the flags and background change when a swatch is
                // tapped.
                mSeekbarLayout.setVisibility(View.GONE);
                mColorScrollView.setVisibility(View.VISIBLE);
                if(isFirstAddColor) {
                    addFrameColorView();
                    isFirstAddColor = false;
                }
                setButtonActivity(pressedView, colorView);
                pressedView = colorView;
            }
        });

        //gradient clicker
        gradientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both the seekbar and the color row; as with color, the choice changes only
                // when a gradient item is tapped.
                mSeekbarLayout.setVisibility(View.GONE);
                mColorScrollView.setVisibility(View.GONE);
                if(isFirstAddGradient) {
                    addGradientColorView(mGradientLayout);
                    isFirstAddGradient = false;
                }
                setButtonActivity(pressedView, gradientView);
                pressedView = gradientView;
            }
        });



        // Opens on the panel for the stored type, and a DRAWABLE background opens the color panel.
        // A BLUR start therefore re-runs the blur through setupBlurLayout.
        if(isBlur) {
            blurView.performClick();
        }else if(isGradient) {
            gradientView.performClick();
        }else if(isColor) {
            colorView.performClick();
        }else{
            colorView.performClick();
        }

    }

    /**
     * set the button between press and release according to the different status.
     */
    private void setButtonActivity(ImageView preView, ImageView curView) {
        setBackgroundButtonPressStatus(mContext, preView, curView);
    }

    /**
     * set background according to the press status
     */
    private void setBackgroundButtonPressStatus(Context context, ImageView preImgView,
                                                ImageView currentImgView) {

        // preImgView is null on the first click, so only the new button gets the pressed drawable;
        // after that, the previous button's background is cleared first.
        if(preImgView != null) {
            setBackground(preImgView, null);
        }
        setBackground(currentImgView, ContextCompat.getDrawable(context, R.drawable.toobar_ic_press));
    }
    /**
     * set up the blur layout, including seek bar and init blur
     */

    private void setupBlurLayout() {
        // Runs on every blur button click, finding the bar again and replacing its listener each
        // time.
        mBlurSeekbar = (SeekBar) getView().findViewById(R.id.frame_blur_seekbar);
        mBlurSeekbar.setEnabled(true);
        mBlurSeekbar.setMax(MAX_BLUR);
        setBlurSeekbarListener(mBlurSeekbar);

        // The listener is already set, so if the bar's progress differs from mSelectedBlur it
        // fires too, saving the level and starting its own blur task; setProgress also clamps the
        // value to 0..MAX_BLUR.
        mBlurSeekbar.setProgress(mSelectedBlur);
        // The blur is shown below whether or not the progress changed, so blur is the choice now.
        setBlurStatus();
        processImageBlur();
    }

    /**
     * add color background view
     */
    public void addFrameColorView() {

         // Builds one tappable swatch per FrameColor.BgColor entry; the guard in the color click
         // handler keeps this to one run, since each call appends another full set.
         int[] totalColor = FrameColor.BgColor;

        for (int i = 0; i < totalColor.length; i++){

            LinearLayout colorItemLayout = (LinearLayout) mLayoutInflater.inflate(
                    R.layout.frame_color_item, null);

            View view = mColorlayout.findViewById(R.id.frame_color);

            // Resolves the resource to an ARGB value; that value, not the id, is what a tap stores
            // in mSelectedColor.
            int color = getColor(mContext, totalColor[i]);

            colorItemLayout.setTag(i);
            colorItemLayout.setBackgroundColor(color);
            colorItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching the flags first makes a later confirm save COLOR with this value.
                    setColorStatus();
                    mSelectedColor = color;
                    mBackgroundFrame.setBackgroundColor(color);//set the whole background color
                }
            });

            mColorlayout.addView(colorItemLayout);
        }
    }

    /**
     * add the gradient color view
     */

    public void addGradientColorView(LinearLayout gradientLayout) {

        // Each entry is a pair of color resources, with the start at [0] and the end at [1]; a tap
        // selects the gradient by index, not by these colors.
        int[][] mTotoalGradientColor = FrameColor.gradientColor;

        for (int i = 0; i < mTotoalGradientColor.length; i++) {
            LinearLayout gradientItemLayout = (LinearLayout) mLayoutInflater.inflate(
                    R.layout.frame_color_item, null);

            View gradientColorView = gradientItemLayout.findViewById(R.id.frame_color);

            int startColor = getCompatColor(mContext, mTotoalGradientColor[i][0]);
            int endColor = getCompatColor(mContext, mTotoalGradientColor[i][1]);

            // Final copy of i for the click listener, which cannot capture the changing loop
            // variable.
            final int gradientIndex = i; //store index

            gradientItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setGradientStatus();
                    mSelectedGradient = gradientIndex;
                    // The frame gets the gradient BitmapFramed returns for this index, while the
                    // swatch below is drawn from the pair's own colors.
                    setBackground(mBackgroundFrame, BitmapFramed.searchGradientByIndex(mContext, gradientIndex));
                }
            });

            final GradientDrawable gd = BitmapFramed.createGradientDrawable(startColor, endColor);
            setBackground(gradientColorView, gd);

            gradientLayout.addView(gradientItemLayout);
        }
    }


    /**
     * get color according to sdk version
     */
    private int getCompatColor(Context context, int colorId) {
        // ContextCompat chooses the lookup suited to the running API, so callers need no version
        // check.
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * setBackground(Drawable) exists from API 16, and older devices get setBackgroundDrawable;
     * passing null clears the background, as the press-state code does.
     */
    private void setBackground(View view, Drawable drawable) {
        //then change the background
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }else{
            view.setBackgroundDrawable(drawable);
        }
    }
    /**
     * set the seekbar listener for blur
     * this listener will control the blur range for image
     * also will make the image blur in real-time mode.
     */

    private void setBlurSeekbarListener(SeekBar mBlurSeekbar) {
        // No listener is attached when the bar is missing.
        if (mBlurSeekbar == null) {
            return;
        }

        mBlurSeekbar.setOnSeekBarChangeListener(new OnBlurSeekbarListener());
    }

    /**
     * seekbar listener for blur, it can control the image update
     * operation. Also is can record the data.
     */

    private class OnBlurSeekbarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is ignored, so programmatic setProgress calls also switch to blur, save the
            // level and start a blur; dragging starts one task and one preference write per step.
            setBlurStatus();
            mSelectedBlur = progress;
            writeBlurValue(mSelectedBlur);
            processImageBlur();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * deal with the image blur for image background
     */
    private void processImageBlur() {
        // Each call starts a new BitmapBackgroundTask on the unblurred source with the level at
        // call time; onBlur sets the frame background, and a failure leaves the frame as it was.
        new BitmapBackgroundTask(mContext,
                mSourceBitmap, mSelectedBlur, new OnBlurCallback() {
            @Override
            public void onBlur(Bitmap resultBitmap) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBackgroundFrame.setBackground(new BitmapDrawable(mContext.getResources(), resultBitmap));
                }else{
                    mBackgroundFrame.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), resultBitmap));
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        }).execute();

    }

    /**
     * read the data for the blur value, this function will read
     * the last blur value to restore the latest UI.
     */

    public int readBlurValue(){

        //share key
        SharedPreferences sp = mContext.getSharedPreferences("instastyle", Context.MODE_PRIVATE);
        // Defaults to 20 when no level was saved; writeBlurValue uses the same "blur" key, so the
        // last level set on the bar is used the next time the panel opens.
        mSelectedBlur = sp.getInt("blur", 20);
        mDefaultBlur = mSelectedBlur;
        return mSelectedBlur;
    }

    /**
     * write the current blur value and put it in the sharedpreferences
     */

    public void writeBlurValue(int blur){

        SharedPreferences sp = mContext.getSharedPreferences("instastyle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("blur", blur);
        // commit writes synchronously, here on the thread running the seekbar listener.
        editor.commit();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public int getColor(Context context,int id) {
        // Context.getColor is used only when SDK_INT is above M; API 23 and below use
        // Resources.getColor.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
           return  mContext.getColor(id);
        } else {
            return  mContext.getResources().getColor(id);
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //make sure containing activity
        //implemented callback
        try {
            // The cast fails with a ClassCastException whose message names the context when the
            // host does not implement OnToolbarSelectedListener.
            mToolbarCallback = (OnToolbarSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSelectedListener");
        }
    }
}
