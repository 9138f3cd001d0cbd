/*
 * Loads the device's external image list from MediaStore, newest modified first, and groups it
 * into rows of keyed slots for display. A single shared instance, made by getAlbumManagerInstance,
 * caches the list once LocalAlbumsTask finishes. getLocalAlbum either hands that cache to a
 * listener at once or starts the task, whose onPostExecute stores the list, marks the state
 * FINISHED and calls the last registered listener. The wrap and top-image methods skip the cache
 * and run a fresh blocking query through getAllAlbumImages on the calling thread.
 */
package com.calvotor.style.daguerre.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumManager {

	private static final String TAG = "AlbumManager";
	/**
	 * Number of newest images placed in the leading two-per-row block, and the offset where the
	 * three-per-row block starts.
	 */
	private static final int SYTLELENGTH = 4;
	/**
	 * Keys for the slots within one row map; a row holds two or three of them.
	 */
	public static final String FIRST_IMAGE = "1";
	public static final String SECOND_IMAGE = "2";
	public static final String THIRD_IMAGE = "3";
	public static AlbumManager albumManagerInstance;

	/**
	 * Set to LOADING by the task constructor, on the calling thread before execute, so a second
	 * getLocalAlbum call already sees it; onPostExecute sets it to FINISHED.
	 */
	private LocalAlbumState mAlbumState = LocalAlbumState.NONE;

	/**
	 * Cache filled by onPostExecute; null until the first task finishes.
	 */
	private ArrayList<AlbumPhotoInfo> mAlbumList;

	private Context mContext;
	/**
	 * Only one listener is kept; each new request replaces the previous one, so only the latest
	 * caller is notified.
	 */
	private OnAlbumLoaderListener mAlbumLoaderListener;
	private ContentResolver mContentResolver;

	public enum LocalAlbumState {
		NONE, 
		LOADING, 
		RELOADING, 
		FINISHED, 
		FAILED
	}

	public interface OnAlbumLoaderListener {
		/**
		 * @param data typically ListView.getAdapter().addData(elements)
		 * <br/> eg: mListView.getAdapter().addData(data);
		 */
		void onDataLoadedPart(List<? extends AlbumPhotoInfo> data);
		void onDataLoadedFinish(List<? extends AlbumPhotoInfo> data);
		void onDataLoadedError(int errorCode);
	}

	private AlbumManager(Context context) {
		super();
		this.mContext = context;
	}
	/**
	 * Synchronized so two threads can't both build an instance; the context passed first is kept
	 * and later arguments are ignored.
	 */
	public static synchronized AlbumManager getAlbumManagerInstance(Context context){
		if(albumManagerInstance == null){
			albumManagerInstance = new AlbumManager(context);
		}
		return albumManagerInstance;
	}

	public void getLocalAlbum(OnAlbumLoaderListener listener) {
		getLocalAlbum(listener, false);
	}

	public void getLocalAlbum(OnAlbumLoaderListener listener, boolean isReload) {
		// The cache is reused only when it is non-empty, so after an empty result every later call
		// goes down the loading path again.
		if (mAlbumList != null && mAlbumList.size() > 0 && !isReload) {
			if (listener != null) {
				listener.onDataLoadedFinish(mAlbumList);
			}
		} else {
			if (mAlbumState == LocalAlbumState.LOADING) {
				// a loading task is already running; it delivers its data
				// to this listener once it is finished.
				mAlbumLoaderListener = listener;
			}else{
				// Runs the query off the calling thread; doInBackground ignores the string
				// argument.
				mAlbumLoaderListener = listener;
				new LocalAlbumsTask().execute("");
			}
		}
	}
	/**
	 * Copies at most SYTLELENGTH newest images, one slot each.
	 */
	public AlbumPhotoInfo[] getTopStyleImages(){
		ArrayList<AlbumPhotoInfo> allImages = getAllAlbumImages();
		if(allImages==null || allImages.size()==0) return null;
		// Example: with 10 images the first 4 are copied; with 2 images the array has length 2.
		int styleLength = Math.min(SYTLELENGTH, allImages.size());
		AlbumPhotoInfo[] array = new AlbumPhotoInfo[styleLength];
		for(int i =0;i<styleLength;i++){
			array[i] =  allImages.get(i);
		}
		return array;
	}
	/**
	 * Builds up to two rows from the four newest images. Returns null when MediaStore has no images.
	 */
	public ArrayList<HashMap<String, AlbumPhotoInfo>> wrapStyleImagesData() {
		ArrayList<HashMap<String, AlbumPhotoInfo>> list = new ArrayList<HashMap<String, AlbumPhotoInfo>>();
		ArrayList<AlbumPhotoInfo> allImages = getAllAlbumImages();
		//if no images for sd, return null
		if(allImages.size() == 0)
			return null;
		// Two rows at most, and a row is built only when its first index exists: 3 images give
		// rows {img0, img1} and {img2, null}.
		for(int i =0;i<2 && i*2<allImages.size();i++){
			HashMap<String, AlbumPhotoInfo> temp = new HashMap<String, AlbumPhotoInfo>();
			temp.put(FIRST_IMAGE, allImages.get(i*2));
			try {
				temp.put(SECOND_IMAGE, allImages.get(i*2+1));
			} catch (Exception e) {
				temp.put(SECOND_IMAGE, null);
			}
			list.add(temp);
		}
		return list;
	}
	/**
	 * Up to four images go two per row; with more, the first four fill two pair rows and the rest
	 * go three per row. An empty list gives an empty result, not null.
	 */
	public ArrayList<HashMap<String, AlbumPhotoInfo>> wrapOriginalImagesData() {
		ArrayList<HashMap<String, AlbumPhotoInfo>> list = new ArrayList<HashMap<String, AlbumPhotoInfo>>();
		ArrayList<AlbumPhotoInfo> allImages = getAllAlbumImages();
		int styleLength = allImages.size();
		if(styleLength <= 4){
			// Example: 3 images give ceil(1.5) = 2 rows, the second holding img2 and a null second
			// slot.
			styleLength = (int)Math.ceil((float)styleLength/2);
			for(int i =0;i<styleLength;i++){
				HashMap<String, AlbumPhotoInfo> temp = new HashMap<String, AlbumPhotoInfo>();
				
				try {
					temp.put(FIRST_IMAGE, allImages.get(i*2));
				} catch (Exception e) {
					temp.put(FIRST_IMAGE, null);
				}
				try {
					temp.put(SECOND_IMAGE, allImages.get(i*2+1));
				} catch (Exception e) {
					temp.put(SECOND_IMAGE, null);
				}
				
				list.add(temp);
			}
			return list;
		}
		for(int i =0;i<2;i++){
			HashMap<String, AlbumPhotoInfo> temp = new HashMap<String, AlbumPhotoInfo>();
			
			try {
				temp.put(FIRST_IMAGE, allImages.get(i*2));
			} catch (Exception e) {
				temp.put(FIRST_IMAGE, null);
			}
			try {
				temp.put(SECOND_IMAGE, allImages.get(i*2+1));
			} catch (Exception e) {
				temp.put(SECOND_IMAGE, null);
			}
			
			list.add(temp);
		}
		// Example: 10 images leave 6 after the first four, giving ceil(6/3) = 2 rows of img4-6 and
		// img7-9; 8 images give a last row holding only img7.
		styleLength = (int)Math.ceil((float)(allImages.size()-SYTLELENGTH)/3);
		for(int i =0; i< styleLength;i++){
			HashMap<String, AlbumPhotoInfo> temp = new HashMap<String, AlbumPhotoInfo>();
			temp.put(FIRST_IMAGE, allImages.get(3*i+SYTLELENGTH));
			// Unlike the pair rows, a missing slot here is left out of the map rather than stored
			// as null, so readers meet both absent keys and null values.
			try {
				temp.put(SECOND_IMAGE, allImages.get(3*i+1+SYTLELENGTH));
			} catch (Exception e) {
			}
			try {
				temp.put(THIRD_IMAGE, allImages.get(3*i+2+SYTLELENGTH));
			} catch (Exception e) {
			}
			list.add(temp);
		}
		return list;
	} 
	public ArrayList<HashMap<String, AlbumPhotoInfo>> wrapAlbumImagesData() {
		ArrayList<HashMap<String, AlbumPhotoInfo>> list = new ArrayList<HashMap<String, AlbumPhotoInfo>>();
		// Each call to wrapOriginalImagesData runs its own MediaStore query, so the check and the
		// copy query twice.
		if(wrapOriginalImagesData() != null)
			list.addAll(wrapOriginalImagesData());
		return list;
	} 
	
	/**
	 * Queries on the calling thread and returns an empty list, not null, when there is no cursor
	 * or no rows; the DATE_MODIFIED descending order puts the most recently modified image at
	 * index 0.
	 */
	public ArrayList<AlbumPhotoInfo> getAllAlbumImages() {
		mContentResolver = mContext.getContentResolver();

		ArrayList<AlbumPhotoInfo> mAlbumPhotoInfo = new ArrayList<AlbumPhotoInfo>();

		String[] projection = {
				MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.PICASA_ID,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DISPLAY_NAME,
				MediaStore.Images.ImageColumns.TITLE,
				MediaStore.Images.ImageColumns.SIZE,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN,
		};
		Cursor cursor = mContentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, 
				null, 
				null, 
				MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
		if (cursor != null && !cursor.isClosed()) {
			while (cursor.moveToNext()) {
				AlbumPhotoInfo info = new AlbumPhotoInfo();
				// Of the projected columns, only these four are copied into each AlbumPhotoInfo.
				int photoIDIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
				int photoPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
				int photoNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
				int photoDateIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);

				String id = cursor.getString(photoIDIndex);
				String path = cursor.getString(photoPathIndex);
				String name = cursor.getString(photoNameIndex);
				// DATE_TAKEN is kept as a string, the form DateComparator parses.
				String date = cursor.getString(photoDateIndex);
				info.setPhotoId(id);
				info.setPhotoPath(path);
				info.setPhotoName(name);
				info.setPhotoDate(date);
				mAlbumPhotoInfo.add(info);
			}
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return mAlbumPhotoInfo;
	}
	public ArrayList<AlbumPhotoInfo> loadLocalAlbumList() {
		return mAlbumList;
	}

	private class LocalAlbumsTask extends AsyncTask<Object, Object, Object> {
		public LocalAlbumsTask(){
			mAlbumState = LocalAlbumState.LOADING;
		}
		@Override
		protected Object doInBackground(Object... params) {
			// The returned list reaches onPostExecute on the main thread.
			return getAllAlbumImages();
		}

		@Override
		protected void onProgressUpdate(Object... values){
			((Integer) values[0]).intValue();
			//TODO load part data, if you need any progressing or partly data showing
		}

		@Override
		protected void onCancelled(){
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object data) {
			mAlbumList = (ArrayList<AlbumPhotoInfo>) data;
			mAlbumState = LocalAlbumState.FINISHED;
			// An empty result is stored and marked FINISHED, but no listener is called.
			if(mAlbumLoaderListener != null && mAlbumList != null && mAlbumList.size() != 0)
				mAlbumLoaderListener.onDataLoadedFinish(mAlbumList);
		}
	}

	/**
	 * Maps a file path to its MediaStore id, then asks for the micro-kind thumbnail of that id;
	 * returns null when no row has that path.
	 */
	public static Bitmap getThumbnail(ContentResolver cr, String path)
			throws Exception {

		Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		// If several rows share the path, the first row's id is used.
		if (ca != null && ca.moveToFirst()) {
			int id = ca.getInt(ca
					.getColumnIndex(MediaStore.Images.Media._ID));
			ca.close();
			return MediaStore.Images.Thumbnails.getThumbnail(cr, id,
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}
		ca.close();
		return null;

	}
}
