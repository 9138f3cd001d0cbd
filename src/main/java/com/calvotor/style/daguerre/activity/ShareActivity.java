/*
 * Shows a processed image with a grid of share targets and an ad banner, and sends the image to a
 * chosen app or saves it to the gallery. onCreate reads the image path from the launching intent's
 * "share" extra and builds the grid through ShareGridAdapter, whose entries come from initIconList
 * filtering the icons table by installed packages. It then starts BitmapLoadTask to decode a
 * preview off the UI thread. Each grid cell carries its target's view id, so a tap routes through
 * shareUserImage to saving, a package-targeted send or a system chooser.
 */
package com.calvotor.style.daguerre.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.adapter.ImageViewPopupHelper;
import com.calvotor.style.daguerre.utils.BitmapUtils;
import com.calvotor.style.daguerre.utils.ImageSave;
import com.calvotor.style.daguerre.utils.LogUtils;
import com.calvotor.style.daguerre.utils.ScreenInfo;
import com.umeng.analytics.MobclickAgent;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends DaguerreActivity {

    /**
     * One grid entry: the icon drawable, the label text, the package used for the installed check,
     * and the view id that shareUserImage switches on.
     */
    class ShareIcons {

        private int iconId;
        private String name;
        private String packageName;
        private int resId;

        ShareIcons(int icon, String txt, String pn, int res) {
            this.iconId = icon;
            this.name = txt;
            this.packageName = pn;
            this.resId = res;
        }

        public int getIconId() {
            return this.iconId;
        }

        public String getDisplayName() {
            return this.name;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public int getResourceId() {
            return this.resId;
        }
    }

    /**
     * Backs the share grid. Its list is built once in the constructor and never changes
     * afterwards, so counts and positions stay fixed for the adapter's life.
     */
    class ShareGridAdapter extends BaseAdapter {

        private ArrayList shareIconList;

        ShareGridAdapter(Context context, Object[][] icon) {
            // This assigns the outer activity's mContext, not a field of the adapter. initIconList
            // on the next line reads that field for the installed-package checks.
            mContext = context;
            this.shareIconList = initIconList(icon);
        }

        public int getCount() {
            return this.shareIconList.size();
        }

        public Object getItem(int position) {
            return this.shareIconList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new cell on every call without reusing convertView and sets each cell to a
         * third of the screen width. It stamps the entry's resource id onto the cell as its view
         * id, so the click listener can tell which target was tapped.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView;
            itemView = (LinearLayout) mInflater.inflate(R.layout.share_item, null);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.share_img);
            TextView txtView = (TextView) itemView.findViewById(R.id.share_des);
            int width = ScreenInfo.getScreenWidth(ShareActivity.this.mContext) / 3;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);

            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(((ShareIcons) this.shareIconList.get(position)).getIconId());
            itemView.setId(((ShareIcons) this.shareIconList.get(position)).getResourceId());
            txtView.setText(((ShareIcons) this.shareIconList.get(position)).getDisplayName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the cell itself, so v.getId() is the resource id that was set on it
                    // above.
                    shareUserImage(v.getId());
                }
            });

            return itemView;
        }

    }
    private static final String TAG = "ShareActivity";

    /**
     * Intent extra key under which the caller passes the image file path. onCreate reads it, and
     * BitmapLoadTask reads it again.
     */
    public static final String SHAREIMAGE = "share";
    private String instagram = "com.instagram.android";
    private String twitter = "com.twitter.android";
    private String whatsapp = "com.whatsapp";
    /**
     * Used as the package value for both the save and others rows. initIconList adds those two
     * rows without any installed check, so this value is never looked up.
     */
    private String SAVE = "save";
    private AdView mAdView;

    private float mItemWidth = 45.3F;
    /**
     * Each row is {icon drawable, label, package, view id}. initIconList always shows the first
     * row (save) and the last row (others), and filters only the rows between them by
     * installation, so reordering rows changes which entries always appear.
     */
    private Object[][] icons = new Object[][]{{Integer.valueOf(R.drawable.share_save), "Save", this.SAVE, Integer.valueOf(R.id.share_save)}, {Integer
            .valueOf(R.drawable.share_ins), "Instagram", this.instagram, Integer.valueOf(R.id.share_instagram)}, {Integer.valueOf(R.drawable.share_whatsapp), "WhatsApp",
            this.whatsapp, Integer.valueOf(R.id.share_whatsapp)}, {Integer.valueOf(R.drawable.share_twitter), "Twitter", this.twitter, Integer.valueOf(R.id.share_twitter)}, {Integer
            .valueOf(R.drawable.share_others), "Others", this.SAVE, Integer.valueOf(R.id.share_others)}};
    private Context mContext;
    private Activity currentActivity;
    private LayoutInflater mInflater;
    private Intent mIntent;
    private String mImagePath;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());


        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_share);
        // The application context serves inflating, package queries, toasts and analytics.
        // currentActivity keeps the activity itself for the popup helper.
        mContext = getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        currentActivity = this;
        // Initialises the ads SDK with the app id string before the banner's first load request.
        MobileAds.initialize(this, mContext.getString(R.string.share_id));
        LogUtils.d("ShareRectID", mContext.getString(R.string.share_id));
        mAdView = (AdView) findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mIntent = getIntent();
        // This is null when the caller sent no extra. The save, share and preview paths use the
        // value as is.
        mImagePath = mIntent.getStringExtra(SHAREIMAGE);
        initTopbar();
        // Must run after mContext and mInflater are set, because the adapter constructor and
        // getView read both.
        initGridView();
        // Passes an empty argument array, because the task reads the path from mIntent itself.
        new BitmapLoadTask().execute(new String[0]);
    }

    private void initTopbar() {
        ImageView backBtn = (ImageView) findViewById(R.id.share_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });
        TextView homeBtn = (TextView) findViewById(R.id.share_home);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShareActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ShareActivity.this.startActivity(intent);
                ShareActivity.this.finish();
            }
        });
    }

    /**
     * Example with the five-row table: row 0 (save) is added, rows 1 to 3 are added only when
     * their package is installed, and row 4 (others) is added. With none installed the grid has
     * two cells; with all installed it has five. Every row must hold Integer, String, String,
     * Integer in that order, or the casts fail.
     */
    private ArrayList initIconList(Object[][] iconTable) {
        ArrayList list = new ArrayList();
        ShareIcons saveIcons = new ShareIcons((Integer) iconTable[0][0], (String) iconTable[0][1], (String) iconTable[0][2], (Integer) iconTable[0][3]);
        list.add(saveIcons);
        int length = iconTable.length;
        // Stops before length - 1, so the last row is neither checked nor added twice.
        for (int index = 1; index < length - 1; index++) {
            if (isAvailible(this.mContext, iconTable[index][2].toString())) {
                ShareIcons shareIcons = new ShareIcons((Integer) iconTable[index][0], (String) iconTable[index][1], (String) iconTable[index][2], (Integer) iconTable[index][3]);
                list.add(shareIcons);
            }
        }
        ShareIcons otherIcons = new ShareIcons((Integer) iconTable[length - 1][0], (String) iconTable[length - 1][1], (String) iconTable[length - 1][2], (Integer) iconTable[length - 1][3]);
        list.add(otherIcons);
        return list;
    }


    protected void onResume() {
        super.onResume();

        // The banner is resumed after the base class resumes and paused before it pauses. The null
        // check guards against a lifecycle call arriving before onCreate assigned the view.
        if (mAdView != null) {
            mAdView.resume();
        }
        MobclickAgent.onResume(this);

    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        MobclickAgent.onPause(this);

    }

    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds one explicit ACTION_SEND intent for each activity whose lowercased package or class
     * name contains nameApp, so nameApp must be lower case to match. The first match becomes the
     * chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS. When no activity handles
     * image/jpeg, nothing is started.
     */
    private void share(String nameApp, String imagePath) {
        List<Intent> targetedShareIntents = new ArrayList();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("image/jpeg");
                if (info.activityInfo.packageName.toLowerCase().contains(nameApp) ||
                        info.activityInfo.name.toLowerCase().contains(nameApp)) {
                    targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
            startActivity(chooserIntent);
        }
    }

    /**
     * Scans every installed package and compares names case-insensitively. initIconList calls it
     * once per middle row, so with this table grid setup fetches the installed list three times.
     */
    private boolean isAvailible(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    protected void initGridView() {
        GridView shareGrid = (GridView) findViewById(R.id.share_item_btn);
        shareGrid.setAdapter(new ShareGridAdapter(this.mContext, this.icons));
    }

    /**
     * Dispatches on the tapped cell's view id. Each branch logs the same event name to both
     * analytics services before acting, and an unknown id does nothing.
     */
    private void shareUserImage(int resId) {
        switch (resId) {
            case R.id.share_instagram:
                MobclickAgent.onEvent(this.mContext, "instagram");
                mFirebaseAnalytics.logEvent("instagram", null);
                shareToApp(this.instagram);
                return;
            case R.id.share_others:
                MobclickAgent.onEvent(this.mContext, "others");
                mFirebaseAnalytics.logEvent("others", null);
                shareImage("Share To");
                return;
            case R.id.share_save:
                MobclickAgent.onEvent(this.mContext, "save");
                mFirebaseAnalytics.logEvent("save", null);
                // The toast reports whether saveToGallery returned true for the path taken from
                // the intent.
                boolean isSaveSuccess = ImageSave.saveToGallery(this.mContext, this.mImagePath);
                if (isSaveSuccess) {
                    Toast.makeText(this.mContext, "Image save in Camera roll.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(this.mContext, "Image save failed", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.share_twitter:
                MobclickAgent.onEvent(this.mContext, "twitter");
                mFirebaseAnalytics.logEvent("twitter", null);
                shareToApp(this.twitter);
                return;
            case R.id.share_whatsapp:
                MobclickAgent.onEvent(this.mContext, "whatsapp");
                mFirebaseAnalytics.logEvent("whatsapp", null);
                shareToApp(this.whatsapp);
                return;
            default:
                return;
        }
    }

    public void shareImage(String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + this.mImagePath));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, title));
    }

    private void saveImage() {
    }

    /**
     * Does the same send as shareImage but pinned to one package, so no chooser appears. The grid
     * offers this path only for packages initIconList found installed.
     */
    private void shareToApp(String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + this.mImagePath));
        shareIntent.setPackage(packageName);
        startActivity(shareIntent);
    }

    /**
     * Decodes a compressed preview in the background, from the same path the activity read.
     */
    private class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {

        private BitmapLoadTask() {
        }

        protected Bitmap doInBackground(String... params) {
            String path = ShareActivity.this.mIntent.getStringExtra(ShareActivity.SHAREIMAGE);
            return BitmapUtils.getCompressedPic(ShareActivity.this.mContext, path);
        }

        /**
         * Runs on the UI thread. A tap on the preview opens it enlarged in a popup.
         */
        protected void onPostExecute(final Bitmap result) {
            // The preview view is looked up only when the task finishes, so the layout set in
            // onCreate must contain share_input_img.
            final ImageView shareImage = (ImageView) ShareActivity.this.findViewById(R.id.share_input_img);

            shareImage.setImageBitmap(result);

            ImageViewPopupHelper.enablePopUpOnClick(ShareActivity.this.currentActivity, shareImage);
        }
    }
}
