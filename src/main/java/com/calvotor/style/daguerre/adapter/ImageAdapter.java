package com.calvotor.style.daguerre.adapter;

import android.widget.BaseAdapter;

// Common base class for the image adapters
public abstract class ImageAdapter extends BaseAdapter {
	/**
	 * Shared log tag; ImageListAdapter declares its own TAG, which hides this one.
	 */
	protected static final String TAG = "ImageAdapter";
	
}
