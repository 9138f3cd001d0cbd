/*
 * Text panel that creates text fields. onViewCreated binds only the keyboard button, and each
 * press inflates a RotatableAutofitEditText into the activity's edit_frame_image frame, records it
 * in editTexts and shows the keyboard. After DELAY_TIME ms the same press scrolls top_scrollview
 * to its end. onCreateView hides the activity's ad view and switches the window to adjust-resize.
 */
package com.calvotor.style.daguerre.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdView;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.callback.OnToolbarSelectedListener;
import com.calvotor.style.daguerre.property.ImageProperty;
import com.calvotor.style.daguerre.text.pgtext.StickerEditText2;
import com.calvotor.style.daguerre.text.rotatable.RotatableAutofitEditText;
import com.calvotor.style.daguerre.text.sticker.StickerTextView2;

import java.util.ArrayList;

public class TextFragmentBackup extends Fragment {

    OnToolbarSelectedListener mToolbarCallback;


    //Text View
    private ImageView keybordView;
    private ImageView fontView;
    private ImageView colorView;

    private Context mContext;
    private HorizontalScrollView colorScrollView;
    private ListView fontListView;

    private FrameLayout mRootView;

    private static final String TAG = "TextFragment";
    private StickerTextView2 mCurrentEditTextView;

    private ArrayList<RotatableAutofitEditText> editTexts = new ArrayList<>();


    private ImageProperty mImageProperty;

    private int mSelectedOperator = 0;
    private ImageView mOriginalImageView;
    private LayoutInflater mLayoutInflater;

    private EditText mInputText;

    private Bitmap mSourceBitmap;

    private StickerEditText2 mStickerEdit;
    private ArrayList<View> mStickerViewList;


    private final int DELAY_TIME = 300;

    private ScrollView mScrollView;

    private int defaultSetting = 0;


    /**
     * The host activity must implement OnToolbarSelectedListener, or attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        //This should have the listener to listen the toolbar action and change the image accordding to this.
        //however, it should block the image's moving when adding the text.
        try {
            mToolbarCallback = (OnToolbarSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSelectedListener");
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.text_fragment, container, false);

        // A fresh list is made each time the view is created.
        mStickerViewList = new ArrayList<View>();


        this.mLayoutInflater = LayoutInflater.from(mContext);
        AndroidBug5497Workaround.assistActivity(getActivity());
        // The activity layout must hold an AdView with id ad_view; it is hidden here.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.ad_view);
        mAdView.setVisibility(View.GONE);

        Log.i(TAG, "setting the resize");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = (FrameLayout) getActivity().findViewById(R.id.edit_frame_image);
        keybordView = (ImageView) getView().findViewById(R.id.text_keyboard_btn);

        // The cast requires top_scrollview to be a ScrollView.
        mScrollView = (ScrollView) getActivity().findViewById(R.id.top_scrollview);

        keybordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEditText(mRootView);
                changeScrollView(mScrollView);
            }

        });

    }


    /**
     * Posts through handler after DELAY_TIME (300 ms), so the scroll runs after the new field and
     * the keyboard have changed the layout. Scrolling to the view's own height aims at or past the
     * end, and ScrollView clamps the position to its content.
     */
    private void changeScrollView(final ScrollView scrollView) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, DELAY_TIME);

    }


    /**
     * Inflates with rootView as parent but does not attach, so the layout params come from the
     * frame and the view is added on the next line.
     */
    private void createEditText(ViewGroup rootView) {

        RotatableAutofitEditText editText = (RotatableAutofitEditText) mLayoutInflater.inflate(
                R.layout.view_autoresize_edittext, rootView, false);

        rootView.addView(editText);
        editText.requestLayout();
        editTexts.add(editText);
        showSoftKeyboard(editText);

    }

    /**
     * postDelayed needs only the handler's looper; handleMessage is empty because no code here
     * sends messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Uses Context.getColor only above API 23; on API 23 and below it takes the Resources.getColor
     * branch.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public int getColor(Context context, int id) {

        int version = Build.VERSION.SDK_INT;
        if (version > Build.VERSION_CODES.M) {
            return mContext.getColor(id);
        } else {
            return mContext.getResources().getColor(id);
        }
    }


    public void showSoftKeyboard(View view) {
        if (view != null) {
            if (view.requestFocus()) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Hides the keyboard only when the view accepts focus, with HIDE_IMPLICIT_ONLY, so a keyboard
     * opened explicitly by the user stays.
     */
    public void hideSoftKeyboard(View view) {
        if (view != null) {
            if (view.requestFocus()) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

        }
    }


}
