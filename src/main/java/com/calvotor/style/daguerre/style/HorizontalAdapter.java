/*
 * Feeds a RecyclerView strip of style choices from a StyleObj array, one row per entry, showing
 * the style's description and a small thumbnail. The constructors shrink the source bitmap once to
 * a square icon size, and every bind first shows that plain bitmap, then starts a
 * StyleThumbnailTask for the row's style type on the same ImageView. Row clicks and long clicks go
 * from the view holder to the adapter, then to the optional AdapterView listeners.
 * tryMoveSelection lets a caller that keeps its own focus index step through rows and redraw them.
 */
package com.calvotor.style.daguerre.style;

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

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.StyleViewHolder> {

    private static final String TAG = "HorizontalAdapter";
    /**
     * Indexed directly by position, and its length is the item count, so it must not be null.
     */
    private StyleObj[] horizontalList;
    private Context mContext;
    /**
     * Replaced in the constructor by the resized copy, which all rows share as placeholder and as
     * thumbnail input.
     */
    private Bitmap mSourceBitmap;
    private OnItemCallback mCallback;
    /**
     * Null until set, in which case clicks are ignored.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * The parent argument is null because RecyclerView is not an AdapterView; the position is read
     * at click time, and getItemId is not overridden, so the id is RecyclerView.NO_ID.
     */
    private void onItemHolderClick(final StyleViewHolder itemHolder) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(final StyleViewHolder itemHolder) {
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    public HorizontalAdapter(Context context, StyleObj[] horizontalList, Bitmap mSourcePreviewBitmap, OnItemCallback callback) {
        this.horizontalList = horizontalList;
        this.mContext = context;
        this.mSourceBitmap = mSourcePreviewBitmap;
        this.mCallback = callback;
        // ImageMerge is initialised before its icon size is queried, and the resize happens here
        // once so no bind has to scale the bitmap again.
        ImageMerge.init(mContext);
        int size = ImageMerge.getIconSizeWithScreen();
        this.mSourceBitmap = BitmapUtils.resizeBitmap(mSourceBitmap, size, size);
    }

    /**
     * Same setup without a callback, so mCallback stays null.
     */
    public HorizontalAdapter(Context context, StyleObj[] horizontalList, Bitmap mSourcePreviewBitmap) {
        this.horizontalList = horizontalList;
        this.mContext = context;
        this.mSourceBitmap = mSourcePreviewBitmap;
        ImageMerge.init(mContext);
        int size = ImageMerge.getIconSizeWithScreen();
        this.mSourceBitmap = BitmapUtils.resizeBitmap(mSourceBitmap, size, size);
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_fragment_item, parent, false);
        StyleViewHolder myViewHolder = new StyleViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, final int position) {
        holder.txtView.setText(horizontalList[position].getStyleDescription());

        int type = horizontalList[position].getStyleType();
        // The style type is kept both as the view tag and on the holder for code that reads
        // either.
        holder.itemView.setTag(type);
        holder.styleType = type;
        holder.resId = horizontalList[position].getStyleName();

        // The row's view id becomes the style's name value, so the row can be looked up by id.
        holder.itemView.setId(horizontalList[position].getStyleName());

        // Show the plain source first; the styled thumbnail is rendered asynchronously
        holder.imgView.setImageBitmap(mSourceBitmap);
        // A new task starts on every bind, including rebinds of the same position after
        // notifyItemChanged.
        setIconBitmap(mContext, holder.imgView, type, mSourceBitmap);
    }

    @Override
    public int getItemCount() {
        return horizontalList.length;
    }

    private void setIconBitmap(Context context, ImageView imageView, int styleType, Bitmap mSourceBitmap) {
        StyleThumbnailTask task = new StyleThumbnailTask(context, mSourceBitmap, styleType, imageView);
        task.execute();
    }

    /**
     * The adapter keeps no selection itself; the caller passes the current index and a signed
     * step. Example: currentFocus 3, direction 1, 5 items gives 4, which is in range, so rows 3
     * and 4 are redrawn and row 4 is scrolled into view; currentFocus 0, direction -1 gives -1, so
     * nothing happens and false is returned.
     */
    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, int currentFocus, int direction) {
        int tryFocusItem = currentFocus + direction;

        // If still within valid bounds, move the selection, notify to redraw, and
        // scroll to make the selected item visible.
        // Otherwise, do nothing.
        if ((tryFocusItem >= 0) && (tryFocusItem < getItemCount())) {
            notifyItemChanged(currentFocus);
            notifyItemChanged(tryFocusItem);
            lm.scrollToPosition(tryFocusItem);
            return true;
        }
        return false;
    }

    /**
     * Caches the row's child views and the bound style data, and routes row clicks to the
     * enclosing adapter.
     */
    public class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        public TextView txtView   ;
        public ImageView imgView;
        public LinearLayout layoutView;
        /**
         * Copied from the StyleObj at bind time, so they change when the holder is rebound.
         */
        public int resId;
        public int styleType;

        public StyleViewHolder(View view) {
            super(view);
            txtView = (TextView) view.findViewById(R.id.style_des);
            imgView = (ImageView) view.findViewById(R.id.style_img);
            layoutView = (LinearLayout) view.findViewById(R.id.style_img_txt);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick");
            HorizontalAdapter.this.onItemHolderClick(StyleViewHolder.this);
        }

        @Override
        public boolean onLongClick(View v) {
            HorizontalAdapter.this.onItemHolderLongClick(StyleViewHolder.this);
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }
}
