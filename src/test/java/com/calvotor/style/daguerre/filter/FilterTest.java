/*
 * Drives the editor's filter tool under Robolectric, with native graphics on a fixed 360x640dp
 * xhdpi screen. The first test opens EditActivity on a generated 400x300 photo whose path goes in
 * the "bitmap" extra. It taps filters in the RecyclerView strip through tapFilter, then checks the
 * bitmap in the adjust ImageView and the filter fields of ImagePropertyData after confirm and
 * after cancel. The second test runs every FilterData entry through both BitmapFilter.doFilter and
 * the callback-based setImageFilter, and compares results pixel for pixel with sameAs.
 * DeviceApp.settle follows each action before anything is read back.
 */
package com.calvotor.style.daguerre.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.calvotor.style.daguerre.DeviceApp;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.property.ImageProperty;
import com.calvotor.style.daguerre.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The Filter tool of the editor and the 19 filters it offers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterTest {

    /**
     * Fill colour handed to DeviceApp.photo in both tests; none of its channels is 0 or 255, so a
     * filter can move each channel up or down.
     */
    private static final int PHOTO_COLOR = Color.rgb(200, 120, 60);

    /** Filter tool: a tapped filter shows in the editor, confirm keeps it, cancel restores it. */
    @Test
    public void filterToolAppliesConfirmsAndCancels() throws Exception {
        File photo = DeviceApp.photo("filter.jpg", 400, 300, PHOTO_COLOR);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("bitmap", photo.getAbsolutePath())).setup().get();
        DeviceApp.settle();
        // Kept before any filter is applied, so the assertSame after confirm can prove the source
        // bitmap itself was not replaced.
        Bitmap source = editor.getImagePropertyData().getSourceBitmap();
        assertNotNull("the editor loaded the photo", source);
        ImageView image = (ImageView) editor.findViewById(R.id.adjust_img);
        // The editor's main tool bar; opening a tool hides it and confirm or cancel shows it
        // again.
        View toolbar = editor.findViewById(R.id.edit_scrollbar);

        editor.findViewById(R.id.edit_toolbar_filter).performClick();
        DeviceApp.settle();
        assertEquals(View.GONE, toolbar.getVisibility());
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.filter_scroll_bar);
        // The adapter holds one item per FilterData entry, even though only some of them are laid
        // out.
        assertEquals(FilterData.filterData.length, strip.getAdapter().getItemCount());
        // The thumbnails on screen each show their own filter.
        int shown = strip.getChildCount();
        // Only the children on screen exist, not all 19, and at least three are needed for the
        // pairwise check to mean much.
        assertTrue("thumbnails on screen: " + shown, shown >= 3);
        // With j starting at i + 1, each pair of thumbnails is compared once.
        for (int i = 0; i < shown; i++) {
            for (int j = i + 1; j < shown; j++) {
                assertFalse("thumbnails " + i + " and " + j + " look alike",
                        thumbnail(strip.getChildAt(i)).sameAs(thumbnail(strip.getChildAt(j))));
            }
        }

        // BW sits at position 9 but is filter type 10.
        tapFilter(strip, 9);
        Bitmap bw = shownBitmap(image);
        assertFalse("the editor shows the photo filtered", bw.sameAs(source));
        editor.findViewById(R.id.filter_confirm_btn).performClick();
        DeviceApp.settle();
        ImageProperty property = editor.getImagePropertyData();
        assertEquals(FilterType.BW, property.getFilter());
        // assertSame: confirm stores the very bitmap object the editor was showing, not an equal
        // copy.
        assertSame(bw, property.getFilterBitmap());
        assertSame(source, property.getSourceBitmap());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_title_bar).getVisibility());

        // A second visit: another filter, then cancel brings back the BW photo.
        editor.findViewById(R.id.edit_toolbar_filter).performClick();
        DeviceApp.settle();
        // Looked up again after reopening the tool, so taps go to the strip now on screen.
        strip = (RecyclerView) editor.findViewById(R.id.filter_scroll_bar);
        tapFilter(strip, 1);
        assertFalse("Film differs from BW", shownBitmap(image).sameAs(bw));
        editor.findViewById(R.id.filter_cancel_btn).performClick();
        DeviceApp.settle();
        // sameAs rather than assertSame: only the pixels must match BW, the object may differ.
        assertTrue("cancel shows the photo the tool opened with", shownBitmap(image).sameAs(bw));
        property = editor.getImagePropertyData();
        // The cancelled Film choice leaves the stored filter and its bitmap untouched.
        assertEquals(FilterType.BW, property.getFilter());
        assertSame(bw, property.getFilterBitmap());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    /**
     * Every filter has its own look, in the editor's task and in the crop's doFilter alike; only
     * Original hands back the photo.
     */
    @Test
    public void eachFilterGivesItsOwnLook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = DeviceApp.photo("small.jpg", 80, 60, PHOTO_COLOR);
        // The 80x60 photo is loaded compressed and then resized to 80x80, so all 19 filters run on
        // one small bitmap.
        Bitmap source = BitmapUtils.resizeBitmap(
                BitmapUtils.getCompressedPic(context, photo.getAbsolutePath()), 80, 80);
        int count = FilterData.filterData.length;
        assertEquals(19, count);

        // Final so the anonymous callback can fill it, indexed by the copy index because i
        // changes.
        final Bitmap[] taskResults = new Bitmap[count];
        Bitmap[] results = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            final int index = i;
            int type = FilterData.filterData[i].getFilterType();
            // doFilter returns its result at once, while setImageFilter delivers its result later
            // through the callback.
            results[i] = BitmapFilter.doFilter(context, source, type);
            BitmapFilter.setImageFilter(context, source, type, new OnFilterSelectedCallback() {
                @Override
                public void onFilter(Bitmap bitmap) {
                    taskResults[index] = bitmap;
                }

                @Override
                public void onFailure(Throwable error) {
                    throw new AssertionError(error);
                }
            });
        }
        // Lets the filter work posted by setImageFilter finish, so the callbacks have run before
        // the checks.
        DeviceApp.settle();

        for (int i = 0; i < count; i++) {
            String name = FilterData.filterData[i].getFilterName();
            // Null here means onFilter had not been called when settle returned.
            assertNotNull(name + " task result", taskResults[i]);
            assertTrue(name + ": the editor and the crop filter alike", taskResults[i].sameAs(results[i]));
            if (FilterData.filterData[i].getFilterType() == FilterType.ORIGINAL) {
                assertTrue(name + " keeps the photo", results[i].sameAs(source));
            } else {
                assertFalse(name + " changes the photo", results[i].sameAs(source));
            }
            // Comparing each result only with earlier ones covers every pair once: 19 filters give
            // 171 comparisons.
            for (int j = 0; j < i; j++) {
                assertFalse(name + " looks like " + FilterData.filterData[j].getFilterName(),
                        results[i].sameAs(results[j]));
            }
        }
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition gives null for a position with no
     * bound view; performClick returns true only when a click listener ran.
     */
    public static void tapFilter(RecyclerView strip, int position) {
        strip.scrollToPosition(position);
        DeviceApp.settle();
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        assertNotNull("filter " + position + " on screen", holder);
        assertTrue(holder.itemView.performClick());
        DeviceApp.settle();
    }

    private static Bitmap thumbnail(View item) {
        return shownBitmap((ImageView) item.findViewById(R.id.filter_img));
    }

    private static Bitmap shownBitmap(ImageView view) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
