/*
 * Robolectric tests of the album on the storage and media store that DeviceApp provides. Each test
 * writes photos, starts the launcher, waits with DeviceApp.settle and then checks the ListView's
 * rows and what their ImageViews hold. A photo's solid colour ties a preview back to its photo,
 * and the pixel at a preview's corner tells which style was drawn around it. Taps are checked
 * through the started intent, the stored style preference and whether the album finishes.
 */
package com.calvotor.style.daguerre.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotor.style.daguerre.DeviceApp;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.utils.AlbumManager;
import com.calvotor.style.daguerre.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album: the launcher lists the photos of the media store, previews the four newest in four
 * styles and opens the editor on a tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumTest {

    /** Newest first: Float, Pure, Classic, InstaBg, then the row of three. */
    private static final int[] COLOURS = {0xFFE03030, 0xFF30C030, 0xFF3050E0, 0xFFE0C020, 0xFFB030B0};
    /**
     * Pure's frame colour, expected at the corner of its preview within 24 per channel.
     */
    private static final int PURE_FRAME = Color.rgb(244, 242, 236);
    private static final int CLASSIC_FRAME = Color.rgb(46, 46, 46);
    /**
     * InstaBg shows a background rather than a frame at the corner.
     */
    private static final int INSTA_BACKGROUND = Color.rgb(243, 198, 208);

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Clears the AlbumManager instance so a test does not start with one built in an earlier
        // test.
        AlbumManager.albumManagerInstance = null;
        StoreUtils.init(mApp);
        // Grants both storage permissions before launch, as for a user who has already allowed
        // them.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Photos named by age, each a few minutes older than the one before. */
    private File[] photos(int count) throws Exception {
        File[] files = new File[count];
        // Ages step by 300 000 ms: photo0 is the newest and photo4 is 1 200 000 ms (twenty
        // minutes) older, which fixes the order COLOURS expects.
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            files[i] = DeviceApp.photo("photo" + i + ".jpg", 300, 300, COLOURS[i]);
            // setLastModified returns false when it fails, and the order would then be wrong, so
            // the test stops here.
            assertTrue(files[i].setLastModified(now - i * 300_000L));
        }
        return files;
    }

    /** Starts the activity the manifest names as the launcher and lets its previews finish. */
    private Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApp.getPackageName());
        List<ResolveInfo> launchers = mApp.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher activity must be declared, so the test knows which one it starts.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        DeviceApp.settle();
        return activity;
    }

    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        // getChildAt counts only attached children, so the adapter position is shifted by the
        // first visible one; a row off the screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static Bitmap shown(View row, int id) {
        Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
        // Null for an empty slot: no drawable, or one that holds no bitmap.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static boolean near(int pixel, int colour, int tolerance) {
        // Compares each colour channel on its own and ignores alpha.
        return Math.abs(Color.red(pixel) - Color.red(colour)) <= tolerance
                && Math.abs(Color.green(pixel) - Color.green(colour)) <= tolerance
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) <= tolerance;
    }

    /** Some pixel of the bitmap is near the colour (JPEG and scaling move it a little). */
    static boolean contains(Bitmap bitmap, int colour) {
        // Samples every third pixel in each direction, about a ninth of them; the photos are large
        // solid fields, so a match is still found.
        for (int y = 0; y < bitmap.getHeight(); y += 3) {
            for (int x = 0; x < bitmap.getWidth(); x += 3) {
                if (near(bitmap.getPixel(x, y), colour, 24)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Darker than any of the photos: a shadow. */
    private static boolean hasDark(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // The channel sum must be under 200; the darkest of COLOURS, 0xFF30C030, sums to
                // 48+192+48=288, so a pixel this dark is not the photo's colour.
                if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A styled preview shows its own photo and, at its corner, what the style puts around it. */
    private static void assertPreview(String style, Bitmap preview, int photo, int corner) {
        assertNotNull(style + " preview", preview);
        assertTrue(style + " shows its photo", contains(preview, photo));
        // The message carries the corner pixel in hex, so a failure shows which colour was
        // actually drawn.
        assertTrue(style + " corner " + Integer.toHexString(preview.getPixel(3, 3)),
                near(preview.getPixel(3, 3), corner, 24));
    }

    @Test
    public void albumPreviewsTheNewestFourInTheirStylesAndOpensTheEditor() throws Exception {
        // Five photos: four fill the two style rows and the fifth starts a row of up to three
        // originals.
        File[] files = photos(5);
        Activity album = launch();

        ListView list = (ListView) album.findViewById(R.id.main_list);
        // Two style rows plus one row of originals make three list items.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(album, 0);
        View second = row(album, 1);
        assertEquals(mApp.getString(R.string.main_style_float),
                ((TextView) first.findViewById(R.id.main_txt_one)).getText().toString());
        // Float: the tilted photo over a blurred copy of itself, with a dark shadow.
        Bitmap floating = shown(first, R.id.main_style_one);
        // Float's corner is its own photo colour, because the blurred copy of the photo lies
        // behind it.
        assertPreview("Float", floating, COLOURS[0], COLOURS[0]);
        assertTrue("Float has a shadow", hasDark(floating));
        assertPreview("Pure", shown(first, R.id.main_style_two), COLOURS[1], PURE_FRAME);
        assertPreview("Classic", shown(second, R.id.main_style_one), COLOURS[2], CLASSIC_FRAME);
        assertPreview("InstaBg", shown(second, R.id.main_style_two), COLOURS[3], INSTA_BACKGROUND);

        // The fifth photo, plain, alone in a row of three.
        View third = row(album, 2);
        Bitmap original = shown(third, R.id.main_original_one);
        assertNotNull(original);
        assertTrue(contains(original, COLOURS[4]));
        // The unused slots of a row of three hold no bitmap.
        assertNull(shown(third, R.id.main_original_two));
        assertNull(shown(third, R.id.main_original_three));

        // Pure opens its photo in the editor and becomes the stored style.
        first.findViewById(R.id.main_style_two).performClick();
        // The tap starts EditActivity with the photo's path in the "bitmap" extra; Pure shows the
        // second-newest photo, files[1].
        Intent edit = shadowOf(album).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(files[1].getAbsolutePath(), edit.getStringExtra("bitmap"));
        // Tapping Pure stores 6 as the style preference, which the editor opens with.
        assertEquals(6, StoreUtils.readStylePref());
        // The album finishes once it has started the editor.
        assertTrue(album.isFinishing());

        // A plain photo opens in the stored style.
        third.findViewById(R.id.main_original_one).performClick();
        edit = shadowOf(album).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(files[4].getAbsolutePath(), edit.getStringExtra("bitmap"));
        // A plain photo carries no style of its own, so the preference is still 6 from the Pure
        // tap.
        assertEquals(6, StoreUtils.readStylePref());
    }

    @Test
    public void fewPhotosFillRowsOfTwoAndAnEmptySlotOpensNothing() throws Exception {
        photos(3);
        Activity album = launch();

        // Three photos fit the two style rows (Float, Pure, then Classic with an empty InstaBg
        // slot), so there are two items and no row of originals.
        assertEquals(2, ((ListView) album.findViewById(R.id.main_list)).getAdapter().getCount());
        View second = row(album, 1);
        assertPreview("Classic", shown(second, R.id.main_style_one), COLOURS[2], CLASSIC_FRAME);
        ImageView insta = (ImageView) second.findViewById(R.id.main_style_two);
        assertNull(insta.getDrawable());
        // An empty style slot has no drawable, and tapping it neither starts an activity nor
        // finishes the album.
        insta.performClick();
        assertNull(shadowOf(album).getNextStartedActivity());
        assertFalse(album.isFinishing());
    }

    @Test
    public void aRecycledRowShowsNoPhotoInItsEmptySlots() throws Exception {
        // Two style rows, eight full rows of three, and a last row of one.
        for (int i = 0; i < 29; i++) {
            // 29 photos: four fill the two style rows, and the other 25 make eight rows of three
            // plus one of one, so eleven items at positions 0 to 10.
            DeviceApp.photo("photo" + i + ".jpg", 60, 60, COLOURS[i % COLOURS.length]);
        }
        Activity album = launch();

        // Scrolled as a finger does, so the last row is bound to a row that left the screen.
        ListView list = (ListView) album.findViewById(R.id.main_list);
        // Scrolls in steps of 200 px, at most 50 of them, until position 10 is visible; the
        // ListView reuses row views that left the top of the screen for the rows it binds at the
        // bottom.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < 10; i++) {
            list.scrollListBy(200);
        }
        DeviceApp.settle();
        // Checks that the scroll reached the end before judging the last row.
        assertEquals(10, list.getLastVisiblePosition());
        View last = row(album, 10);
        assertNotNull(shown(last, R.id.main_original_one));
        assertNull(shown(last, R.id.main_original_two));
        assertNull(shown(last, R.id.main_original_three));
        last.findViewById(R.id.main_original_three).performClick();
        // Tapping an empty slot of a reused row must start nothing.
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void noPhotosGiveAnEmptyAlbum() throws Exception {
        // Starts the album with no photos in the media store at all.
        Activity album = launch();

        ListView list = (ListView) album.findViewById(R.id.main_list);
        assertEquals(0, list.getAdapter().getCount());
        // Neither items nor child views, and the album stays open.
        assertEquals(0, list.getChildCount());
        assertFalse(album.isFinishing());
    }
}
