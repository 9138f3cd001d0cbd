/*
 * Robolectric tests of EditActivity. openEditor writes a blue photo, stores a style and starts the
 * editor as the album does, and DeviceApp.settle lets the loading finish before any check. The
 * checks read the ImageView's matrix, the frame's background and overlay, and a drawing of the
 * whole edit frame, while the touch and key helpers feed input through the window as a finger or
 * button would. StyleData supplies the frame windows and the style list that the results are
 * compared with.
 */
package com.calvotor.style.daguerre.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvotor.style.daguerre.DeviceApp;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.style.StyleData;
import com.calvotor.style.daguerre.style.StyleObj;
import com.calvotor.style.daguerre.style.StyleType;
import com.calvotor.style.daguerre.utils.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor as a user meets it: opening a photo in its stored style, the Style tool, moving and
 * zooming the photo, and leaving the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTest {

    /** The edit frame is a square as wide as the screen (360dp at xhdpi). */
    private static final int FRAME = 720;

    /** Writes a blue photo and opens the editor on it as the album does: style pref, then path. */
    public static EditActivity openEditor(int width, int height, int style) throws IOException {
        // Each call writes photo.jpg again; DeviceApp empties storage between tests.
        File photo = DeviceApp.photo("photo.jpg", width, height, Color.BLUE);
        // StoreUtils is initialised with the application before the preference is written; the
        // editor reads that style when it opens.
        StoreUtils.init(RuntimeEnvironment.getApplication());
        StoreUtils.setStylePref(style);
        // The path goes in the "bitmap" extra, the key the album uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("bitmap", photo.getPath());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        DeviceApp.settle();
        return activity;
    }

    /**
     * Clicks, then settles, so work started by the click is done before the caller checks.
     */
    public static void click(EditActivity activity, int id) {
        activity.findViewById(id).performClick();
        DeviceApp.settle();
    }

    @Test
    public void opensThePhotoInAFrameStyle() throws Exception {
        EditActivity activity = openEditor(400, 300, StyleType.CLASSIC);

        ImageView image = activity.findViewById(R.id.adjust_img);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The ImageView holds the photo at its own 400x300 pixels; its placement comes from the
        // image matrix.
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());
        assertEquals(StyleType.CLASSIC, activity.getImagePropertyData().getStyle());
        // The edit state holds the very bitmap that is shown, not another one.
        assertSame(shown, activity.getImagePropertyData().getSourceBitmap());
        assertNotNull(activity.getImagePropertyData().getImageMatrix());

        ImageView overlay = activity.findViewById(R.id.edit_frame_style);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The photo covers the frame window, centred on it; the frame hides the rest.
        float[] window = StyleData.classicPosition;
        // classicPosition gives the window's x, y, width and height and, at index 4, the side of
        // the frame it sits in; scale turns frame units into the 720 px view.
        float scale = FRAME / window[4];
        RectF photo = mapped(image, shown);
        // The photo's centre sits on the window's centre, within 2 px.
        assertEquals((window[0] + window[2] / 2) * scale, photo.centerX(), 2);
        assertEquals((window[1] + window[3] / 2) * scale, photo.centerY(), 2);
        // The photo is at least as large as the window in both directions, so no gap shows inside
        // the frame.
        assertTrue(photo.width() >= window[2] * scale - 2 && photo.height() >= window[3] * scale - 2);
        Bitmap look = render(activity);
        // 40 px right of and below the centre, still inside the window, the drawing is the photo's
        // blue; pixel (4, 4), at the frame's edge, is not.
        assertTrue("photo in the window", isBlue(look.getPixel((int) photo.centerX() + 40, (int) photo.centerY() + 40)));
        assertFalse("frame at the edge", isBlue(look.getPixel(4, 4)));
    }

    @Test
    public void opensAPortraitPhotoInTheWhiteStyle() throws Exception {
        // A portrait 300x400 photo in the White style, which has no overlay view at all.
        EditActivity activity = openEditor(300, 400, StyleType.WHTIE);

        ImageView image = activity.findViewById(R.id.adjust_img);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(400, shown.getHeight());
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.edit_frame_image).getBackground()).getColor());
        assertNull(activity.findViewById(R.id.edit_frame_style));
        // The whole photo fits the frame, centred.
        RectF photo = mapped(image, shown);
        // The whole photo fits: its taller side, 400, scales to the 720 frame, so the height is
        // 720, the width 540 and the centre at x 360.
        assertEquals(FRAME, photo.height(), 1);
        assertEquals(FRAME / 2f, photo.centerX(), 1);
    }

    @Test
    public void opensThePhotoOnABlurOfTheStyleSize() throws Exception {
        EditActivity activity = openEditor(400, 300, StyleType.BLUR);

        // The blur is made from the photo fitted into the style's 512 square, halved.
        Bitmap background = ((BitmapDrawable) activity.findViewById(R.id.edit_frame_image).getBackground()).getBitmap();
        // Worked through: 400x300 fitted into 512 is a scale of 1.28, giving 512x384, which halves
        // to 256x192.
        assertEquals(256, background.getWidth());
        assertEquals(192, background.getHeight());
    }

    @Test
    public void loadDialogClosesWhenTheStyleFailsAndWhenTheEditorGoes() throws Exception {
        // A photo that cannot be read: the style fails, yet the dialog closes and the edit state
        // is set up.
        StoreUtils.init(RuntimeEnvironment.getApplication());
        StoreUtils.setStylePref(StyleType.CLASSIC);
        File broken = DeviceApp.photo("broken.jpg", 40, 30, Color.BLUE);
        // Overwrites the JPEG with text, so the file exists but cannot be decoded.
        Files.write(broken.toPath(), "not a picture".getBytes());
        // Only create() here: the dialog is checked while the load is still pending, before
        // settle.
        Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("bitmap", broken.getPath())).create();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        DeviceApp.settle();
        // After the failed load, the loading dialog must not be left showing.
        assertNoDialogShowing();

        // The editor goes (e.g. turned) while the photo still loads: the dialog goes with it.
        File photo = DeviceApp.photo("photo.jpg", 400, 300, Color.BLUE);
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("bitmap", photo.getPath())).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroys the editor before settling, while the photo is still loading.
        editor.destroy();
        assertFalse(loading.isShowing());
        // Lets the pending load run out after the editor is gone; the test fails if that throws.
        DeviceApp.settle();
    }

    @Test
    public void styleToolConfirmKeepsAStyleAndCancelBringsTheOldOneBack() throws Exception {
        EditActivity activity = openEditor(400, 300, StyleType.BLUR);
        View toolbar = activity.findViewById(R.id.edit_scrollbar);

        click(activity, R.id.edit_toolbar_style);
        // While the Style tool is open, the bottom toolbar is hidden.
        assertEquals(View.GONE, toolbar.getVisibility());
        chooseStyle(activity, 9);
        // Guards the index used above: position 9 must be the Classic entry.
        assertEquals(R.id.style_classic, StyleData.styleData[9].getStyleName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_frame_style).getVisibility());
        ImageView image = activity.findViewById(R.id.adjust_img);
        // A copy, so later changes to the view's matrix leave this saved placement as it is.
        Matrix classic = new Matrix(image.getImageMatrix());
        click(activity, R.id.style_confirm_btn);

        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_title_bar).getVisibility());
        // Confirming removes the Style fragment from edit_effect_frame.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_effect_frame));
        assertEquals(StyleType.CLASSIC, activity.getImagePropertyData().getStyle());
        // Confirming stores the Classic placement in the edit state.
        assertEquals(classic, activity.getImagePropertyData().getImageMatrix());

        // Second visit: White shows, cancel brings Classic back with its frame and placement.
        click(activity, R.id.edit_toolbar_style);
        chooseStyle(activity, 2);
        // White keeps the overlay view in the layout but makes it INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.edit_frame_style).getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.edit_frame_image).getBackground()).getColor());
        click(activity, R.id.style_cancel_btn);

        // Cancel brings back the overlay, the matrix and the style from before this visit.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_frame_style).getVisibility());
        assertEquals(classic, image.getImageMatrix());
        assertEquals(StyleType.CLASSIC, activity.getImagePropertyData().getStyle());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void everyStyleShowsItsOwnLook() throws Exception {
        EditActivity activity = openEditor(400, 300, StyleType.BLUR);
        click(activity, R.id.edit_toolbar_style);

        List<Bitmap> looks = new ArrayList<>();
        // Each style is drawn in turn and compared with sameAs against every earlier drawing, so
        // any two styles that look identical fail.
        for (int i = 0; i < StyleData.styleData.length; i++) {
            StyleObj style = StyleData.styleData[i];
            chooseStyle(activity, i);
            View overlay = activity.findViewById(R.id.edit_frame_style);
            boolean framed = overlay != null && overlay.getVisibility() == View.VISIBLE;
            // A style shows a frame overlay exactly when it has position info; the description
            // names the style that fails.
            assertEquals(style.getStyleDescription(), style.getPositionInfo() != null, framed);
            if (style.getStyleType() == StyleType.WHTIE) {
                assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.edit_frame_image).getBackground()).getColor());
            } else if (!framed) {
                // Any other unframed style draws a bitmap as its background.
                assertTrue(style.getStyleDescription(), activity.findViewById(R.id.edit_frame_image).getBackground() instanceof BitmapDrawable);
            }
            Bitmap look = render(activity);
            for (int j = 0; j < looks.size(); j++) {
                assertFalse(style.getStyleDescription() + " looks like " + StyleData.styleData[j].getStyleDescription(),
                        look.sameAs(looks.get(j)));
            }
            looks.add(look);
        }
    }

    @Test
    public void oneFingerDragsAndTwoFingersZoomThePhoto() throws Exception {
        EditActivity activity = openEditor(400, 300, StyleType.CLASSIC);
        ImageView image = activity.findViewById(R.id.adjust_img);
        // Saved as plain values, since the view's matrix changes during the gestures.
        float[] before = values(image.getImageMatrix());

        // Touches go through the window, past the frame overlay lying over the photo.
        touch(activity, MotionEvent.ACTION_DOWN, 300, 300);
        // One finger moves by (40, 50) between down and up.
        touch(activity, MotionEvent.ACTION_MOVE, 340, 350);
        touch(activity, MotionEvent.ACTION_UP, 340, 350);
        float[] dragged = values(image.getImageMatrix());
        // Translation follows the finger within half a pixel, and the scale stays the same.
        assertEquals(before[Matrix.MTRANS_X] + 40, dragged[Matrix.MTRANS_X], 0.5);
        assertEquals(before[Matrix.MTRANS_Y] + 50, dragged[Matrix.MTRANS_Y], 0.5);
        assertEquals(before[Matrix.MSCALE_X], dragged[Matrix.MSCALE_X], 1e-4);

        // Fingers 100 px apart move to 200 px apart: twice the size around the point between them.
        float[] mid = {350, 300};
        Matrix inverse = new Matrix();
        image.getImageMatrix().invert(inverse);
        // Maps the midpoint back into photo coordinates, so after the zoom it can be mapped
        // forward to see whether that photo point stayed under the fingers.
        inverse.mapPoints(mid);
        touch(activity, MotionEvent.ACTION_DOWN, 300, 300);
        // The second finger, pointer index 1, goes down 100 px to the right; the index is packed
        // into the action above ACTION_POINTER_INDEX_SHIFT.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 300, 400, 300);
        // Each finger moves 50 px outwards: they end 200 px apart, twice the 100 they started at,
        // with the midpoint still at (350, 300).
        touch(activity, MotionEvent.ACTION_MOVE, 250, 300, 450, 300);
        // The second finger lifts first, then the first one.
        touch(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 300, 450, 300);
        touch(activity, MotionEvent.ACTION_UP, 250, 300);
        Matrix zoomed = image.getImageMatrix();
        // The scale is twice the scale after the drag, within 1e-3.
        assertEquals(dragged[Matrix.MSCALE_X] * 2, values(zoomed)[Matrix.MSCALE_X], 1e-3);
        zoomed.mapPoints(mid);
        // The photo point that was under the midpoint is still there within half a pixel, so the
        // zoom pivots on it.
        assertEquals(350, mid[0], 0.5);
        assertEquals(300, mid[1], 0.5);
        // The edit state keeps the placement.
        assertEquals(zoomed, activity.getImagePropertyData().getImageMatrix());
    }

    @Test
    public void backLeavesAtOnceUntilAnEditIsConfirmedThenAsks() throws Exception {
        EditActivity activity = openEditor(400, 300, StyleType.BLUR);

        // With no edit yet, back starts MainActivity at once and shows no dialog.
        click(activity, R.id.edit_title_back);
        assertMainStarted(activity);
        assertNoDialogShowing();

        // A confirmed background edit.
        click(activity, R.id.edit_toolbar_bg);
        ((LinearLayout) activity.findViewById(R.id.frame_scroll_bar)).getChildAt(0).performClick();
        // Choosing the first background entry and confirming it makes the edit.
        click(activity, R.id.frame_confrim_btn);

        click(activity, R.id.edit_title_back);
        // Now back asks first instead of leaving.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = showingDialog();
        // The negative button closes the dialog and nothing starts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DeviceApp.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A volume key is not leaving. The back key asks too, and the editor stays under the
        // dialog; the dialog's confirm then opens the album.
        pressKey(activity, KeyEvent.KEYCODE_VOLUME_UP);
        // A volume key raises no dialog.
        assertNoDialogShowing();
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        // The back key asks as well, and the editor stays open under the dialog.
        assertFalse(activity.isFinishing());
        dialog = showingDialog();
        // The positive button leaves for the album.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceApp.settle();
        assertMainStarted(activity);
    }

    /** Brings the style at the position into view in the Style tool and taps it. */
    private static void chooseStyle(EditActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.style_scroll_bar);
        // Scrolling binds that row so its view exists; idling the main looper for 100 ms lets the
        // layout pass run before the view is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(activity, StyleData.styleData[position].getStyleName());
    }

    private static void pressKey(EditActivity activity, int keyCode) {
        // A down and an up, as one real press sends.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        DeviceApp.settle();
    }

    private static void assertMainStarted(EditActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    private static void assertNoDialogShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    private static AlertDialog showingDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof AlertDialog && latest.isShowing());
        AlertDialog dialog = (AlertDialog) latest;
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return dialog;
    }

    /** Dispatches one touch to the window; xy holds view coordinates of the photo, per finger. */
    private static void touch(EditActivity activity, int action, float... xy) {
        int[] origin = new int[2];
        // Offsets by the photo view's place in the window, since the event goes to the activity's
        // window and not straight to the view.
        activity.findViewById(R.id.adjust_img).getLocationInWindow(origin);
        // xy holds one x, y pair per finger; the pointer ids are 0, 1 and so on, in order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = origin[0] + xy[2 * i];
            coords[i].y = origin[1] + xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Same down time and event time; meta and button state 0, precision 1 on both axes, device
        // 0, no edge flags, touchscreen source and flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.dispatchTouchEvent(event);
        // Returns the event to its pool once dispatch has run.
        event.recycle();
    }

    private static RectF mapped(ImageView image, Bitmap bitmap) {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Where the whole bitmap lands, in view pixels, under the current matrix.
        image.getImageMatrix().mapRect(rect);
        return rect;
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /** What the edit frame shows: background, photo and frame overlay. */
    static Bitmap render(EditActivity activity) {
        View frame = activity.findViewById(R.id.edit_frame_image);
        // Guards the 720 px frame width that the placement checks rely on.
        assertEquals(FRAME, frame.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the frame view draws its children too, so the background, photo and overlay all
        // appear as they do on screen.
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean isBlue(int pixel) {
        // Strongly blue: blue above 200 and red and green under 60, which leaves room for JPEG
        // noise on Color.BLUE.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60;
    }
}
