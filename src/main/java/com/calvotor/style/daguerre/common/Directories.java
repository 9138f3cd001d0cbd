/*
 * Builds and hands out the file paths the app uses on external storage. init must run first, as
 * DaguerreApp.onCreate does. It derives a dot-prefixed working root and a plain root from the app
 * name, fills the subfolder fields through initPaths, and creates the folders. Until then the path
 * fields stay null. getNewPhotoPath and getExternalPhotoPath check for existing files to pick a
 * name that is not yet taken.
 */
package com.calvotor.style.daguerre.common;

import android.content.Context;
import android.os.Environment;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.application.DaguerreApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Directories {

    /**
     * Fixed camera folder, resolved once when the class loads rather than in init.
     */
    private static final String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
    /*内部储存*/
    private static String sRoot;
    private static String sCacheDir;
    private static String sSelfPhotoPath;
    private static String mCropDir;

    private static String sTempPhotoPath;

    private static String sShareDir;
    private static String sUserDataDir;
    private static String sLocalPhotoDir;

    /*外部储存*/
    private static String sExternalRoot;
    private static String sExternalPhotoDir;


    private static final String NEW_IMAGE_PREFIX = "IMG_";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final long MIN_SD_CARD_SPACE = 5 * 1024 * 1024;

    /**
     * Computes the app's paths and creates its directories on external storage.
     */
    public static void init(Context context) {
        // The dot-prefixed root holds working files (cache, data, share, crop, photo);
        // sExternalRoot below, without the dot, is where getExternalPhotoPath names new photos.
        sRoot = Environment.getExternalStorageDirectory() + "/."
                + context.getString(R.string.app_name);


        sExternalRoot = Environment.getExternalStorageDirectory() + "/"
                + context.getString(R.string.app_name);
        // initPaths builds every subfolder from sRoot and sExternalRoot, so both must be assigned
        // first.
        initPaths();

        sSelfPhotoPath = getSelfPhotoPath(context);

        new File(sRoot).mkdirs();
        new File(sExternalRoot).mkdirs();
        // The regex drops the last path segment, so this creates the DCIM parent of the camera
        // folder.
        new File(PHOTO_DIR.split("/[^/]*$")[0]).mkdirs();
        new File(sLocalPhotoDir).mkdirs();
        new File(sUserDataDir).mkdirs();
        new File(sCacheDir).mkdirs();
        new File(sShareDir).mkdirs();
        // mkdir creates only the last level; it works because sRoot already exists from the mkdirs
        // call above.
        new File(getCropDir()).mkdir();
    }

    public static String getPhotoDir() {
        // return photo directory on SD card
        return PHOTO_DIR;
    }

    public static String getRootDir() {
        return sRoot;
    }

    public static String getExternalRootDir() {
        return sExternalRoot;
    }

    public static String getCacheDir() {
        return sCacheDir;
    }

    public static String getUserDataDir() {
        return sUserDataDir;
    }

    /**
     * A negative hash code gives a name starting with a minus sign; sCacheDir already ends in a
     * slash, so no separator is added.
     */
    public static String getCachedFilePath(String url) {
        // the hashCode of the path is used as cache file name
        String filename = url.hashCode() + ".jpg";
        return sCacheDir + filename;
    }

    public static String getBigPicCachedFilePath(String url) {
        // the hashCode of the path is used as cache file name
        String bigurl;
        if (url == null) {
            bigurl = System.currentTimeMillis() + "_bigpic.jpg";
        } else {
            String filename = url.hashCode() + "_bigpic.jpg";
            bigurl = sCacheDir + filename;
        }


        return bigurl;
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

    /**
     * IMG_ plus today's date as eight digits (year, month, day), so every image from one day
     * starts from the same base name.
     */
    public static String getNewImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String filename = dateFormat.format(date);
        return NEW_IMAGE_PREFIX + filename;
    }

    /**
     * Tries IMG_<date>.jpg, then IMG_<date>_1.jpg, _2 and so on in sLocalPhotoDir, returning the
     * first path with no file; nothing is created, so two calls before a save return the same
     * path.
     */
    public static String getNewPhotoPath() {
        String name = getNewImageFileName();
        File file = new File(getLocalPhotoDir(), name + ".jpg");
        int i = 1;
        while (file.exists()) {
            String newName = name + "_" + String.valueOf(i) + ".jpg";
            file = new File(getLocalPhotoDir(), newName);
            i++;
        }
        return file.getAbsolutePath();
    }

    /**
     * Same counter scheme as getNewPhotoPath, but under sExternalRoot.
     */
    public static String getExternalPhotoPath() {
        String name = getNewImageFileName();
        File file = new File(sExternalPhotoDir, name + ".jpg");
        int i = 1;
        while (file.exists()) {
            String newName = name + "_" + String.valueOf(i) + ".jpg";
            file = new File(sExternalPhotoDir, newName);
            i++;
        }
        return file.getAbsolutePath();
    }


    /**
     * A null context falls back to the Application singleton, which is set only once
     * DaguerreApp.onCreate has run; the file lives in internal app storage, not under sRoot.
     */
    private static String getSelfPhotoPath(Context c) {
        return c == null ? DaguerreApp.getInstance().getFilesDir() + "/self_photo.jpg"
                : c.getFilesDir() + "/self_photo.jpg";
    }

    private static void initPaths() {
        sTempPhotoPath = sRoot + "/temp.jpg";
        sLocalPhotoDir = sRoot + "/photo";
        sExternalPhotoDir = sExternalRoot;
        // Cache, data, share and crop end in a slash because file names are appended by plain
        // concatenation; the photo paths have none and are joined through File instead.
        sCacheDir = sRoot + "/cache/";
        sUserDataDir = sRoot + "/data/";
        sShareDir = sRoot + "/share/";
        setCropDir(sRoot + "/crop/");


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

    public static String getCropDir() {
        return mCropDir;
    }

    public static void setCropDir(String cropDir) {
        mCropDir = cropDir;
    }
}
