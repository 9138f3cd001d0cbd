/*
 * Drives the editor's text tool with synthetic touches. Before each test, openEditor opens
 * EditActivity on a 640x480 blue photo. MotionEvents go through the activity's dispatchTouchEvent,
 * and the main looper is run to idle after each action. Stickers are found as the StickerEditText
 * children of edit_frame_image. button() finds each sticker's delete, edit and scale controls by
 * the gravity of their layout params. Results are checked against the sticker list in
 * ImagePropertyData and against the pixels of generateBitmap.
 */
package com.calvotor.style.daguerre.text;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvotor.style.daguerre.DeviceApp;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.text.stickerview.StickerEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Text tool of the editor: text stickers added, styled, moved, scaled, deleted, edited and
 * drawn into the saved picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextFragmentTest {
    private EditActivity mActivity;
    /**
     * Holds the photo and the stickers; stickers() reads its children on every call.
     */
    private FrameLayout mFrame;

    /**
     * Runs before each test, so every test starts with a fresh activity and no stickers.
     */
    @Before
    public void openEditor() throws Exception {
        String path = DeviceApp.photo("text.jpg", 640, 480, Color.BLUE).getAbsolutePath();
        Intent intent = new Intent().putExtra("bitmap", path);
        mActivity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        DeviceApp.settle();
        mFrame = (FrameLayout) mActivity.findViewById(R.id.edit_frame_image);
    }

    @Test
    public void stickerTakesFontAndColourAndShowsInSavedPicture() {
        StickerEditText sticker = openTextTool();
        // Opening the tool has already added one sticker.
        assertEquals(1, stickers().size());
        sticker.getEditText().setText("HELLO");

        click(R.id.text_font_btn);
        ListView fonts = (ListView) mActivity.findViewById(R.id.text_font_toolbar);
        // Row 6 is the second font loaded from the assets, below the five system ones.
        fonts.setSelection(6);
        idle();
        // ListView only has children for visible rows, so row 6 is found at its offset from the
        // first visible position after setSelection has taken effect.
        View row = fonts.getChildAt(6 - fonts.getFirstVisiblePosition());
        Typeface before = sticker.getEditText().getTypeface();
        fonts.performItemClick(row, 6, 6);
        // The row's tag is the Typeface that the click applies to the sticker.
        assertEquals(row.getTag(), sticker.getEditText().getTypeface());
        assertNotEquals(before, sticker.getEditText().getTypeface());

        click(R.id.text_color_btn);
        LinearLayout swatches = (LinearLayout) mActivity.findViewById(R.id.text_scroll_bar);
        int red = mActivity.getColor(R.color.bg_05);
        swatches.getChildAt(4).performClick();
        // Swatch 4 gives the colour resolved from R.color.bg_05.
        assertEquals(red, sticker.getEditText().getCurrentTextColor());

        click(R.id.text_confrim_btn);
        // Confirm copies the frame's stickers, in order, into the property's list.
        assertEquals(stickers(), mActivity.getImagePropertyData().getResizeEditTextList());
        assertEquals(View.INVISIBLE, button(sticker, Gravity.TOP | Gravity.RIGHT).getVisibility());

        Bitmap saved = mActivity.generateBitmap();
        Rect bounds = new Rect(sticker.getLeft(), sticker.getTop(), sticker.getRight(), sticker.getBottom());
        // More than 30 near-colour pixels inside the sticker's bounds show the text was drawn;
        // none above the sticker shows it was drawn nowhere else.
        assertTrue(countNear(saved, bounds, red) > 30);
        assertEquals(0, countNear(saved, new Rect(0, 0, saved.getWidth(), bounds.top), red));
    }

    @Test
    public void twoStickersAreMovedScaledDeletedAndEdited() {
        StickerEditText first = addSticker("One");
        int[] before = location(first);
        drag(centre(first), 0, -200);
        // The drag moves the sticker exactly 200 px up, with no offset lost to touch slop.
        assertEquals(before[1] - 200, location(first)[1]);

        StickerEditText second = addSticker("Two");
        assertEquals(2, stickers().size());
        assertEquals("Two", second.getText());

        // Tapping selects the sticker so its corner controls can be used.
        tap(centre(first));
        View handle = button(first, Gravity.BOTTOM | Gravity.RIGHT);
        float[] from = centre(handle);
        float[] middle = centre(first);
        // Moves the scale handle half its distance further from the centre. A handle 60 px right
        // of and 40 px below the centre moves by (30, 20), so its distance grows 1.5 times.
        drag(from, (from[0] - middle[0]) / 2, (from[1] - middle[1]) / 2);
        assertTrue(first.getScaleX() > 1.2f);
        // Scaling keeps both axes equal.
        assertEquals(first.getScaleX(), first.getScaleY(), 0.001f);

        tap(centre(second));
        // The top-left control deletes the sticker, which leaves the frame.
        tap(centre(button(second, Gravity.TOP | Gravity.LEFT)));
        assertEquals(1, stickers().size());
        assertEquals(first, stickers().get(0));

        openTextTool();
        tap(centre(first));
        // The top-right control puts the sticker into editing, with focus in its text field.
        tap(centre(button(first, Gravity.TOP | Gravity.RIGHT)));
        assertTrue(first.isEditing());
        assertTrue(first.getEditText().hasFocus());
        float size = first.getEditText().getTextSize();
        first.getEditText().setText("Changed");
        // Cancel restores the text and size the sticker had before this visit.
        click(R.id.text_cancel_btn);
        assertEquals("One", first.getText());
        assertEquals(size, first.getEditText().getTextSize(), 0.5f);
    }

    @Test
    public void dragFromTheDeleteButtonMovesTheStickerAndDeletesNothing() {
        StickerEditText sticker = openTextTool();
        sticker.getEditText().setText("Stay");
        idle();
        int[] before = location(sticker);
        // Down on the delete control and up 200 px away: the sticker moves and is not deleted.
        drag(centre(button(sticker, Gravity.TOP | Gravity.LEFT)), 0, -200);
        assertEquals(before[1] - 200, location(sticker)[1]);
        click(R.id.text_confrim_btn);
        assertEquals(Arrays.asList(sticker), stickers());
        assertEquals(stickers(), mActivity.getImagePropertyData().getResizeEditTextList());
    }

    @Test
    public void cancelRemovesTheStickersOfThatVisitOnly() {
        StickerEditText kept = addSticker("Keep");
        StickerEditText blank = addSticker("");
        drag(centre(blank), 0, -200);
        StickerEditText dropped = openTextTool();
        dropped.getEditText().setText("Drop");
        click(R.id.text_keyboard_btn);
        tap(centre(blank));
        // blank was confirmed on an earlier visit and only edited now, so cancel keeps it. "Drop"
        // was added in this visit, so cancel removes it.
        tap(centre(button(blank, Gravity.TOP | Gravity.RIGHT)));
        click(R.id.text_cancel_btn);
        assertEquals(Arrays.asList(kept, blank), stickers());
        assertEquals("Keep", kept.getText());
        assertEquals(stickers(), mActivity.getImagePropertyData().getResizeEditTextList());
    }

    @Test
    public void touchOutsideHidesControlsOfStickersNotBeingEdited() {
        StickerEditText placed = addSticker("Placed");
        drag(centre(placed), 0, -200);
        tap(centre(placed));
        View edit = button(placed, Gravity.TOP | Gravity.RIGHT);
        assertEquals(View.VISIBLE, edit.getVisibility());

        StickerEditText editing = openTextTool();
        int[] corner = location(mFrame);
        // A point 5 px inside the frame's top-left corner.
        tap(new float[]{corner[0] + 5, corner[1] + 5});
        assertEquals(View.INVISIBLE, edit.getVisibility());
        // The sticker being edited keeps its controls; only the placed one loses them.
        assertEquals(View.VISIBLE, button(editing, Gravity.TOP | Gravity.RIGHT).getVisibility());
    }

    /** Opens the Text tool, which adds a sticker at once, and returns that sticker. */
    private StickerEditText openTextTool() {
        // Counted first so that the assert proves exactly one sticker was added.
        int count = stickers().size();
        mActivity.findViewById(R.id.edit_toolbar_text).performClick();
        idle();
        List<StickerEditText> stickers = stickers();
        assertEquals(count + 1, stickers.size());
        // The added sticker is the frame's last StickerEditText child.
        return stickers.get(stickers.size() - 1);
    }

    private StickerEditText addSticker(String text) {
        StickerEditText sticker = openTextTool();
        sticker.getEditText().setText(text);
        click(R.id.text_confrim_btn);
        return sticker;
    }

    private List<StickerEditText> stickers() {
        List<StickerEditText> stickers = new ArrayList<>();
        // Keeps child order and skips children that are not stickers.
        for (int i = 0; i < mFrame.getChildCount(); i++) {
            if (mFrame.getChildAt(i) instanceof StickerEditText) {
                stickers.add((StickerEditText) mFrame.getChildAt(i));
            }
        }
        return stickers;
    }

    /** The sticker's control at the given corner: delete, edit or scale. */
    private static View button(StickerEditText sticker, int gravity) {
        for (int i = 0; i < sticker.getChildCount(); i++) {
            View child = sticker.getChildAt(i);
            // Assumes every child has FrameLayout.LayoutParams. The gravity must match exactly, so
            // TOP|RIGHT and TOP|LEFT are different controls.
            if (((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == gravity) {
                return child;
            }
        }
        // Reached only when no child has that gravity.
        throw new AssertionError("no control at " + gravity);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private void tap(float[] point) {
        long time = SystemClock.uptimeMillis();
        // Down and up at the same point with no move between them, so the view sees a tap.
        touch(time, MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(time, MotionEvent.ACTION_UP, point[0], point[1]);
        idle();
    }

    /** A finger put down at the point and moved by dx, dy in steps. */
    private void drag(float[] from, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        touch(time, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int step = 1; step <= 4; step++) {
            touch(time, MotionEvent.ACTION_MOVE, from[0] + dx * step / 4, from[1] + dy * step / 4);
        }
        touch(time, MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy);
        idle();
    }

    private void touch(long downTime, int action, float x, float y) {
        // All events of one gesture share the down time, with metaState 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // Sent through the activity, so normal dispatch reaches whichever view is under the point.
        mActivity.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int[] location(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** The view's centre on screen as it is drawn, scaled and moved. */
    private static float[] centre(View view) {
        Rect rect = new Rect();
        // Uses the drawn, visible rectangle, so after scaling or moving the point still lands on
        // the view; a partly hidden view gives the centre of its visible part.
        view.getGlobalVisibleRect(rect);
        return new float[]{rect.exactCenterX(), rect.exactCenterY()};
    }

    private static void idle() {
        // Runs every task now due on the paused main looper, such as posted layout and click work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pixels in the rectangle within a small distance of the colour. */
    private static int countNear(Bitmap bitmap, Rect rect, int color) {
        int count = 0;
        // The rectangle is clipped to the bitmap, so one that lies partly or wholly outside counts
        // only pixels inside.
        for (int y = Math.max(0, rect.top); y < Math.min(bitmap.getHeight(), rect.bottom); y++) {
            for (int x = Math.max(0, rect.left); x < Math.min(bitmap.getWidth(), rect.right); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(color)) < 24
                        && Math.abs(Color.green(pixel) - Color.green(color)) < 24
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 24) {
                    count++;
                }
            }
        }
        return count;
    }
}
