package com.calvotor.style.daguerre.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.adapter.ImageListAdapter;

/**
 * The launcher: the album. ImageListAdapter reads the photos itself; rows 0 and 1 show style
 * previews of the four newest photos and the rest follow three to a row. A tap opens the editor.
 */
public class MainActivity extends DaguerreActivity {

    private static final int REQUEST_STORAGE = 1;
    private ListView mAlbumList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAlbumList = (ListView) findViewById(R.id.main_list);

        // The album reads the media store and the share screen writes to the gallery, so the
        // storage permissions of the manifest are asked for at run time when not yet granted.
        // Before Android 10 the media store refuses to be read without it; from then on it lists
        // what it may, so the album shows at once.
        boolean granted = isStorageGranted();
        if (granted || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mAlbumList.setAdapter(new ImageListAdapter(getApplicationContext(), this));
        }
        if (!granted) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && isStorageGranted()) {
            // Read the album again now that all photos are readable.
            mAlbumList.setAdapter(new ImageListAdapter(getApplicationContext(), this));
        }
    }

    private boolean isStorageGranted() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
