package com.calvotor.style.daguerre.activity;

import android.app.Activity;

/**
 * The app's base Activity. The screens extend it and keep their own lifecycle work.
 */
public class DaguerreActivity extends Activity {

}
