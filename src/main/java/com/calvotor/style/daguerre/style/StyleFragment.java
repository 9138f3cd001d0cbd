package com.calvotor.style.daguerre.style;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.callback.OnToolbarSelectedListener;
import com.calvotor.style.daguerre.frame.BitmapFramed;
import com.calvotor.style.daguerre.property.ImageBackgroundProperty;
import com.calvotor.style.daguerre.property.ImageProperty;

/**
 * Style tool of the editor: a strip of style thumbnails. A tap shows that style in the edit frame;
 * confirm hands the style and the image matrix back through OnToolbarSelectedListener, cancel
 * brings back the style the tool opened with.
 */
public class StyleFragment extends Fragment {

    private static final String TAG = StyleFragment.class.getSimpleName();

    private OnToolbarSelectedListener mToolbarCallback;
    private Activity mCurrentActivity;
    private Context mContext;
    private ImageProperty mImageProperty;
    private Bitmap mSourceBitmap;
    private ImageView mEditImageView;
    private FrameLayout mEditFrame;
    private int mDefaultStyle;
    private int mSelectedStyle;
    private Matrix mSavedMatrix;
    private boolean isStyleChanged = false;

    public static StyleFragment newInstance(Bundle args) {
        StyleFragment fragment = new StyleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.style_fragment, container, false);
        mCurrentActivity = getActivity();
        mContext = getActivity();
        // The editor's views are kept, because a style started on cancel lands after the tool is
        // gone.
        mEditImageView = (ImageView) mCurrentActivity.findViewById(R.id.adjust_img);
        mEditFrame = (FrameLayout) mCurrentActivity.findViewById(R.id.edit_frame_image);

        mImageProperty = getArguments().getParcelable(EditActivity.ACTIVITY_FRAGMENT_DATA);
        // The photo as shown, with its filter; the source until a filter is chosen.
        mSourceBitmap = mImageProperty.getFilterBitmap();
        if (mSourceBitmap == null) {
            mSourceBitmap = mImageProperty.getSourceBitmap();
        }
        mDefaultStyle = mImageProperty.getStyle();
        mSelectedStyle = mDefaultStyle;
        // A copy: the stored matrix is often the image view's own, which moves with the photo.
        if (mImageProperty.getImageMatrix() != null) {
            mSavedMatrix = new Matrix(mImageProperty.getImageMatrix());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupStyleList(view);
        setupToolbar(view);
    }

    private void setupStyleList(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.style_scroll_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        HorizontalAdapter adapter = new HorizontalAdapter(mContext, StyleData.styleData, mSourceBitmap);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The item's tag is its style type (see HorizontalAdapter.onBindViewHolder).
                int style = (int) itemView.getTag();
                mSelectedStyle = style;
                isStyleChanged = true;
                applyStyle(style, false);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupToolbar(View view) {
        View confirmView = view.findViewById(R.id.style_confirm_btn);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageProperty.setStyle(mSelectedStyle);
                mImageProperty.setImageMatrix(new Matrix(mEditImageView.getImageMatrix()));
                // A chosen style shows its own background, so a background picked before is
                // dropped.
                if (isStyleChanged) {
                    mImageProperty.setImageBackgroundProperty(new ImageBackgroundProperty());
                }
                mToolbarCallback.onClickToolbar(R.id.style_confirm_btn, mImageProperty);
                removeFragment();
            }
        });

        View cancelView = view.findViewById(R.id.style_cancel_btn);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStyleChanged) {
                    applyStyle(mDefaultStyle, true);
                } else if (mSavedMatrix != null) {
                    mEditImageView.setImageMatrix(mSavedMatrix);
                }
                mToolbarCallback.onClickToolbar(R.id.style_cancel_btn, mImageProperty);
                removeFragment();
            }
        });
    }

    private void removeFragment() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Shows the style in the edit frame as EditActivity.setDefaultStyle does. On restore the
     * matrix and the background the tool opened with are put back once the style is shown.
     */
    private void applyStyle(int style, final boolean isRestore) {
        final EditActivity editActivity = (EditActivity) mCurrentActivity;
        new StyleTask(mContext, mSourceBitmap, style, new OnFrameStyleCallback() {
            @Override
            public void onBackgroundDrawable(Bitmap bitmap) {
                hideFrameView();
                mEditImageView.setImageBitmap(mSourceBitmap);
                resetBitmapInImageView(mEditImageView, mSourceBitmap);
                setFrameBackground(bitmap);
                restore();
            }

            @Override
            public void onBackgroundColor(int color) {
                hideFrameView();
                mEditImageView.setImageBitmap(mSourceBitmap);
                resetBitmapInImageView(mEditImageView, mSourceBitmap);
                mEditFrame.setBackgroundColor(color);
                restore();
            }

            @Override
            public void onFloat(Bitmap bitmap, Bitmap bgBitmap) {
                hideFrameView();
                mEditImageView.setImageBitmap(bitmap);
                setBitmapFloatInImageView(mEditImageView, bitmap);
                setFrameBackground(bgBitmap);
                restore();
            }

            @Override
            public void onFrame(Bitmap resizeBitmap, Bitmap frontBitmap, Bitmap bgBitmap, float[] position) {
                // EditActivity refreshes the frame overlay only while it is hidden.
                hideFrameView();
                editActivity.setFrameStyle(resizeBitmap, frontBitmap, position);
                if (isRestore && mSavedMatrix != null) {
                    mEditImageView.setImageMatrix(mSavedMatrix);
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }

            private void restore() {
                if (isRestore) {
                    if (mSavedMatrix != null) {
                        mEditImageView.setImageMatrix(mSavedMatrix);
                    }
                    editActivity.restoreBackground(mSourceBitmap);
                }
            }
        }).execute();
    }

    private void setFrameBackground(Bitmap bitmap) {
        BitmapFramed.setBackground(mEditFrame, new BitmapDrawable(mContext.getResources(), bitmap));
    }

    /**
     * Hides the frame overlay, which only frame styles show.
     */
    private void hideFrameView() {
        View frameView = mCurrentActivity.findViewById(R.id.edit_frame_style);
        if (frameView != null) {
            frameView.setVisibility(View.INVISIBLE);
        }
    }

    public void resetBitmapInImageView(ImageView imageView, Bitmap bitmap) {
        BitmapStyle.resetBitmapInImageView(imageView, bitmap);
    }

    public void setBitmapFloatInImageView(ImageView imageView, Bitmap bitmap) {
        BitmapStyle.setBitmapFloatInImageView(imageView, bitmap);
    }

    /**
     * Places the photo in the frame window through the view's image matrix: it covers the window
     * and is centred on it, the frame overlay hiding what lies outside. The position is
     * {left, top, width, height} in pixels of the screen-wide edit frame (StyleTask
     * .calculatePosition).
     */
    public void resetBitmapOutImageView(ImageView imageView, Bitmap bitmap, float[] position) {
        RectF window = new RectF(position[0], position[1], position[0] + position[2],
                position[1] + position[3]);
        imageView.setImageMatrix(BitmapStyle.coverMatrix(bitmap, window));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mToolbarCallback = (OnToolbarSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnToolbarSelectedListener");
        }
    }
}
