/*
 * Stores integers in the "instastyle" shared preferences file through one static Context that init
 * saves; readStylePref and setStylePref apply this to the "style" key. init must run before any
 * read or write, since mContext starts as null.
 */
package com.calvotor.style.daguerre.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreUtils
{
  private static Context mContext = null;
  private static final String STYLE = "style";
  private static final String TAG="StoreUtils";
  private static final String INSTA = "instastyle";

  /**
   * Store the context used to open the shared preferences.
   */
  public static void init(Context context) {
    mContext = context;
  }

  /**
   * default value is 0
   */
  public static int readIntSharedPref(String private_tag) {
	  SharedPreferences settings = mContext.getSharedPreferences(INSTA, Context.MODE_PRIVATE);
	  int result = settings.getInt(private_tag, 0);
	  return result;
  }

  public static void setIntSharedPref(String private_tag, int value) {
	  SharedPreferences settings = mContext.getSharedPreferences(INSTA, Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = settings.edit();
	  editor.putInt(private_tag, value);
	  // commit writes the value synchronously, so a read right after this call sees it.
	  editor.commit();
  }

  public static int readStylePref() {
	  return readIntSharedPref(STYLE);
  }

  public static void setStylePref(int index) {
	  setIntSharedPref(STYLE, index);
  }
}
