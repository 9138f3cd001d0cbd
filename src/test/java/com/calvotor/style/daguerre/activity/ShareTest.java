/*
 * Covers the step from the editor's Save to the share screen, and what that screen then does with
 * the picture. editor opens EditActivity on a generated 400 by 300 photo. sharedPicture writes a
 * 300 by 300 bitmap in PHOTO through FileUtils.saveShareBitmap, and share starts ShareActivity
 * with that path under SHAREIMAGE. The tests then press its buttons and inspect toasts, started
 * intents, dialogs and AlbumManager's image count. setUp clears AlbumManager's static instance
 * before each test so no instance from an earlier test is reused.
 */
package com.calvotor.style.daguerre.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvotor.style.daguerre.DeviceApp;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.common.Directories;
import com.calvotor.style.daguerre.utils.AlbumManager;
import com.calvotor.style.daguerre.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Save (the editor renders the edit into the share file and opens the share screen) and Share
 * (gallery, installed apps, chooser, popup, Home and Back).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {

    /**
     * One colour is used for both the generated photo and the share file, so AlbumTest.contains
     * can find it in the previews.
     */
    private static final int PHOTO = 0xFF2E8BD0;

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // AlbumManager keeps a static instance; setting it to null keeps an instance from an
        // earlier test out of albumSize.
        AlbumManager.albumManagerInstance = null;
    }

    private EditActivity editor() throws Exception {
        // DeviceApp.photo writes a 400 by 300 photo made from PHOTO, and the editor receives its
        // path in the "bitmap" extra.
        File photo = DeviceApp.photo("photo.jpg", 400, 300, PHOTO);
        Intent intent = new Intent(mApp, EditActivity.class).putExtra("bitmap", photo.getAbsolutePath());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        DeviceApp.settle();
        return editor;
    }

    /** A picture as the editor's Save leaves it, in the share file. */
    private String sharedPicture() {
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(PHOTO);
        String path = FileUtils.saveShareBitmap(picture);
        // The returned path must name an existing file before any share screen is started.
        assertTrue(new File(path).isFile());
        return path;
    }

    private ShareActivity share(String path) {
        Intent intent = new Intent(mApp, ShareActivity.class).putExtra(ShareActivity.SHAREIMAGE, path);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        DeviceApp.settle();
        return activity;
    }

    /**
     * Counts the images AlbumManager lists at the moment of the call; each test compares it before
     * and after its actions.
     */
    private int albumSize() {
        return AlbumManager.getAlbumManagerInstance(mApp).getAllAlbumImages().size();
    }

    @Test
    public void saveOnUnwritableStorageStaysInTheEditor() throws Exception {
        EditActivity editor = editor();
        // Turns the parent folder of the share path into a plain file of the same name, so nothing
        // can be written under it. delete only removes an empty folder, and both steps must
        // succeed or the test stops before Save.
        File shareDir = new File(Directories.getFaceStarLocalSharePath()).getParentFile();
        assertTrue(shareDir.delete() && shareDir.createNewFile());

        editor.findViewById(R.id.edit_title_save).performClick();
        DeviceApp.settle();

        // A failed save starts no activity and leaves the editor open.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void saveToGalleryAddsANewPictureThatTheAlbumLists() throws Exception {
        // A photo is written before the share screen opens; the assertion below fixes the album at
        // one image at that point.
        DeviceApp.photo("photo.jpg", 400, 300, PHOTO);
        String path = sharedPicture();
        ShareActivity activity = share(path);
        assertEquals(1, albumSize());

        // The first press must show the success toast before the second press.
        activity.findViewById(R.id.share_save).performClick();
        assertEquals("Image save in Camera roll.", ShadowToast.getTextOfLatestToast());
        // A second press must add a second picture, not replace the first.
        activity.findViewById(R.id.share_save).performClick();

        // One image before plus one for each of the two presses gives 3.
        assertEquals(3, albumSize());
        // The external root holds just the two new files. Each is checked by its header alone:
        // inJustDecodeBounds fills outMimeType without decoding the pixels.
        File[] saved = new File(Directories.getExternalRootDir()).listFiles();
        assertEquals(2, saved.length);
        for (File file : saved) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            assertEquals("image/jpeg", options.outMimeType);
        }
    }

    @Test
    public void saveToGalleryWithoutThePictureFails() {
        // In a folder that is gone: the host's decoder makes a missing file in an existing one.
        ShareActivity activity = share(new File(Directories.getRootDir(), "gone/share.jpg").getAbsolutePath());

        // The share path lies in a missing folder, so the press has no picture to save.
        activity.findViewById(R.id.share_save).performClick();

        // The failure toast appears and the album stays empty.
        assertEquals("Image save failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, albumSize());
    }

    @Test
    public void onlyInstalledAppsAreOfferedAndReceiveThePicture() {
        String path = sharedPicture();
        ShareActivity without = share(path);
        // With no extra apps installed the grid holds two entries and there is no WhatsApp button.
        assertEquals(2, ((GridView) without.findViewById(R.id.share_item_btn)).getAdapter().getCount());
        assertNull(without.findViewById(R.id.share_whatsapp));

        // A PackageInfo with a matching ApplicationInfo is enough for the shadow package manager
        // to list com.whatsapp as installed.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = whatsapp.packageName;
        shadowOf(mApp.getPackageManager()).installPackage(whatsapp);
        // The grid is checked on a newly built screen, which now offers three entries.
        ShareActivity activity = share(path);
        assertEquals(3, ((GridView) activity.findViewById(R.id.share_item_btn)).getAdapter().getCount());
        // Instagram stays absent because only WhatsApp was installed.
        assertNull(activity.findViewById(R.id.share_instagram));

        activity.findViewById(R.id.share_whatsapp).performClick();
        // The WhatsApp button sends ACTION_SEND addressed to that package, with the share file's
        // file URI as EXTRA_STREAM.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Others: any app, through the chooser.
        activity.findViewById(R.id.share_others).performClick();
        // The chooser wraps an ACTION_SEND with no package set, so the system lists every app that
        // can take the picture.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent others = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, others.getAction());
        assertNull(others.getPackage());
        assertEquals(Uri.fromFile(new File(path)), others.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void thePictureOpensInAPopupThatATapCloses() {
        ShareActivity activity = share(sharedPicture());
        ImageView preview = (ImageView) activity.findViewById(R.id.share_input_img);
        // The preview shows the share file, since PHOTO is found in its bitmap.
        assertTrue(AlbumTest.contains(((BitmapDrawable) preview.getDrawable()).getBitmap(), PHOTO));

        preview.performClick();
        // getLatestDialog returns the dialog shown last, here the popup opened by the tap.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The enlarged image is the first child of the popup's content view.
        ImageView enlarged = (ImageView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(AlbumTest.contains(((BitmapDrawable) enlarged.getDrawable()).getBitmap(), PHOTO));

        // Tapping the enlarged image dismisses the popup.
        enlarged.performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void homeOpensTheAlbumAndBackClosesTheScreen() {
        String path = sharedPicture();
        ShareActivity activity = share(path);
        // Home starts MainActivity and finishes the share screen.
        activity.findViewById(R.id.share_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new share screen is built because the first one is finishing.
        activity = share(path);
        activity.findViewById(R.id.share_title_back).performClick();
        // Back finishes the screen without starting any activity.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
