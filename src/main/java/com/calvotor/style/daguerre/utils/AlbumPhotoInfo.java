/*
 * Holds one image's MediaStore id, file path, display name and date-taken value, all as strings,
 * and supplies a comparator that orders such records newest first. The class is Serializable, so
 * records can be passed in serialized form.
 */
package com.calvotor.style.daguerre.utils;

import java.io.Serializable;
import java.util.Comparator;

public class AlbumPhotoInfo implements Serializable{
	private String mPhotoId;
	private String mPhotoPath;
	private String mPhotoName;
	private String mPhotoDate;

	public String getPhotoId() {
		return mPhotoId;
	}
	public void setPhotoId(String photoId) {
		this.mPhotoId = photoId;
	}

	public String getPhotoPath() {
		return mPhotoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.mPhotoPath = photoPath;
	}
	public String getPhotoName() {
		return mPhotoName;
	}
	public void setPhotoName(String name) {
		this.mPhotoName = name;
	}
	public String getPhotoDate() {
		return mPhotoDate;
	}
	public void setPhotoDate(String date) {
		this.mPhotoDate = date;
	}

	/**
	 * Written into a record whose date is null or empty, so it sorts as the shortest and therefore
	 * oldest value.
	 */
	private static final String DATE_MISSING = "0";
	/**
	 * Comparator of photo's date.
	 * 
	 */
	public static class DateComparator implements Comparator<AlbumPhotoInfo>{
		@Override
		public int compare(AlbumPhotoInfo lPhotoInfo, AlbumPhotoInfo rPhotoInfo) {
			// The placeholder is written back into the compared objects, so sorting changes their
			// date fields.
			if(lPhotoInfo.getPhotoDate() == null || lPhotoInfo.getPhotoDate().equals("")){
				lPhotoInfo.setPhotoDate(DATE_MISSING);
			}
			if(rPhotoInfo.getPhotoDate() == null || rPhotoInfo.getPhotoDate().equals("")){
				rPhotoInfo.setPhotoDate(DATE_MISSING);
			}	

			String leftPhotoDate = lPhotoInfo.getPhotoDate();
			String rigthPhotoDate = rPhotoInfo.getPhotoDate();
			int result = 0;
			// Needs ten characters on both sides; for a thirteen-digit millisecond value the first
			// ten digits are whole seconds. Example: 1400000000123 against 1300000000999 compares
			// 1400000000 with 1300000000 and puts the left one first.
			if(leftPhotoDate.length() >= 10 && rigthPhotoDate.length() >= 10){
				try{
					long leftLong = Long.parseLong(leftPhotoDate.substring(0, 10));
					long rightLong = Long.parseLong(rigthPhotoDate.substring(0, 10));
					result = Long.compare(rightLong, leftLong);
				}catch(Exception e){
					//nothing to do here
				}
			}else{
				// When either date is shorter than ten characters, the longer string sorts first,
				// so "0" comes after any full timestamp; a parse failure above leaves the result
				// 0.
				result = Integer.compare(rigthPhotoDate.length(), leftPhotoDate.length());
			}
			// Positive when left is earlier, negative when it is later, 0 when equal: newest first.
			return result;
		}
	}
}
