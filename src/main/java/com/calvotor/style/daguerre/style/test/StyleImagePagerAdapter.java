/*
 * Builds one pager page for each entry of StyleData.styleData, showing that style's description
 * and a thumbnail rendered from the single source bitmap passed to the constructor.
 * instantiateItem inflates the item layout, fills it in, adds it to the container and returns the
 * root view itself as the page key. isViewFromObject matches pages by identity against that key,
 * and destroyItem removes the same view.
 */
package com.calvotor.style.daguerre.style.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.style.StyleData;
import com.calvotor.style.daguerre.style.StyleObj;
import com.calvotor.style.daguerre.style.StyleThumbnailTask;

public class StyleImagePagerAdapter extends PagerAdapter {
	
	private static String TAG = "StyleImagePagerAdapter";
	
	Context mContext;
	LayoutInflater mLayoutInflater;
	/**
	 * Holds the static array's reference, so getCount and every position index into StyleData's
	 * shared data, and its length fixes the page count.
	 */
	private StyleObj[] mStyleImages= StyleData.styleData;
	Bitmap mSourceBitmap;
	
	
	/**
	 * The context must stay usable, since the inflater obtained from it and the context itself are
	 * reused for every page and every thumbnail task.
	 */
	public StyleImagePagerAdapter(Context context, Bitmap srcBitmap){
		mContext=context;
		mSourceBitmap=srcBitmap;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	 
	@Override
	public int getCount() {
		return mStyleImages.length;
	}
 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object; 
	}
 
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// Inflated with attachToRoot false so layout params come from the container while the add
		// stays explicit below.
		View itemView = mLayoutInflater.inflate(R.layout.style_fragment_item, container, false);
 
		ImageView ivIcon = (ImageView) itemView.findViewById(R.id.style_img);
		TextView tvDes = (TextView) itemView.findViewById(R.id.style_des);
		tvDes.setText(mStyleImages[position].getStyleDescription());
		final int style = mStyleImages[position].getStyleType();
		// Rendering is handed to a StyleThumbnailTask that receives the ImageView, so the
		// thumbnail is filled by that task rather than here.
		setIconBitmap(mContext, ivIcon, style, mSourceBitmap);
		// The root view's id is set from the style's name value, not from a resource id.
		itemView.setId(mStyleImages[position].getStyleName()); // set style_name
		
		container.addView(itemView);
		ivIcon.setTag(style);
 
		return itemView;
	}
 
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the item layout's root to be a LinearLayout; object is the view
		// instantiateItem returned.
		container.removeView((LinearLayout) object);
	}
	
    /**
     * set image thumbnail
     * @param context
     * @param target thumbnail image view.
     * @param style style type used to render the thumbnail.
     * @param bm source bitmap.
     */
    private void setIconBitmap(final Context context, final ImageView target, final int style, final Bitmap bm){
    	StyleThumbnailTask task=new StyleThumbnailTask(context,bm,style,target);
    	task.execute();
    }
	
}
