/*
 * Runs the text panel's session. onViewCreated reads the ImageProperty and the mode from the
 * arguments, binds the keyboard, font and color buttons and, in add mode, presses the keyboard
 * button so that a first sticker is created. Stickers live in the activity's edit_frame_image
 * frame while the panel tracks them in two lists. A last-edit snapshot held in static fields lets
 * cancel roll back the sticker being edited. Edit and delete taps on a sticker come back through
 * mTextListener, and confirm, cancel and delete each report a sticker list to the host through
 * OnToolbarSelectedListener.onClickToolbar.
 */
package com.calvotor.style.daguerre.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.activity.OnImageTouchListener;
import com.calvotor.style.daguerre.callback.OnToolbarSelectedListener;
import com.calvotor.style.daguerre.frame.BitmapFramed;
import com.calvotor.style.daguerre.frame.FrameColor;
import com.calvotor.style.daguerre.property.ImageProperty;
import com.calvotor.style.daguerre.text.stickerview.AutoResizeEditText;
import com.calvotor.style.daguerre.text.stickerview.StickerEditText;
import com.calvotor.style.daguerre.utils.ScreenInfo;

import java.util.ArrayList;

/**
 * Text-editing panel shown over the activity's image. Stickers go into the activity's
 * edit_frame_image frame. Confirm hands mNewStickerList back to the host; cancel restores the last
 * snapshot, removes the stickers added since the panel opened and hands back mDefaultStickerList.
 */
public class TextFragment extends Fragment {
    private ImageView keybordView;
    private ImageView fontView;
    private ImageView colorView;
    private ImageProperty mImageProperty;

    private Context mContext;
    private HorizontalScrollView colorScrollView;
    private ImageView mPressedImageView;
    private LayoutInflater mLayoutInflater;
    private ListView fontListView;
    private View mPressedFontItem;
    private ImageView mUserImageView;
    /**
     * Passed to blockImageOperate. While it is true, the image's listener returns false for
     * ACTION_DOWN, so the image does not take the gesture, and returns true for every later
     * action.
     */
    private boolean isBlockImageMove = true;
    private FrameLayout mRootView;
    private RelativeLayout mTextControlerBar;
    /**
     * Snapshot of the sticker under edit, written only by setLastEditTextData. The fields are
     * static, so every instance of this fragment shares them and they outlive a single instance.
     */
    private static String restoreLastEditTextText = "";
    private static Typeface restoreLastTypeface;
    private static int restoreLastColor = Color.WHITE;
    private static float restoreLastTextSize;
    /**
     * The current sticker and its inner text field. addStickerEditText and onEdit set them, and
     * the color, font, confirm and cancel handlers read them.
     */
    private static StickerEditText currentStickEditText;
    private static AutoResizeEditText currentEditText;

    /**
     * Set in onAttach from the host activity.
     */
    OnToolbarSelectedListener mToolbarCallback;

    private final int DELAY_TIME = 300;

    private LinearLayout mScrollView;

    /**
     * Chooses the button that setupDefaultToolbar presses: 0 is keyboard, 1 is font, 2 is color.
     * This class never reassigns it, so the keyboard is pressed.
     */
    private int defaultSetting = 0;

    private OnFontColorSelect mFontColorSelect;
    /**
     * FROM_EDIT sets this to false in initialData; any other mode value leaves it true.
     */
    private boolean isAdd = true;
    /**
     * Cleared after the first color-button press fills the color bar, so later presses do not add
     * the swatches a second time.
     */
    private boolean isAddColor = true;

    ArrayList<StickerEditText> mDefaultStickerList = new ArrayList<>();
    ArrayList<StickerEditText> mNewStickerList = new ArrayList<>();

    /**
     * Argument key read by initialData, with the value FROM_ADD or FROM_EDIT.
     */
    public static final String DATA_FROM = "data_from";
    public static final int FROM_ADD = 0;
    public static final int FROM_EDIT = 1;

    private static final String TAG = "TextFragment";


    /**
     * The host activity must implement OnToolbarSelectedListener; any other context fails here
     * with a ClassCastException instead of failing later at the first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //This should have the listener to listen the toolbar action and change the image accordding to this.
        //however, it should block the image's moving when adding the text.
        try {
            mToolbarCallback = (OnToolbarSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSelectedListener");
        }

    }

    /**
     * The bundle needs an ImageProperty under "bitmap" and an int under DATA_FROM, because
     * initialData reads both.
     */
    public static TextFragment newInstance(Bundle bundle) {
        TextFragment fragment = new TextFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Besides inflating the panel, calls AndroidBug5497Workaround.assistActivity and sets
     * SOFT_INPUT_ADJUST_RESIZE, so the window resizes when the soft keyboard shows.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.text_fragment, container, false);

        this.mLayoutInflater = LayoutInflater.from(mContext);
        AndroidBug5497Workaround.assistActivity(getActivity());

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return view;
    }

    /**
     * Order matters: initialData runs first because the click handlers use mImageProperty and the
     * lists. setupTextToolbarView must bind the buttons and find mRootView before
     * setupDefaultToolbar clicks one.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialData();
        setupTextToolbarView();


        /*
         * Move the frag out
         */

        ImageView confirmView = (ImageView) getView().findViewById(R.id.text_confrim_btn);
        // Confirm hides the keyboard and the panel, takes every sticker out of edit mode and gives
        // the image its normal touch listener back. It stores mNewStickerList in mImageProperty
        // before the callback, so the host receives the final stickers together with the button's
        // id.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenEditText();
                getView().setVisibility(View.GONE);

                changeEditStatus();

                unblockUserImage();
                mImageProperty.setResizeEditTextList(mNewStickerList);
                mToolbarCallback.onClickToolbar(v.getId(), mImageProperty);

            }
        });

        ImageView cancelView = (ImageView) getView().findViewById(R.id.text_cancel_btn);
        // Cancel reports mDefaultStickerList: the list as it stood when the panel opened, minus
        // any sticker deleted during this session.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblockUserImage();
                hiddenEditText();
                changeEditStatus();
                getView().setVisibility(View.GONE);

                // This must run before the list is handed back. It rewrites the edited sticker from
                // the snapshot and removes every sticker added since the panel opened.
                restoreEditText();
                mImageProperty.setResizeEditTextList(mDefaultStickerList);
                mToolbarCallback.onClickToolbar(v.getId(), mImageProperty);
            }
        });


        // In add mode the keyboard button is pressed at once, which creates a sticker and shows
        // the keyboard. In edit mode the user picks a button.
        if (isAdd) {
            setupDefaultToolbar();
        }

    }

    /**
     * Sizes mRootView to the full screen width and height and pins it to the parent's bottom.
     * These are RelativeLayout params, so they apply only when mRootView's parent is a
     * RelativeLayout.
     */
    private void changeEditFrameLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.width = ScreenInfo.getScreenWidth(mContext);
        lp.height = ScreenInfo.getScreenHeight(mContext);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mRootView.setLayoutParams(lp);
    }


    /**
     * Only the sticker that is current now is rolled back. Edits made earlier in the session to
     * other stickers stay, because each onEdit overwrites the single snapshot.
     */
    private void restoreEditText() {
        if (currentEditText != null) {

            // An empty snapshot (a sticker from addStickerEditText, or one without text) leaves
            // nothing to rewrite. The loop below drops the stickers added in this session.
            if (null != restoreLastEditTextText && restoreLastEditTextText.length() != 0) {
                currentEditText.setText(restoreLastEditTextText);

                currentEditText.setTypeface(restoreLastTypeface);

                currentEditText.setTextColor(restoreLastColor);
                // The size is restored in pixels because the snapshot came from getTextSize(),
                // which returns pixels.
                currentEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, restoreLastTextSize);
                currentEditText.requestLayout();
                currentStickEditText.requestLayout();

            }
        }
        // The stickers of this session are those that mDefaultStickerList, the list as the panel
        // opened, does not hold.
        for (StickerEditText sticker : mNewStickerList) {
            if (!mDefaultStickerList.contains(sticker)) {
                mRootView.removeView(sticker);
            }
        }
    }

    /**
     * addStickerEditText passes empty text, WHITE, null and -1 as an empty snapshot.
     * restoreEditText tests the text length alone to tell it apart from a real one.
     */
    private void setLastEditTextData(String strText, int color, Typeface typeface, float textSize) {
        restoreLastEditTextText = strText;
        restoreLastColor = color;
        restoreLastTypeface = typeface;
        restoreLastTextSize = textSize;
    }

    /**
     * Hides the current sticker's cursor, then clears controls and edit flags on every sticker in
     * the frame, so no sticker is left in edit mode when the panel closes.
     */
    private void changeEditStatus() {
        if (null != currentStickEditText) {
            currentStickEditText.getEditText().
                    setCursorVisible(false);

            currentStickEditText.setControlsVisibility(false);
            currentStickEditText.setEditing(false);
            currentStickEditText.setEditMode(false);
        }

        //Change others
        changeAllAutoResizeEditTextStatus();
    }

    /**
     * Walks the direct children of edit_frame_image only; a sticker nested inside another child
     * view is not reached.
     */
    private void changeAllAutoResizeEditTextStatus() {
        FrameLayout rootView = (FrameLayout) getActivity().findViewById(R.id.edit_frame_image);

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View childView = rootView.getChildAt(i);
            if (childView instanceof StickerEditText) {
                StickerEditText stickerEditText = (StickerEditText) childView;
                stickerEditText.setControlsVisibility(false);
                stickerEditText.setEditing(false);
                stickerEditText.setEditMode(false);
            }
        }
    }

    private void initialData() {
        Bundle bundle = getArguments();
        // The bundle must hold the ImageProperty under "bitmap", because the next line
        // dereferences it.
        mImageProperty = bundle.getParcelable("bitmap");
        mDefaultStickerList = mImageProperty.getResizeEditTextList();
        // The working list is a copy: stickers added later go into it only, so mDefaultStickerList
        // keeps the stickers as they were when the panel opened, for cancel.
        mNewStickerList = new ArrayList<>(mDefaultStickerList);
        // getInt returns 0 for a missing key, and 0 equals FROM_ADD, so a bundle without a mode
        // opens in add mode.
        int dataFrom = bundle.getInt(DATA_FROM);
        if (dataFrom == FROM_ADD) {
            isAdd = true;
        } else if (dataFrom == FROM_EDIT) {
            isAdd = false;
        }

    }


    /**
     * Finds views both in the panel and in the activity layout (edit_frame_image, adjust_img,
     * top_scrollview), so the host layout must contain those ids. The image's touch handling is
     * blocked for the whole session, and only confirm and cancel call unblockUserImage.
     */
    private void setupTextToolbarView() {
        keybordView = (ImageView) getView().findViewById(R.id.text_keyboard_btn);
        mRootView = (FrameLayout) getActivity().findViewById(R.id.edit_frame_image);
        mUserImageView = (ImageView) getActivity().findViewById(R.id.adjust_img);

        blockUserImage();

        mScrollView = (LinearLayout) getActivity().findViewById(R.id.top_scrollview);
        mTextControlerBar = (RelativeLayout) getView().findViewById(R.id.text_control_panel);

        //default is keyBoard view
        mPressedImageView = keybordView;
        fontListView = (ListView) getView().findViewById(R.id.text_font_toolbar);
        colorScrollView = (HorizontalScrollView) getView().findViewById(R.id.text_color_scrollbar);

        keybordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupToolbarView(keybordView);
            }

        });

        fontView = (ImageView) getView().findViewById(R.id.text_font_btn);
        fontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupToolbarView(fontView);
            }
        });

        colorView = (ImageView) getView().findViewById(R.id.text_color_btn);
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupToolbarView(colorView);
            }
        });

    }

    /**
     * The result depends on isBlock as captured at install time. With true, ACTION_DOWN returns
     * false and every other action returns true; with false, the returns are reversed.
     */
    private void blockImageOperate(ImageView view, boolean isBlockImageMove) {

        final boolean isBlock = isBlockImageMove;

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return !isBlock;
                    default:
                        return isBlock;
                }
            }
        });
    }

    private void blockUserImage() {
        blockImageOperate(mUserImageView, isBlockImageMove);
    }

    /**
     * Replaces the blocking listener with a new OnImageTouchListener.
     */
    private void unblockUserImage() {
        mUserImageView.setOnTouchListener(new OnImageTouchListener());
    }

    /**
     * Clears the previously pressed button's background, if there is one, and gives the new button
     * the press drawable. Callers then update mPressedImageView to the new button.
     */
    private void setBackgroundButtonPressStatus(Context context, ImageView pressedView, ImageView pressingView) {
        if (pressedView != null) {
            BitmapFramed.setBackground(pressedView, null);
        }
        BitmapFramed.setBackground(pressingView, ContextCompat.getDrawable(context, R.drawable.toobar_ic_press));
    }

    /**
     * Each keyboard press adds a new sticker. The snapshot is set to empty text, so cancel rewrites
     * nothing, and removes the sticker again as it is not in mDefaultStickerList.
     */
    private void addStickerEditText(ViewGroup rootView) {

        Log.i(TAG, "not invoke the add function");
        currentStickEditText = new StickerEditText(
                mContext);
        rootView.addView(currentStickEditText);

        currentEditText = (AutoResizeEditText) currentStickEditText.getMainView();
        currentEditText.requestLayout();
        currentEditText.setFocusable(true);

        showSoftKeyboard(currentEditText);

        // Registers mTextListener, so later edit and delete taps on this sticker arrive at onEdit
        // and onDelete.
        currentStickEditText.setTextListener(mTextListener);
        // The sticker is added to mNewStickerList only, not to mDefaultStickerList.
        mNewStickerList.add(currentStickEditText);

        setLastEditTextData("", Color.WHITE, null, -1);

    }

    private OnTextListener mTextListener = new OnTextListener() {

        @Override
        public void onEdit(StickerEditText textView) {
            editStickerEditText(textView);
            currentStickEditText = textView;
            currentEditText = textView.getEditText();

            setLastEditTextData(currentEditText.getText().toString(), currentEditText.getCurrentTextColor(), currentEditText.getTypeface(), currentEditText.getTextSize());
        }

        @Override
        public void onDelete(StickerEditText textView) {
            textView.clearFocus();
            hideSoftKeyboard(textView.getEditText());
            deleteStickerEditText(textView);
        }
    };

    /**
     * Re-enables top_scrollview, which a keyboard press disables, and puts the sticker into
     * editing and edit mode with the keyboard shown.
     */
    private void editStickerEditText(StickerEditText editText) {
        mScrollView.setEnabled(true);

        currentStickEditText = editText;
        currentEditText = editText.getEditText();
        currentEditText.setFocusable(true);

        showSoftKeyboard(currentEditText);

        currentStickEditText.setEditing(true);
        currentStickEditText.setEditMode(true);
    }

    private void deleteStickerEditText(StickerEditText deleteText) {
        // A delete takes effect at once: cancel does not bring the sticker back.
        mNewStickerList.remove(deleteText);
        mDefaultStickerList.remove(deleteText);
        // The host is told at once, with id 0 instead of a button id, and receives the working
        // list.
        mImageProperty.setResizeEditTextList(mNewStickerList);
        mToolbarCallback.onClickToolbar(0, mImageProperty);
    }

    /**
     * Only re-enables the view; no scrolling happens here.
     */
    private void changeScrollView(LockableScrollView scrollView) {
        scrollView.setEnabled(true);
    }

    private void preventScrollView(LockableScrollView scrollView) {
        // Consumes every touch on the view, so its own touch handling, and with it touch
        // scrolling, never runs.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Dispatches on the button id. A keyboard press hides the font and color bar, highlights the
     * button, adds a new sticker (one per press) and disables top_scrollview. A color or font
     * press shows the bar with only its own list, hides the keyboard and disables its own button
     * while enabling the other, so a second press on the same button does nothing.
     */
    private void setupToolbarView(ImageView imageView) {

        if (imageView.getId() == R.id.text_keyboard_btn) {
            enableFontAndColorItem();
            mTextControlerBar.setVisibility(View.GONE);

            setBackgroundButtonPressStatus(mContext, mPressedImageView, imageView);
            addStickerEditText(mRootView);

            mScrollView.setEnabled(false);
            mPressedImageView = keybordView;

        } else if (imageView.getId() == R.id.text_color_btn) {
            mTextControlerBar.setVisibility(View.VISIBLE);
            fontListView.setVisibility(View.GONE);

            hideSoftKeyboard(currentEditText);

            disableColorToolItem();
            setBackgroundButtonPressStatus(mContext, mPressedImageView, imageView);
            colorScrollView.setVisibility(View.VISIBLE);
            LinearLayout fontScrollView = (LinearLayout) getView().findViewById(R.id.text_scroll_bar);

            if (isAddColor) {
                setupFontColorbar(fontScrollView);
                isAddColor = false;
            }

            mPressedImageView = colorView;

        } else if (imageView.getId() == R.id.text_font_btn) {

            mTextControlerBar.setVisibility(View.VISIBLE);
            colorScrollView.setVisibility(View.GONE);
            hideSoftKeyboard(currentEditText);

            disableFontToolItem();
            setBackgroundButtonPressStatus(mContext, mPressedImageView, imageView);

            mPressedImageView = fontView;

            fontListView.setVisibility(View.VISIBLE);
            // The font list gets a new adapter on every font-button press.
            setupTypefaceView();

        }

    }

    /**
     * The null checks cover calls made before all three buttons are bound. The keyboard button
     * stays clickable in every state.
     */
    private void disableColorToolItem() {
        if (colorView != null && keybordView != null && fontView != null) {
            colorView.setClickable(false);
            colorView.setEnabled(false);

            fontView.setClickable(true);
            fontView.setEnabled(true);

        }
    }

    private void disableFontToolItem() {
        if (colorView != null && keybordView != null && fontView != null) {
            colorView.setClickable(true);
            colorView.setEnabled(true);

            fontView.setClickable(false);
            fontView.setEnabled(false);

        }
    }

    /**
     * Used on a keyboard press, so that either bar can be opened next.
     */
    private void enableFontAndColorItem() {
        if (colorView != null && keybordView != null && fontView != null) {

            colorView.setClickable(true);
            colorView.setEnabled(true);

            fontView.setClickable(true);
            fontView.setEnabled(true);

        }

    }

    private void hiddenEditText() {
        hideSoftKeyboard(currentEditText);
    }

    private void hideSofkeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                .getWindowToken(), 0);
    }

    /**
     * Each list row carries its Typeface as the view tag. A tap applies that typeface to the
     * current text field, if there is one, and highlights the row.
     */
    private void setupTypefaceView() {
        if (currentEditText != null) {
            hideSoftKeyboard(currentEditText);
        }
        fontListView.setVisibility(View.VISIBLE);
        TextFontAdapter textFontAdapter = new TextFontAdapter(mContext);
        fontListView.setAdapter(textFontAdapter);
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Typeface typeface = (Typeface) view.getTag();

                if (currentEditText != null) {
                    currentEditText.setTypeface(typeface);
                    currentEditText.setFocusable(true);
                }

                setPressedFontStatus(view);

            }
        });

    }

    /**
     * Keeps at most one row highlighted: the previous row's text goes back to text_font_color and
     * the new row gets mt_font_color. A null view only clears the previous highlight.
     */
    private void setPressedFontStatus(View view) {
        if (mPressedFontItem != null) {
            TextView lastText = (TextView) mPressedFontItem.findViewById(R.id.text_font);

            lastText.setTextColor(getColor(mContext, R.color.text_font_color));
        }

        if (view != null) {
            TextView currentText = (TextView) view.findViewById(R.id.text_font);
            currentText.setTextColor(getColor(mContext, R.color.mt_font_color));
        }

        mPressedFontItem = view;

    }

    /**
     * Adds one swatch per entry of FrameColor.BgColor, each a color resource resolved once through
     * getColor. A tap sets that color on whichever text field is current at the time of the tap.
     */
    private void setupFontColorbar(LinearLayout scrollView) {

        int frameColors[] = FrameColor.BgColor;
        for (int i = 0; i < frameColors.length; i++) {
            LinearLayout frameItemLayout = (LinearLayout) mLayoutInflater
                    .inflate(R.layout.frame_color_item, null);

            scrollView.findViewById(R.id.text_color);

            final int color = getColor(mContext, frameColors[i]);
            frameItemLayout.setBackgroundColor(color);
            frameItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentEditText != null) {
                        currentEditText.setTextColor(color);
                    }
                }
            });

            scrollView.addView(frameItemLayout);
        }
    }

    /**
     * Uses Context.getColor only above API 23; on API 23 itself (23 > 23 is false) and below, it
     * takes the Resources.getColor branch.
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

    /**
     * Starts the session with performClick, so the same path runs as for a user press.
     */
    private void setupDefaultToolbar() {
        if (defaultSetting == 0) {
            keybordView.performClick();
        } else if (defaultSetting == 1) {
            fontView.performClick();
        } else if (defaultSetting == 2) {
            colorView.performClick();
        }
    }

    /**
     * Ignores a null view and opens the keyboard only when the view accepts focus.
     */
    public void showSoftKeyboard(View view) {
        if (view != null) {
            if (view.requestFocus()) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) view.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly, so a keyboard the
     * user opened directly stays open.
     */
    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Callback that takes the chosen color as an int.
     */
    public interface OnFontColorSelect {
        void onSelect(int color);
    }

}
