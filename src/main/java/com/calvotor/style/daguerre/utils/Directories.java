/*
 * Builds and creates the app's storage folders under external storage and hands out paths for
 * photos, cache files and share files. init must run first: it sets the two root folders, derives
 * the rest in initPaths and creates each folder, and until then those path fields are null. New
 * photo names combine a date stamp with a counter that skips existing files.
 */
package com.calvotor.style.daguerre.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Directories {

	/**
	 * Fixed at class load from the external storage root, unlike the other paths, which init sets.
	 */
	private static final String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
	private static String sRoot;
	private static String sExternalRoot;

	private static String sTempPhotoPath;
	private static String sSelfPhotoPath;

	private static String sApkPath;
	private static String sLocalPhotoDir;
	private static String sExternalPhotoDir;
	private static String sCacheDir;
	private static String sUserDataDir;
	private static String sShareDir;
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static final long MIN_SD_CARD_SPACE = 5 * 1024 * 1024;
	private static final String NEW_IMAGE_PREFIX = "IMG_";

	public static void init(Context context) {
		sRoot = Environment.getExternalStorageDirectory() + "/.CloudGallery";
		sExternalRoot = Environment.getExternalStorageDirectory() + "/百度相册";
		initPaths();

		new File(sRoot).mkdirs();
		new File(sExternalRoot).mkdirs();
		// The regex strips the last path segment, so this creates the parent of PHOTO_DIR:
		// ".../DCIM/Camera" becomes ".../DCIM".
		new File(PHOTO_DIR.split("/[^/]*$")[0]).mkdirs();
		new File(sLocalPhotoDir).mkdirs();
		new File(sUserDataDir).mkdirs();
		new File(sCacheDir).mkdirs();
		new File(sShareDir).mkdirs();
	}

	public static String getApkPath() {
		return sApkPath;
	}

	public static String getPhotoDir() {
		return PHOTO_DIR;
	}

	public static String getRootDir() {
		return sRoot;
	}

	public static String getCacheDir() {
		return sCacheDir;
	}

	public static String getUserDataDir() {
		return sUserDataDir;
	}

	public static String getCachedFilePath(String url) {
		// String.hashCode can be negative or shared by two URLs, giving names like "-1234.jpg" and
		// mapping distinct URLs to one file; sCacheDir already ends with a slash.
		String filename = url.hashCode() + ".jpg";
		return sCacheDir + filename;
	}
	public static String getBigPicCachedFilePath(String url) {

		String filename;
		// With no URL the name is time-based and returned without the cache directory.
		if( url == null){
			filename = System.currentTimeMillis() + "_bigpic.jpg";
			return filename ;
		}
		filename = url.hashCode()  + "_bigpic.jpg";
		return sCacheDir + filename;
	}
	public static String getSelfPhotoPath() {
		return sSelfPhotoPath;
	}

	public static String getTempPhotoPath() {
		return sTempPhotoPath;
	}

	public static String getLocalPhotoDir() {
		return sLocalPhotoDir;
	}

	public static String getNewImageFileName(){
		Date data = new Date(System.currentTimeMillis());
		// Formats in the default time zone, so every photo taken on one day starts from the same
		// stem, "IMG_" plus eight digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String time = sdf.format(data);
		return NEW_IMAGE_PREFIX + time;
	}


	/**
	 * The first candidate ends ".jpg"; numbered ones end "_1.jpg", "_2.jpg" and so on. The
	 * exists check and any later write are separate steps.
	 */
	public static String getNewPhotoPath() {
		String time = getNewImageFileName();
		File f = new File(Directories.getLocalPhotoDir(), time + ".jpg");
		int i = 1;
		while (f.exists()) {
			String newName = time + "_" + String.valueOf(i) + ".jpg";
			f = new File(Directories.getLocalPhotoDir(), newName);
			i++;
		}
		return f.getAbsolutePath();
	}

	/**
	 * Same naming scheme as getNewPhotoPath, but in the external folder set by init.
	 */
	public static String getExternalPhotoPath() {
		String time = getNewImageFileName();
		File f = new File(sExternalPhotoDir, time + ".jpg");
		int i = 1;
		while (f.exists()) {
			String newName = time + "_" + String.valueOf(i) + ".jpg";
			f = new File(sExternalPhotoDir, newName);
			i++;
		}
		return f.getAbsolutePath();
	}

	private static void initPaths() {
		// The cache, data and share dirs end with "/" so callers append plain file names; the
		// photo dir has no trailing slash and is used as a File parent.
		sTempPhotoPath = sRoot + "/temp.jpg";
		sLocalPhotoDir = sRoot + "/photo";
		sExternalPhotoDir = sExternalRoot;
		sCacheDir = sRoot + "/cache/";
		sUserDataDir = sRoot + "/data/";
		sShareDir = sRoot + "/share/";
	}

	public static String getPhotoUserSave() {
		return sExternalPhotoDir + "/";
	}

	public static String getExternalBaiduPhotoDir() {
		return sExternalPhotoDir;
	}

	public static String getFaceStarLocalSharePath() {
		return sShareDir + "ftshare.jpg";
	}

	public static String getFaceStarLocalUploadPath() {
		return sShareDir + "ftupload.jpg";
	}
}
