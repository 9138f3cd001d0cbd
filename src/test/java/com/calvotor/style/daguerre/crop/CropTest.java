/*
 * Exercises the crop screen as the editor starts it, and also on its own.
 * squareCropReachesTheEditor follows the whole round trip. Toolbar Crop records a start for result
 * with a "crop_edit" bundle, the test builds CropActivity from that intent, confirms a ratio,
 * decodes the files named in the result's "crop_result" bundle, and hands the result back to the
 * editor with receiveResult. The other tests build the request themselves through cropIntent.
 * setUp writes a 400 by 300 photo and decodes it into mSource with BitmapUtils.getCompressedPic,
 * so expected sizes follow the decoded bitmap.
 */
package com.calvotor.style.daguerre.crop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calvotor.style.daguerre.DeviceApp;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.common.Directories;
import com.calvotor.style.daguerre.filter.FilterType;
import com.calvotor.style.daguerre.property.ImageProperty;
import com.calvotor.style.daguerre.utils.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crop screen, started from the editor's toolbar with a 4:3 photo, and its result back in
 * the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropTest {

    /**
     * The photo's colour; JPEG saving shifts colours, so pixels are compared with assertNear, not
     * equality.
     */
    private static final int PHOTO_COLOR = Color.rgb(40, 90, 200);

    private File mPhoto;
    private Bitmap mSource;//the photo as the editor and the crop screen decode it

    @Before
    public void setUp() throws Exception {
        mPhoto = DeviceApp.photo("crop.jpg", 400, 300, PHOTO_COLOR);
        // Expected sizes are checked against this decoded bitmap rather than the file's 400 by
        // 300.
        mSource = BitmapUtils.getCompressedPic(RuntimeEnvironment.getApplication(), mPhoto.getAbsolutePath());
    }

    /** Crop job: toolbar Crop -> 1:1 and confirm -> the editor shows the filtered square in its style. */
    @Test
    public void squareCropReachesTheEditor() throws Exception {
        EditActivity editor = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("bitmap", mPhoto.getAbsolutePath())).setup().get();
        DeviceApp.settle();
        ImageProperty property = editor.getImagePropertyData();
        assertNotNull("the editor loaded the photo", property.getSourceBitmap());
        property.setFilter(FilterType.VINTAGE);//as a confirmed filter leaves it
        // Kept so the test can show later, by identity, that the crop replaced the background
        // drawable.
        Drawable backgroundBefore = editor.findViewById(R.id.edit_frame_image).getBackground();

        editor.findViewById(R.id.edit_toolbar_crop).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // 101 is the editor's request code for the crop. The bundle carries the photo path, the
        // filter type set above and is_crop false.
        assertEquals(101, started.requestCode);
        assertEquals(new ComponentName(editor, CropActivity.class), started.intent.getComponent());
        Bundle edit = started.intent.getBundleExtra("crop_edit");
        assertEquals(mPhoto.getAbsolutePath(), edit.getString("edit_image_path"));
        assertEquals(FilterType.VINTAGE, edit.getInt("edit_filter_type"));
        assertFalse(edit.getBoolean("is_crop"));

        // Choose 1:1, then confirm; confirm checks that the crop finished with CROP_RESULT_CODE
        // and returns its result intent.
        CropActivity crop = startCrop(started.intent);
        crop.findViewById(R.id.crop_11_btn).performClick();
        Intent result = confirm(crop);
        Bitmap square = decode(result, "crop_image_result");
        // For a 4:3 photo the square's side is the height, e.g. min(400, 300) = 300, so the crop
        // keeps the full height.
        int side = Math.min(mSource.getWidth(), mSource.getHeight());
        assertEquals(side, square.getWidth());
        assertEquals(side, square.getHeight());
        // The centred square: the white patch of the photo lies left of the middle, near the top.
        assertNear(Color.WHITE, square.getPixel(side / 3, side * 3 / 8));
        assertNear(PHOTO_COLOR, square.getPixel(side * 3 / 4, side * 3 / 4));
        // The filtered file is a second result of the same width; a mean channel difference above
        // 10 shows the VINTAGE filter was applied to it.
        Bitmap filtered = decode(result, "crop_filter_image_result");
        assertEquals(side, filtered.getWidth());
        assertTrue("the filtered crop differs", difference(square, filtered) > 10);

        // The result is delivered under the request intent and CROP_RESULT_CODE, so the editor
        // treats it as the crop's answer.
        shadowOf(editor).receiveResult(started.intent, CropActivity.CROP_RESULT_CODE, result);
        DeviceApp.settle();
        property = editor.getImagePropertyData();
        assertTrue(property.isCrop());
        Bitmap source = property.getSourceBitmap();
        assertEquals(source.getWidth(), source.getHeight());
        ImageView image = (ImageView) editor.findViewById(R.id.adjust_img);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // assertSame requires the image view to show the very bitmap stored as the property's
        // filter bitmap.
        assertSame(shown, property.getFilterBitmap());
        assertEquals(shown.getWidth(), shown.getHeight());
        assertTrue("the editor shows the crop filtered", difference(source, shown) > 10);
        // In its style (the blur): the square fills the edit frame over a new blurred background.
        RectF placed = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        image.getImageMatrix().mapRect(placed);
        assertEquals(image.getWidth(), placed.width(), 2);
        assertEquals(image.getHeight(), placed.height(), 2);
        Drawable background = editor.findViewById(R.id.edit_frame_image).getBackground();
        assertTrue(background instanceof BitmapDrawable);
        // Compared by identity: a new drawable must be set, not the old one reused.
        assertFalse("the background is made from the crop", background == backgroundBefore);
    }

    /** 16:9 spans the 4:3 photo's width; Free with a dragged corner gives that rectangle. */
    @Test
    public void ratioAndFreeFrames() throws Exception {
        CropActivity crop = startCrop(cropIntent(FilterType.ORIGINAL));
        crop.findViewById(R.id.crop_169_btn).performClick();
        Bitmap wide = decode(confirm(crop), "crop_image_result");
        // 16:9 keeps the full width, and the height is width * 9 / 16 in integer division, e.g.
        // 400 * 9 / 16 = 225.
        assertEquals(mSource.getWidth(), wide.getWidth());
        assertEquals(mSource.getWidth() * 9 / 16, wide.getHeight());

        // Free is chosen first; drag the bottom right corner to the middle of the photo.
        crop = startCrop(cropIntent(FilterType.ORIGINAL));
        CropImageView view = (CropImageView) crop.findViewById(R.id.crop_image);
        // Gets the photo's place on screen: its bounds mapped through the image matrix, then moved
        // by the view's padding. ImageView draws the matrix inside the padding, while touch
        // coordinates include it.
        RectF photo = new RectF(0, 0, mSource.getWidth(), mSource.getHeight());
        view.getImageMatrix().mapRect(photo);
        photo.offset(view.getPaddingLeft(), view.getPaddingTop());
        // Drags from one pixel inside the bottom-right corner to the centre, so a Free frame that
        // covered the whole photo shrinks to its top left quarter.
        drag(view, photo.right - 1, photo.bottom - 1, photo.centerX(), photo.centerY());
        Bitmap quarter = decode(confirm(crop), "crop_image_result");
        // Each side must be within 2 px of half the decoded photo's side.
        assertEquals(mSource.getWidth() / 2f, quarter.getWidth(), 2);
        assertEquals(mSource.getHeight() / 2f, quarter.getHeight(), 2);
        // The top left quarter: photo colour at its top left, the white patch at its bottom right.
        assertNear(PHOTO_COLOR, quarter.getPixel(quarter.getWidth() / 8, quarter.getHeight() / 8));
        assertNear(Color.WHITE, quarter.getPixel(quarter.getWidth() * 3 / 4, quarter.getHeight() * 3 / 4));
    }

    /** Cancel returns no result and the editor stays as it was. */
    @Test
    public void cancelReturnsNothing() throws Exception {
        CropActivity crop = startCrop(cropIntent(FilterType.FILM));
        crop.findViewById(R.id.crop_cancel_btn).performClick();
        // Cancel finishes with RESULT_CANCELED and no intent, and no crop_image.jpg is written to
        // the crop folder.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertNull(shadowOf(crop).getResultIntent());
        assertFalse(new File(Directories.getCropDir(), "crop_image.jpg").exists());
    }

    /**
     * Builds the request the editor sends, with the same "crop_edit" keys checked in
     * squareCropReachesTheEditor, so the crop screen can start without an editor.
     */
    private Intent cropIntent(int filterType) {
        Bundle bundle = new Bundle();
        bundle.putString("edit_image_path", mPhoto.getAbsolutePath());
        bundle.putInt("edit_filter_type", filterType);
        bundle.putBoolean("is_crop", false);
        return new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("crop_edit", bundle);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * test clicks them.
     */
    private static CropActivity startCrop(Intent intent) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        DeviceApp.settle();
        return crop;
    }

    /**
     * Finish and CROP_RESULT_CODE are asserted first, so a failed crop shows up here rather than
     * later as a null result.
     */
    private static Intent confirm(CropActivity crop) {
        crop.findViewById(R.id.crop_confirm_btn).performClick();
        DeviceApp.settle();
        assertTrue(crop.isFinishing());
        assertEquals(CropActivity.CROP_RESULT_CODE, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /**
     * The written files' paths sit in a "crop_result" bundle under the given key; a null bitmap
     * means nothing decodable was written, and the message names the key.
     */
    private static Bitmap decode(Intent result, String key) {
        String path = result.getBundleExtra("crop_result").getString(key);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertNotNull(key + " written", bitmap);
        return bitmap;
    }

    /**
     * Sends down, a move to the midpoint, a move to the end and up, spaced 50 ms apart, so the
     * view sees a drag in two steps rather than a jump.
     */
    private static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Mean difference of the colour channels over a grid of points. */
    private static double difference(Bitmap one, Bitmap two) {
        double sum = 0;
        int count = 0;
        for (int i = 1; i < 10; i++) {
            for (int j = 1; j < 10; j++) {
                int a = one.getPixel(one.getWidth() * i / 10, one.getHeight() * j / 10);
                int b = two.getPixel(two.getWidth() * i / 10, two.getHeight() * j / 10);
                sum += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b));
                // Three channels per point, so the result is a mean per channel between 0 and 255.
                count += 3;
            }
        }
        return sum / count;
    }

    /**
     * Sums the absolute red, green and blue differences, ignoring alpha, and needs a total under
     * 40. (40,90,200) against (50,95,190) gives 10 + 5 + 10 = 25 and passes.
     */
    private static void assertNear(int expected, int actual) {
        int distance = Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("colour %08x, expected about %08x", actual, expected), distance < 40);
    }
}
