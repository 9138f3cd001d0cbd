/*
 * Feeds a list view with album photos shown as tappable thumbnails. The first two rows each hold
 * two large style previews: a photo is loaded through Picasso, its bitmap is passed to
 * StyleBitmapTask with a style type, and the styled result is shown. Each later row shows up to
 * three plain photos in three columns. Every filled cell carries a TagHolder with its photo path
 * and type. The shared click listener reads that tag to store the chosen style, log it to two
 * analytics services and open EditActivity in a fresh task.
 */
package com.calvotor.style.daguerre.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.activity.StyleBitmapTask;
import com.calvotor.style.daguerre.callback.OnStyleCallback;
import com.calvotor.style.daguerre.style.StyleType;
import com.calvotor.style.daguerre.utils.AlbumManager;
import com.calvotor.style.daguerre.utils.AlbumPhotoInfo;
import com.calvotor.style.daguerre.utils.ScreenInfo;
import com.calvotor.style.daguerre.utils.StoreUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageListAdapter extends ImageAdapter {
	private static final String TAG = "ImageListAdapter";
	private LayoutInflater mInflater;
	/**
	 * Cell sizes in pixels. Only the first constructor computes them; with either of the other
	 * constructors they stay 0 and the layout params stay null.
	 */
	private int mTwoColumnImageWidth = 0;
	private int mThreeColumnImageWidth = 0;
	private Context mContext;
	private Activity currentActivity;
	private FirebaseAnalytics mFirebaseAnalytics;
	private RelativeLayout.LayoutParams mTwoColumnLayout;
	private LinearLayout.LayoutParams mThreeColumnLayout;
	private Bitmap currentBitmap;
	/**
	 * Decode size in pixels. Every thumbnail is resized and center-cropped to 200x200 before it is
	 * shown or styled, whatever the width of its cell.
	 */
	private final int IMAGE_SIZE = 200;
	/**
	 * One map per row, keyed "1", "2" and "3" for the cells from left to right. A missing key
	 * leaves that cell without an image or tag.
	 */
	private ArrayList<HashMap<String, AlbumPhotoInfo>> mImageList = new ArrayList<HashMap<String, AlbumPhotoInfo>>();
	LinearLayout.LayoutParams mParams;	
	/**
	 * Picasso keeps only weak references to a Target. Holding these in fields keeps them reachable
	 * until the load finishes; a target held only in a local could be collected before its
	 * callback runs.
	 */
	private Target floatTarget;
	private Target pureTarget;
	private Target classicTarget;
	private Target instaTarget;
	private View.OnClickListener imageClickListener;

	/**
	 * Computes the two- and three-column cell sizes, loads the album rows and initialises
	 * StoreUtils before the click listener can read the style preference.
	 */
	public ImageListAdapter(Context context, Activity activity) {

		currentActivity = activity;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		int screenWidth = ScreenInfo.getScreenWidth(mContext);
		// Two columns share a 2dp gap and three columns share 4dp. With a 1080px screen and xdpi
		// 320, the widths are (1080-4)/2 = 538 and (1080-8)/3 = 357.
		mTwoColumnImageWidth = (screenWidth - dpToPx(2)) / 2;
		mThreeColumnImageWidth = (screenWidth - dpToPx(4)) / 3;
		mTwoColumnLayout = new RelativeLayout.LayoutParams(
				mTwoColumnImageWidth, mTwoColumnImageWidth);
		mThreeColumnLayout = new LinearLayout.LayoutParams(
				mThreeColumnImageWidth, mThreeColumnImageWidth);

		mImageList = AlbumManager.getAlbumManagerInstance(mContext).wrapAlbumImagesData();
		StoreUtils.init(mContext);

		imageClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView view = (ImageView) v;	
				
				TagHolder tagHolder = (TagHolder) view.getTag();
				
				// A cell with no tag, such as a style slot whose row lacks key "2", ignores the
				// tap.
				if(tagHolder != null){
					String url = tagHolder.tag;
					int type = tagHolder.type;
					int prefStyle = StoreUtils.readStylePref();
					// Original photos (type 0) use the saved style
					if(type == 0) type = prefStyle;
		            // The type is written back, so tapping a style preview remembers that style.
		            // For example, after a tap on the CLASSIC tile, a later tap on a plain photo
		            // (type 0) opens with CLASSIC.
		            StoreUtils.setStylePref(type);
					
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("type", String.valueOf(type));
					MobclickAgent.onEvent(mContext, "selected_type",
							param);
					Bundle bundle = new Bundle();
					bundle.putString("type", String.valueOf(type));
					mFirebaseAnalytics.logEvent("selected_type", bundle);
		            
					// EditActivity receives the photo path, not a bitmap, under the "bitmap"
					// extra.
					Intent intent = new Intent(currentActivity, EditActivity.class);
					intent.putExtra("bitmap", url);
					// Together these two flags clear the existing task, so EditActivity becomes
					// its only activity; finish() then closes this screen as well.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					currentActivity.startActivity(intent);
					currentActivity.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					currentActivity.finish();
				}
			}
		};

	}

	/**
	 * Uses the given list as is and sets neither the cell sizes nor the click listener.
	 */
	public ImageListAdapter(Context context, Activity activity, ArrayList<HashMap<String, AlbumPhotoInfo>> list) {
		mContext = context;
		mImageList = list;
		mInflater = LayoutInflater.from(mContext);
		currentActivity = activity;
	}

	public ImageListAdapter(Context context,
			ArrayList<HashMap<String, AlbumPhotoInfo>> list) {
		mContext = context;
		mImageList = list;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Scales by the horizontal dpi divided by 160. For example, 4dp at xdpi 480 is round(4 * 3) =
	 * 12px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the whole row map, not a single photo.
		return mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows 0 and 1 inflate a new view on every call and ignore convertView. They never set a
		// ViewHolder tag on the row, so the check in the photo-row branch will not reuse them as
		// photo rows.
		if (position == 0) {
			convertView = (LinearLayout) mInflater.inflate(R.layout.style_list_item, null);
			final ImageView floatImage = (ImageView) convertView.findViewById(R.id.main_style_one);
			floatImage.setLayoutParams(mTwoColumnLayout);
			floatImage.setOnClickListener(imageClickListener);
			TextView label = (TextView) convertView.findViewById(R.id.main_txt_one);
			label.setText(mContext.getString(R.string.main_style_float));
			
			// Key "1" is read without a null check, so the first two rows need an entry under "1".
			final String path1 = mImageList.get(position).get("1").getPhotoPath();	
			floatTarget = new Target() {
				   @Override
				   public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					  
					   // The loaded 200x200 bitmap goes to StyleBitmapTask. The styled bitmap it
					   // hands to onBlur replaces the cell image. Styling failures are ignored,
					   // which leaves the cell empty.
					   new StyleBitmapTask(mContext, bitmap, StyleType.FLOAT, new OnStyleCallback() {						
							@Override
							public void onFailure(Throwable error) {
								
							}
							
							@Override
							public void onBlur(Bitmap bitmap) {
								floatImage.setImageBitmap(bitmap);
							}
						}).execute();

				   }

				   @Override
				   public void onBitmapFailed(Drawable errorDrawable) {
					  Log.i(TAG, "on failed");
				   }

				   @Override
				   public void onPrepareLoad(Drawable placeHolderDrawable) {
					   
				}
	
			};

			// The file path is turned into a file URI for Picasso. The result arrives in
			// floatTarget instead of going straight into the view, so it can be styled first.
			Picasso.with(mContext)
				.load("file://" + path1)
				.resize(IMAGE_SIZE, IMAGE_SIZE)
				.centerCrop()
				.into(floatTarget);
				
			// The tag is set as soon as the load starts, so a tap works before the styled image
			// appears. The tap passes the unstyled photo path together with the preview's style
			// type.
			floatImage.setTag(new TagHolder(path1, StyleType.FLOAT));

			final ImageView pureImage = (ImageView) convertView.findViewById(R.id.main_style_two);
			pureImage.setLayoutParams(mTwoColumnLayout);
			pureImage.setOnClickListener(imageClickListener);			
			TextView pureTxt = (TextView) convertView.findViewById(R.id.main_txt_two);
			pureTxt.setText(mContext.getString(R.string.main_style_pure));
			
			// Without a second photo, this slot keeps its label but gets no image and no tag.
			if(mImageList.get(position).get("2") != null){
				final String path2 = mImageList.get(position).get("2").getPhotoPath();		
	
				pureTarget = new Target() {
					   @Override
					   public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						  		
						    new StyleBitmapTask(mContext, bitmap, StyleType.PURE, new OnStyleCallback() {						
								@Override
								public void onFailure(Throwable error) {
									
								}
								
								@Override
								public void onBlur(Bitmap bitmap) {
									pureImage.setImageBitmap(bitmap);
								}
							}).execute();
						    
					   }
	
					   @Override
					   public void onBitmapFailed(Drawable errorDrawable) {
	
					   }
	
					   @Override
					   public void onPrepareLoad(Drawable placeHolderDrawable) {
	
					   }
				};
				
				Picasso.with(mContext)
				.load("file://" + path2)
				.resize(IMAGE_SIZE, IMAGE_SIZE)
				.centerCrop()
				.into(pureTarget);	
				
				pureImage.setTag(new TagHolder(path2, StyleType.PURE));
			}
			
		} else if (position == 1) {
			convertView = (LinearLayout) mInflater.inflate(R.layout.style_list_item, null);

			final ImageView classicImage = (ImageView) convertView.findViewById(R.id.main_style_one);
			classicImage.setLayoutParams(mTwoColumnLayout);
			classicImage.setOnClickListener(imageClickListener);
			TextView label = (TextView) convertView.findViewById(R.id.main_txt_one);
			label.setText(mContext.getString(R.string.main_style_classic));

			final String classicPath = mImageList.get(position).get("1").getPhotoPath();
			classicTarget = new Target() {
				   @Override
				   public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					  
					   new StyleBitmapTask(mContext, bitmap, StyleType.CLASSIC, new OnStyleCallback() {						
							@Override
							public void onFailure(Throwable error) {
								
							}
							
							@Override
							public void onBlur(Bitmap bitmap) {
								classicImage.setImageBitmap(bitmap);												
							}
						}).execute();
				   }

				   @Override
				   public void onBitmapFailed(Drawable errorDrawable) {
	
				   }

				   @Override
				   public void onPrepareLoad(Drawable placeHolderDrawable) {
	
				   }
			};

			Picasso.with(mContext)
			.load("file://" + classicPath)
			.resize(IMAGE_SIZE, IMAGE_SIZE)
			.centerCrop()
			.into(classicTarget);	
			classicImage.setTag(new TagHolder(classicPath, StyleType.CLASSIC));

			final ImageView instaImage = (ImageView) convertView.findViewById(R.id.main_style_two);
			instaImage.setLayoutParams(mTwoColumnLayout);
			instaImage.setOnClickListener(imageClickListener);			
			TextView instaTxt = (TextView) convertView.findViewById(R.id.main_txt_two);
			instaTxt.setText(mContext.getString(R.string.main_style_instabg));
			
			if(mImageList.get(position).get("2") != null){
				final String path2 = mImageList.get(position).get("2").getPhotoPath();
				instaTarget = new Target() {
					   @Override
					   public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						   
						   new StyleBitmapTask(mContext, bitmap, StyleType.INSTABG, new OnStyleCallback() {						
								@Override
								public void onFailure(Throwable error) {
									
								}
								
								@Override
								public void onBlur(Bitmap bitmap) {
									instaImage.setImageBitmap(bitmap);
								}
							}).execute();
					   }

					   @Override
					   public void onBitmapFailed(Drawable errorDrawable) {
	
					   }

					   @Override
					   public void onPrepareLoad(Drawable placeHolderDrawable) {
	
					   }
				};
		
				Picasso.with(mContext)
				.load("file://" + path2)
				.resize(IMAGE_SIZE, IMAGE_SIZE)
				.centerCrop()
				.into(instaTarget);	
				instaImage.setTag(new TagHolder(path2, StyleType.INSTABG));
			}

		} else {
			ViewHolder holder = null;
			// A recycled view is reused only when it was built here as a photo row. Style rows
			// carry no ViewHolder tag, so they fail this check and a new row is inflated.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				convertView = (LinearLayout) mInflater.inflate(R.layout.original_list_item, null);
				holder.firstImg = (ImageView) convertView
						.findViewById(R.id.main_original_one);
				holder.firstImg.setLayoutParams(mThreeColumnLayout);
				holder.firstImg.setOnClickListener(imageClickListener);
				holder.secondImg = (ImageView) convertView
						.findViewById(R.id.main_original_two);
				holder.secondImg.setLayoutParams(mThreeColumnLayout);
				holder.secondImg.setOnClickListener(imageClickListener);
				holder.thirdImg = (ImageView) convertView
						.findViewById(R.id.main_original_three);
				holder.thirdImg.setLayoutParams(mThreeColumnLayout);
				holder.thirdImg.setOnClickListener(imageClickListener);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Any exception during binding is only logged. The row is still returned with whatever
			// cells were bound before the failure.
			try {

				if(mImageList.get(position).get("1") != null){
					String path = mImageList.get(position).get("1").getPhotoPath();
					Picasso.with(mContext)
					.load("file://" + path)
					.centerCrop()
					.resize(IMAGE_SIZE, IMAGE_SIZE)
					.into(holder.firstImg);
					
					// Type 0 marks a plain photo; the click listener replaces it with the saved
					// style.
					holder.firstImg.setTag(new TagHolder(path, 0));
				}

				if(mImageList.get(position).get("2") != null){
					String path2 = mImageList.get(position).get("2").getPhotoPath();	
					Picasso.with(mContext)
					.load("file://" + path2)
					.centerCrop()
					.resize(IMAGE_SIZE, IMAGE_SIZE)
					.into(holder.secondImg);
					
					holder.secondImg.setTag(new TagHolder(path2, 0));
				} else {
					// A recycled row must not keep the photo of the row it showed before.
					Picasso.with(mContext).cancelRequest(holder.secondImg);
					holder.secondImg.setImageDrawable(null);
					holder.secondImg.setTag(null);
				}
					
								
				
				if(mImageList.get(position).get("3") != null){
					String path3 = mImageList.get(position).get("3").getPhotoPath();
					Picasso.with(mContext)
					.load("file://" + path3)
					.centerCrop()
					.resize(IMAGE_SIZE, IMAGE_SIZE)
					.into(holder.thirdImg);
					
					holder.thirdImg.setTag(new TagHolder(path3, 0));
				} else {
					// A recycled row must not keep the photo of the row it showed before.
					Picasso.with(mContext).cancelRequest(holder.thirdImg);
					holder.thirdImg.setImageDrawable(null);
					holder.thirdImg.setTag(null);
				}

			} catch (Exception ex) {
				Log.e(TAG, "Image loader error " + ex.getMessage());
			}
		}

		return convertView;
	}

	/**
	 * Stored as the row's tag. It lets a recycled photo row reuse its three cells, whose sizes and
	 * click listener are set once when the row is inflated.
	 */
	class ViewHolder {
		public ImageView firstImg;
		public ImageView secondImg;
		public ImageView thirdImg;
	}

	class StyleHolder {
		public ImageView imgeOne;
		public ImageView imageTwo;
	}
	
	/**
	 * Cell tag read by the click listener: the photo path to open and the style type, with 0 for a
	 * plain photo.
	 */
	class TagHolder {
		String tag;
		int type;
		
		public TagHolder(String path, int tagType){
			tag = path;
			type = tagType;
		}
		
		public int getType(){
			return this.type;
		}
	}
}
