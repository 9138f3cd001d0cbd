/*
 * Keeps one process-wide list of typefaces for text styling: five system typefaces, then fonts
 * bundled in assets, with .ttf/.otf files from a download folder on external storage put in front.
 * S_FONTS_TYPES_MP maps each list position to its typeface and is rebuilt from the list, so it
 * must follow any list change. getLocalFontDir rescans the folder and fills the file path, name
 * and display name lists used by callers. destory drops the instance so the next getInstance loads
 * everything again.
 */
package com.calvotor.style.daguerre.text.pgtext;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TextTypefaceUtils {

	private static TextTypefaceUtils utils;
	/**
	 * Key is the position in fonts_types_list; entries shift whenever a font is put at the front.
	 */
	private HashMap<Integer, Typeface> S_FONTS_TYPES_MP = new HashMap<Integer, Typeface>();
	private ArrayList<Typeface> fonts_types_list = new ArrayList<Typeface>();
	
	/**
	 * Filled by getLocalFontDir; fonts_localdir and fonts_name get one entry per .ttf or .otf
	 * file.
	 */
	protected ArrayList<String> fonts_localdir = new ArrayList<String>();
	public ArrayList<String> fonts_realname = new ArrayList<String>();
	public ArrayList<String> fonts_name = new ArrayList<String>();
	
	/**
	 * Paired by index for the display-name lookup in getLocalFontDir; both are empty, so that
	 * lookup finds no match.
	 */
	private String[] englishname = new String[0];
	private String[] realname = new String[0];
	
	/**
	 * The list must be built before the map, since the map is copied from it.
	 */
	private TextTypefaceUtils(Context context) {
		initFontsTypesList(context);
		initFontsTypes();
	}
	
	@SuppressWarnings("unused")
	private static String getLocalLanguageStr(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
        String language_code = locale.getLanguage()+"";
        return language_code;
	}

	/**
	 * Lazily creates the single instance; context is used only by the call that creates it.
	 */
	public static synchronized TextTypefaceUtils getInstance(Context context) {
		if (utils == null) {
			utils = new TextTypefaceUtils(context);
		}
		return utils;
	}

	/**
	 * Rebuilds the map on each call, so fonts added by addfontsTypes appear here, shifting
	 * existing keys by one each.
	 */
	public HashMap<Integer, Typeface> getFontTypes() {
		initFontsTypes();
		return S_FONTS_TYPES_MP;
	}
	
	/**
	 * Puts a loaded file font at the front of the list and returns it; returns null when the file
	 * is absent or loading throws.
	 */
	public Typeface addfontsTypes(File file){
		boolean errorFlag = false;
		Typeface temptype = null;
		if(file != null && file.exists() && fonts_types_list != null){
			try {
				temptype =  Typeface.createFromFile(file);
			} catch (RuntimeException e) {
				e.printStackTrace();
				errorFlag = true;
				temptype = null;
			}
			
			if (!errorFlag) {
				fonts_types_list.add(0, temptype);
			}
		}
		return temptype;
	}

	/**
	 * Fills the list in a fixed order: five system typefaces, then the asset fonts, then each
	 * downloaded file put at index 0. Because files come oldest first, the newest ends up first:
	 * older a and newer b give [b, a, DEFAULT, …]. A RuntimeException stops the remaining loads
	 * but keeps the fonts already added.
	 */
	public void initFontsTypesList(Context context) {
		
		if (fonts_types_list == null) {
		} else {
			fonts_types_list.clear();
			try {
				AssetManager assetMgr = context.getAssets();

				fonts_types_list.add(Typeface.DEFAULT);
				fonts_types_list.add(Typeface.DEFAULT_BOLD);
				fonts_types_list.add(Typeface.MONOSPACE);
				fonts_types_list.add(Typeface.SANS_SERIF);
				fonts_types_list.add(Typeface.SERIF);


                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/always_forever.ttf"));
			

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/Bevan.ttf"));


			
                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/BlackJackRegular.ttf"));
			
                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/Billabong.ttf"));


                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/fonts/Capture_it.ttf"));

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/CaviarDreams.ttf"));

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/CuteLove.ttf"));

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/JennaSue.ttf"));

							
                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/KomikaAxis.ttf"));
			

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/Overlock_Regular.ttf"));

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/Pacifico.ttf"));

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/RockSalt.ttf"));

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/Top_Secret.ttf"));

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/Market_Deco.ttf"));

                fonts_types_list.add(Typeface.createFromAsset(assetMgr, "fonts/Cursivestandard.ttf"));

				getLocalFontDir();
				for(int i=0; i < fonts_localdir.size(); i++)
				{
					fonts_types_list.add(0, Typeface.createFromFile(fonts_localdir.get(i)));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}
	}

	private void initFontsTypes() {
		S_FONTS_TYPES_MP.clear();
		try {
			for (int i = 0; i < fonts_types_list.size(); i++) {
				S_FONTS_TYPES_MP.put(i, fonts_types_list.get(i));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the map and drops the instance, so the next getInstance rebuilds everything from
	 * assets and storage.
	 */
	public static synchronized void destory() {
		if (utils != null && utils.S_FONTS_TYPES_MP != null) {
			Log.e("typeface utils", "destory");
			utils.S_FONTS_TYPES_MP.clear();
		}
		utils = null;
	}
	
	/**
	 * Creates the folder if it is missing and clears all three name lists before rescanning.
	 */
	private void getLocalFontDir(){
		fonts_localdir.clear();
		fonts_realname.clear();
		fonts_name.clear();
		String path=getDownloadFontsPath();
		 
		File file = new File(path);	
		File[] fileF;
		if(!file.exists()){
			if(!file.mkdirs()){
				fileF = new File[0];
			}else{
				fileF = file.listFiles();
			}
		}else{
			fileF = file.listFiles();
		}
		// listFiles gives null for a folder that cannot be read, e.g. without storage permission.
		if(fileF == null){
			fileF = new File[0];
		}
	 
		String[]filesName=new String[fileF.length];
		 
		// Sort files by last-modified time, oldest first
		for(int i=0;i<fileF.length;i++){
			for(int j=0;j<fileF.length-1-i;j++){
				if(fileF[j].lastModified()>fileF[j+1].lastModified()){
					File tempfile = fileF[j];
					fileF[j]=fileF[j+1];
					fileF[j+1]=tempfile;	
				}			
			}
		}	
		for(int i=0;i<fileF.length;i++){
			filesName[i]=fileF[i].getName();		
		}
		for(int i=0;i<filesName.length;i++){
			// The suffix test is case sensitive, so "FONT.TTF" is skipped. The name is cut at the
			// first ".ttf": "Roboto.ttf" gives "Roboto".
			if(filesName[i].endsWith(".ttf")){
				fonts_localdir.add(path+"/"+filesName[i]);
				String tempstr = filesName[i].substring(0,filesName[i].indexOf(".ttf"));
				fonts_name.add(tempstr);

				// Names containing one of these words get a display name only on a match in
				// englishname, taking realname at the same index.
				if(tempstr.indexOf("chinese") > -1 || 
						tempstr.indexOf("japanese") > -1 ||
						tempstr.indexOf("korean") > -1 ||
						tempstr.indexOf("arabic") > -1 ){
					for (int j = 0; j < englishname.length; j++) {
						if(tempstr.equals(englishname[j])){
							fonts_realname.add(realname[j]);
							break;
						}
					}
				}else {
					fonts_realname.add(tempstr);
				}
			}else if(filesName[i].endsWith(".otf")){

				fonts_localdir.add(path+"/"+filesName[i]);
				fonts_realname.add(filesName[i].substring(0,filesName[i].indexOf(".otf")));
				fonts_name.add(filesName[i].substring(0,filesName[i].indexOf(".otf")));
			}
		}
	}
	
	/**
	 * Each call rescans the folder before returning the list.
	 */
	public ArrayList<String> getFontsName(){
		getLocalFontDir();
		return fonts_name;
	}
	
	public ArrayList<String> getFontsRealName(){
		getLocalFontDir();
		return fonts_realname;
	}
	public String getDownloadFontsPath(){
		// The folder lies under the external storage root.
		String DWONLOAD_PATH= Environment.getExternalStorageDirectory().getAbsolutePath() +"/inframe/.Fonts";
		
		return DWONLOAD_PATH;
	}
	
}
