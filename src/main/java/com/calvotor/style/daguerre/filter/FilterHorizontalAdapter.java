/*
 * Shows the filters as a RecyclerView list of labelled thumbnails, each a small copy of the source
 * image run through its own filter. The constructor shrinks the source once to a square tile. Each
 * bind first shows that plain tile, then asks BitmapFilter.setImageFilter for the filtered
 * version, which replaces the tile only if the holder still belongs to the same filter. Taps and
 * long presses go through the holder to AdapterView-style listeners set by the caller, and
 * tryMoveSelection rebinds two rows and scrolls.
 */
package com.calvotor.style.daguerre.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.property.ImageMerge;
import com.calvotor.style.daguerre.utils.BitmapUtils;

/**
 * Adapter for the horizontal list of filter thumbnails
 */
public class FilterHorizontalAdapter extends RecyclerView.Adapter<FilterHorizontalAdapter.StyleViewHolder> {

    private static final String TAG = "HorizontalAdapter";

    /**
     * Indexed directly by adapter position, so its length is the item count.
     */
    private FilterObj[] horizontalList;
    private Context mContext;
    /**
     * After the constructor runs, this holds the square tile, not the caller's bitmap; every row
     * starts from it.
     */
    private Bitmap mSourceBitmap;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    /**
     * Setting on item click listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener value) {
        onItemClickListener = value;
    }

    /**
     * Setting on item long click listener
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener value) {
        onItemLongClickListener = value;
    }

    /**
     * Forwards an item click to the listener
     * @param holder
     */
    private void onItemHolderClick(StyleViewHolder holder) {
        if (onItemClickListener != null) {
            // The AdapterView argument is null because a RecyclerView is not an AdapterView.
            // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being removed.
            // getItemId stays RecyclerView.NO_ID, since this adapter does not override getItemId.
            onItemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    }

    /**
     * Forwards an item long click to the listener
     * @param holder
     */
    private void onItemHolderLongClick(StyleViewHolder holder) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
        }
    } // end of onItemHolderLongClick(StyleViewHolder)


    public FilterHorizontalAdapter(Context ctx, FilterObj[] horizontalList, Bitmap sourceBmp) {
        this.horizontalList = horizontalList;
        this.mContext = ctx;
        this.mSourceBitmap = sourceBmp;

        /** Creating Bitmap for icon */
        ImageMerge.init(mContext);
        // ImageMerge.init must run before the icon size is read. The same size is used for width
        // and height, which gives a square tile.
        int tileSize = ImageMerge.getIconSizeWithScreen();
        mSourceBitmap = BitmapUtils.resizeBitmap(mSourceBitmap, tileSize, tileSize);
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_fragment_item, parent, false);
        StyleViewHolder mh = new StyleViewHolder(v);
        return mh;

    }

    @Override
    public void onBindViewHolder(FilterHorizontalAdapter.StyleViewHolder holder, int position) {

        holder.txtView.setText(horizontalList[position].getFilterName());

        int filterType = horizontalList[position].getFilterType(); // filter type of the current thumbnail
        // The tag lets click listeners read the filter type from the view they receive.
        holder.itemView.setTag(filterType);
        // Recorded so the asynchronous callback can tell whether this holder was rebound before
        // the filtered tile arrived.
        holder.filterType = filterType;

        // Shows the unfiltered tile at once, so a recycled row does not keep the previous filter's
        // thumbnail while the new one is computed.
        holder.imgView.setImageBitmap(mSourceBitmap);
        // A new filtering request is made on every bind, so the tile is filtered again whenever a
        // row scrolls back into view.
        setIconBitmap(mContext, holder, filterType, mSourceBitmap);
    }

    @Override
    public int getItemCount() {
        return horizontalList.length;
    }

    public class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView txtView;
        public ImageView imgView;
        public LinearLayout layoutView;
        public int filterType;
        public int resId;

        public StyleViewHolder(View itemView) {
            super(itemView);
            txtView = (TextView) itemView.findViewById(R.id.filter_des);
            imgView = (ImageView) itemView.findViewById(R.id.filter_img);
            layoutView = (LinearLayout) itemView.findViewById(R.id.filter_img_txt);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick");
            onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            onItemHolderLongClick(this);
            // Returning true consumes the long press.
            return true;
        }
    }

    private void setIconBitmap(Context context, final StyleViewHolder holder, final int filterType, Bitmap bitmap) {
        BitmapFilter.setImageFilter(context, bitmap, filterType, new OnFilterSelectedCallback() {

            @Override
            public void onFilter(Bitmap resultImgBmp) {
                // A holder rebound to another filter since keeps that filter's thumbnail.
                if (holder.filterType == filterType)
                    holder.imgView.setImageBitmap(resultImgBmp);
            }

            // A failed filter leaves the plain tile that onBindViewHolder already set.
            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * direction is added to curItem. With 19 items, curItem 18 and direction 1 give 19, which is
     * out of range, so nothing is notified and false is returned. The adapter keeps no selection
     * of its own: callers track the current item, and the two notifications only rebind the old
     * and new rows.
     */
    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, int curItem, int direction) {
        int nextItem = curItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (nextItem >= 0 && nextItem < getItemCount()) {
            notifyItemChanged(curItem);
            notifyItemChanged(nextItem);
            lm.scrollToPosition(nextItem);
            return true;
        }

        return false;
    }
}
