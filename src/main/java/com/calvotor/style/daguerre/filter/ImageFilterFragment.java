/*
 * Lets the user pick a filter for an image passed in as an ImageProperty, and previews the result.
 * The arguments supply the source bitmap, the filter and matrix applied earlier, and the style. A
 * horizontal list built from FilterData opens scrolled to that earlier filter, with its entry
 * highlighted. Each tap runs BitmapFilterTask on the untouched source bitmap and shows the result
 * in the host activity's image view with the saved matrix. Confirm writes the chosen filter,
 * bitmap and current matrix back into the ImageProperty, cancel restores the earlier values, and
 * both hand the property to the host through OnToolbarSelectedListener.
 */
package com.calvotor.style.daguerre.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.callback.OnToolbarSelectedListener;
import com.calvotor.style.daguerre.property.ImageProperty;
import com.calvotor.style.daguerre.style.BitmapStyle;
import com.calvotor.style.daguerre.style.StyleData;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ImageFilterFragment extends Fragment implements View.OnClickListener{
    private RecyclerView horizontalRecyclerView;
    private ImageView mOriginalImageView;
    /**
     * Unfiltered input; every filter run starts from this bitmap, so filters never stack.
     */
    private Bitmap mSourceBitmap;
    /**
     * Last bitmap delivered by a filter task, before any float styling; it is null until one
     * completes and is what confirm saves.
     */
    private Bitmap mFilterBitmap;
    private FilterHorizontalAdapter horizontalAdapter;
    private LayoutInflater mLayoutInflater;
    private FilterObj[] horizontalList;
    private LinearLayoutManager horizontalLayoutManagaer;
    private Activity mCurrentActivity;
    private Context mContext;
    private static String TAG = "ImageFilterFragment";
    private ImageProperty mImageProperty;
    private int mSelectedFilterType = FilterType.ORIGINAL;
    /**
     * Image matrix held by the ImageProperty when the fragment opened; it is reapplied after every
     * filter result and restored on cancel.
     */
    private Matrix mSavedMatrix;
    /**
     * Bitmap in effect when the fragment opened, which cancel writes back; it falls back to the
     * source when no filter bitmap was stored.
     */
    private Bitmap mDefaultFilterBitmap;
    private int mDefaultFilter = FilterType.ORIGINAL;
    /**
     * Filter the user last tapped; it starts equal to the default and is what confirm saves and
     * logs.
     */
    private int mSelectedFilter = mDefaultFilter;
    /**
     * Item view that is currently highlighted and disabled, kept so the next selection can reset
     * it.
     */
    private View pressedView;
    /**
     * True when the incoming style needs BitmapStyle.floatBitmap applied to each preview.
     */
    private boolean isFloat = false;

    //Firebase data analytic//
    private FirebaseAnalytics mFirebaseAnalytics;

    //interface callback//
    OnToolbarSelectedListener mToolbarCallback;

    public ImageFilterFragment() {
        // The list is the static FilterData.filterData array itself.
        horizontalList = FilterData.filterData;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**Get inflater view**/
        View view = inflater.inflate(R.layout.filter_fragment, container, false);
        view.setVisibility(View.VISIBLE);
        mCurrentActivity = getActivity();
        mContext = getActivity();
        mLayoutInflater = inflater;

        //Initial data
        initialData();
        return view;
    }

    /**
     * The bundle must hold an ImageProperty parcelable under the key "bitmap", which initialData
     * reads during onCreateView.
     */
    public static ImageFilterFragment newInstance(Bundle bundle){
        ImageFilterFragment fragment = new ImageFilterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // These steps run here rather than in onCreateView because they look views up through
        // getView(), which returns the view only after onCreateView has returned.
        setupToolbar();

        //initial the data in list//
        initialFilterItem();
        //set the default filter//
        setInitialFilter(mDefaultFilter);

        // The preview lives in the host activity's layout, not this fragment's, and is looked up
        // only after the default filter task has been started.
        mOriginalImageView = (ImageView)mCurrentActivity.findViewById(R.id.adjust_img);
    }

    private void initialData(){
        /**firebase**/
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // A missing "bitmap" argument makes getParcelable return null, and the next line then
        // throws.
        mImageProperty = getArguments().getParcelable("bitmap");
        mSourceBitmap = mImageProperty.getSourceBitmap();
        if (mImageProperty.getFilterBitmap() == null){
            mDefaultFilterBitmap = mSourceBitmap;
        }else{
            mDefaultFilterBitmap = mImageProperty.getFilterBitmap();
        }
        // Reopening the fragment therefore starts from the filter saved last time instead of
        // ORIGINAL.
        mDefaultFilter = mImageProperty.getFilter();
        mSelectedFilter = mDefaultFilter;
        mSavedMatrix = mImageProperty.getImageMatrix();

        int style = mImageProperty.getStyle();
        isFloat = checkFloatStyle(style);

    }

    private void  initialFilterItem(){
        horizontalRecyclerView = (RecyclerView) getView().findViewById(R.id.filter_scroll_bar);
        horizontalRecyclerView.setHasFixedSize(true);
        // Keeps up to one cached view per filter, so thumbnails scrolled out of sight are not
        // rebound.
        horizontalRecyclerView.setItemViewCacheSize(horizontalList.length);
        horizontalRecyclerView.setDrawingCacheEnabled(true);
        horizontalLayoutManagaer = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        horizontalRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        horizontalAdapter = new FilterHorizontalAdapter(mContext, horizontalList, mSourceBitmap);

        horizontalRecyclerView.setAdapter(horizontalAdapter);
        horizontalAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View holdView, int adapterPosition, long holdItemId) {
                // The item view's tag must hold an Integer filter type. The highlight, the preview
                // and the recorded choice are then updated in that order.
                int tag = (int) holdView.getTag();
                setClickStatus(holdView);
                setImageFilter(tag);
                mSelectedFilter = tag;
            }
        });
    }

    private void setClickStatus(View holdView){
        if(holdView != null){
            // Restores the previous item's text color and border and makes it clickable again.
            if(pressedView != null){
                TextView old_txt_view = (TextView)pressedView.findViewById(R.id.filter_des);
                old_txt_view.setTextColor(ContextCompat.getColor(mContext, R.color.mt_font_color));
                pressedView.findViewById(R.id.filter_img_txt).setBackgroundResource(R.drawable.bg_border_unpress);

                setEnableClick(pressedView);
            }

            TextView txt_view = (TextView)holdView.findViewById(R.id.filter_des);
            txt_view.setTextColor(ContextCompat.getColor(mContext, R.color.edit_bar_status));
            holdView.findViewById(R.id.filter_img_txt).setBackgroundResource(R.drawable.bg_borders);

            // Disabling the highlighted item stops a second tap on it from rerunning the same
            // filter.
            setDisableDoubleClick(holdView);
            pressedView = holdView;
        }
    }

    private void setInitialFilter(int filterType){
        // Shows the default filter's result in the preview before scrolling the list to its entry.
        setDefaultFilter();
        // A type that matches no entry resolves to index 0.
        final int filterIndex = searchFilterIndexByType(filterType);

        horizontalAdapter.tryMoveSelection(horizontalLayoutManagaer, filterIndex, 0);

        // The item's view holder exists only after the scroll lays it out, so highlighting waits
        // for the first onScrolled call. The listener removes itself on that call even when the
        // holder is still null, and in that case nothing is highlighted.
        horizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.ViewHolder viewHolder = horizontalRecyclerView.findViewHolderForAdapterPosition(filterIndex);
                if(viewHolder != null){
                    //Just simulate click operation.
                    setClickStatus(viewHolder.itemView);
                    pressedView = viewHolder.itemView;
                }
                horizontalRecyclerView.removeOnScrollListener(this);
            }
        });

    }
    /**
     * Returns true when the style value equals FilterType.VIOLET (2) or FilterType.BW (10),
     * provided StyleData.styleData is not empty; any other value, for example 3, returns false.
     * The loop index plays no part in the result.
     */
    private boolean checkFloatStyle(int mType){
        boolean isFloat = false;
        for (int i = 0; i < StyleData.styleData.length; i++){
            if(mType ==  FilterType.VIOLET){
                isFloat = true;
                return isFloat;
            }else if (mType == FilterType.BW){
                isFloat = true;
                return isFloat;
            }
        }
        return isFloat;
    }
    private void setupToolbar(){
        if (mCurrentActivity != null){
            ImageView confirmBtn = (ImageView)getView().findViewById(R.id.filter_confirm_btn);
            ImageView cancelBtn = (ImageView)getView().findViewById(R.id.filter_cancel_btn);
            confirmBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Hides the panel and logs the chosen filter to both analytics services. It
                    // then saves the preview's current matrix, the selected filter and
                    // mFilterBitmap before notifying the host with the button id.
                    getView().setVisibility(View.GONE);

                    /**Umeng Analytic**/
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", String.valueOf(mSelectedFilter));
                    MobclickAgent.onEvent(mContext, "filter", map);

                    /**firebase**/
                    Bundle bundle = new Bundle();
                    bundle.putString("type", String.valueOf(mSelectedFilter));
                    mFirebaseAnalytics.logEvent("filter", bundle);
                    Matrix mResultMatrix = mOriginalImageView.getImageMatrix();
                    updateImageFilterProperty(mImageProperty, mResultMatrix, mSelectedFilter, mFilterBitmap);
                    mToolbarCallback.onClickToolbar(view.getId(), mImageProperty);
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Reruns the default filter so the shared preview shows the opening state
                    // again, then writes back the matrix, filter and bitmap captured at open.
                    setDefaultFilter();
                    getView().setVisibility(View.GONE);
                    /**Umeng**/
                    MobclickAgent.onEvent(mContext, "filter_cancel");
                    /**firebase**/
                    mFirebaseAnalytics.logEvent("filter_cancel", null);
                    mImageProperty.setFilter(mDefaultFilter);
                    // The result bitmap is reset to the unfiltered source.
                    mImageProperty.setResultBitmap(mSourceBitmap);
                    updateImageFilterProperty(mImageProperty, mSavedMatrix, mDefaultFilter, mDefaultFilterBitmap);
                    mToolbarCallback.onClickToolbar(view.getId(), mImageProperty);
                }
            });
        }
    }
    /**
     * Writes the matrix, filter and filter bitmap into the given property; the parameters shadow
     * the fields of the same names.
     */
    private void updateImageFilterProperty(ImageProperty mImageProperty, Matrix mResultMatrix, int mSelectedFilter, Bitmap mResultBitmap){
        mImageProperty.setImageMatrix(mResultMatrix);
        mImageProperty.setFilter(mSelectedFilter);
        mImageProperty.setFilterBitmap(mResultBitmap);
    }

    /**
     * Returns the FilterData.filterId entry at the first index whose type matches, or 0 when none
     * does.
     */
    private int searchFilterId(int filterType){
        int mSelectedId = 0;
        int size = FilterData.filterData.length;
        for(int i=0; i < size; i++){
            if(FilterData.filterData[i].getFilterType() == filterType){
                mSelectedId = FilterData.filterId[i];
                break;
            }
        }
        return mSelectedId;
    }

    /**
     * Linear search for the first entry with the given type; it returns 0 when none matches, so an
     * unknown type selects the first item.
     */
    private int searchFilterIndexByType(int filterType){
        int mSelectedIndex = 0;
        int size = FilterData.filterData.length;
        for(int i = 0; i < size; i++){
            if(FilterData.filterData[i].getFilterType() == filterType){
                mSelectedIndex = i;
                break;
            }
        }
        return mSelectedIndex;
    }

    private void setDisableDoubleClick(View v){
        v.setEnabled(false);
        v.setClickable(false);
        v.setFocusable(false);
    }

    private void setEnableClick(View v){
        v.setEnabled(true);
        v.setClickable(true);
        v.setFocusable(true);
    }
    @Override
    public void onClick(View view) {
    }
    /**
     * Builds a BitmapFilterTask for the type over the source bitmap and executes it. The callback
     * keeps the plain result in mFilterBitmap, applies float styling only to the displayed copy,
     * and reapplies the saved matrix so the image keeps its position. onFailure does nothing,
     * which leaves the previous preview in place.
     */
    public void setImageFilter(final int type){
        BitmapFilterTask task = new BitmapFilterTask(type, mContext, mSourceBitmap, new OnFilterSelectedCallback() {
            @Override
            public void onFilter(Bitmap filterBitmap) {
                mFilterBitmap = filterBitmap;
                if (isFloat){
                    filterBitmap = BitmapStyle.floatBitmap(filterBitmap);
                }
                mOriginalImageView.setImageBitmap(filterBitmap);
                mOriginalImageView.setImageMatrix(mSavedMatrix);
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
        task.execute();
    }
    private void setDefaultFilter(){
        setImageFilter(mDefaultFilter);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // The host activity must implement OnToolbarSelectedListener; otherwise attaching
            // throws with a message naming the context.
            mToolbarCallback = (OnToolbarSelectedListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement OnToolbarSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceSate){
        super.onCreate(savedInstanceSate);
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
