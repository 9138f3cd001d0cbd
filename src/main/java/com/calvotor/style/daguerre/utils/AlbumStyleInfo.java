/*
 * Adds a style tag, NONE until set, to an image record; the style enum is package-private.
 */
package com.calvotor.style.daguerre.utils;

public class AlbumStyleInfo extends AlbumPhotoInfo{
	private STYLE mPhotoStyle = STYLE.NONE;
	enum STYLE {
		NONE,
		BLUR, 
		FLOAT,
		FRAME,
		MIRROR
	}
	public void setPhotoStyle(STYLE style){
		mPhotoStyle = style;
	}
	public STYLE getPhotoStyle(){
		return mPhotoStyle;
	}
}
