/*
 * Drives the editor's background tool through EditorTest.openEditor(400, 300, StyleType.BLUR) and
 * EditorTest.click. The first test reads the BitmapDrawable behind edit_frame_image and measures
 * its sharpness with sharpestStep to check both ends of the blur bar. It also checks that cancel
 * restores the style's background and that the bar keeps its value between visits. The second test
 * checks that colour and gradient swatches put a ColorDrawable or GradientDrawable behind that
 * view. It also checks that the edit state's ImageBackgroundProperty records type and value on
 * confirm but not on cancel.
 */
package com.calvotor.style.daguerre.frame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.calvotor.style.daguerre.DeviceApp;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.property.ImageBackgroundProperty;
import com.calvotor.style.daguerre.property.ImageBackgroundProperty.BackgroundType;
import com.calvotor.style.daguerre.style.StyleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.calvotor.style.daguerre.activity.EditorTest.click;
import static com.calvotor.style.daguerre.activity.EditorTest.openEditor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Background tool of the editor: the blur bar, the colour and gradient swatches, confirm and
 * cancel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameFragmentTest {

    @Test
    public void blurBarSetsHowBlurredTheBackgroundIsAndKeepsItsValue() throws Exception {
        EditActivity activity = openEditor(400, 300, StyleType.BLUR);
        // Taken before the tool opens, to compare against after cancel.
        Bitmap opening = background(activity);

        click(activity, R.id.edit_toolbar_bg);
        click(activity, R.id.frame_blur_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_blur_toolbar).getVisibility());
        SeekBar bar = activity.findViewById(R.id.frame_blur_seekbar);
        // With a maximum of 50, progress 0 and 50 are the two ends of the blur range.
        assertEquals(50, bar.getMax());
        bar.setProgress(0);
        DeviceApp.settle();
        int sharp = sharpestStep(background(activity));
        bar.setProgress(50);
        DeviceApp.settle();
        int blurred = sharpestStep(background(activity));
        // A red step above 150 between neighbours needs a hard edge; at full blur no step may
        // reach 30.
        assertTrue("0 is sharp: " + sharp, sharp > 150);
        assertTrue("50 is blurred: " + blurred, blurred < 30);

        // Cancel brings back the style's own background and leaves the edit state as it was.
        click(activity, R.id.frame_cancel_btn);
        assertTrue(opening.sameAs(background(activity)));
        // After cancel the type is DRAWABLE, the style's own background, not the BLUR that was
        // tried.
        assertEquals(BackgroundType.DRAWABLE, activity.getImagePropertyData().getImageBackgroundProperty().getBackgroundType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_scrollbar).getVisibility());

        // The next visit's blur bar starts at the value last set.
        click(activity, R.id.edit_toolbar_bg);
        click(activity, R.id.frame_blur_btn);
        // The bar reopens at 50 even though the visit that set it was cancelled.
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.frame_blur_seekbar)).getProgress());

        // A colour, then back to the blur tab as it was: confirm keeps the blur that shows.
        click(activity, R.id.frame_color_btn);
        ((LinearLayout) activity.findViewById(R.id.frame_scroll_bar)).getChildAt(5).performClick();
        click(activity, R.id.frame_blur_btn);
        // Swatch 5 was touched, but the blur tab is showing at confirm, and the stored type is
        // BLUR with value 50.
        click(activity, R.id.frame_confrim_btn);
        ImageBackgroundProperty kept = activity.getImagePropertyData().getImageBackgroundProperty();
        assertEquals(BackgroundType.BLUR, kept.getBackgroundType());
        assertEquals(50, kept.getBackgroundValue());
    }

    @Test
    public void swatchesColourTheBackgroundConfirmKeepsAndCancelRestores() throws Exception {
        EditActivity activity = openEditor(400, 300, StyleType.BLUR);
        View frame = activity.findViewById(R.id.edit_frame_image);

        // The colour strip opens first; a swatch colours the whole background.
        click(activity, R.id.edit_toolbar_bg);
        // The colour strip shows on opening, without pressing frame_color_btn.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_color_scrollbar).getVisibility());
        LinearLayout colours = activity.findViewById(R.id.frame_scroll_bar);
        // One child view per BgColor entry.
        assertEquals(FrameColor.BgColor.length, colours.getChildCount());
        colours.getChildAt(5).performClick();
        // BgColor holds colour resource ids, so the expected ARGB value is resolved through
        // ContextCompat.
        int colour = ContextCompat.getColor(activity, FrameColor.BgColor[5]);
        assertEquals(colour, ((ColorDrawable) frame.getBackground()).getColor());
        click(activity, R.id.frame_confrim_btn);

        ImageBackgroundProperty kept = activity.getImagePropertyData().getImageBackgroundProperty();
        assertEquals(BackgroundType.COLOR, kept.getBackgroundType());
        // For COLOR the stored value is the resolved ARGB int, unlike GRADIENT below, which stores
        // the swatch index 7.
        assertEquals(colour, kept.getBackgroundValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_scrollbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_title_bar).getVisibility());

        // Second visit: a gradient swatch shows its gradient; cancel brings the colour back.
        click(activity, R.id.edit_toolbar_bg);
        click(activity, R.id.frame_gradient_btn);
        LinearLayout gradients = activity.findViewById(R.id.frame_gradient_scroll_bar);
        assertEquals(FrameColor.gradientColor.length, gradients.getChildCount());
        gradients.getChildAt(7).performClick();
        Drawable shown = frame.getBackground();
        assertTrue(shown instanceof GradientDrawable);
        // getColors gives the gradient's two colours, which must be the resolved pair of resource
        // ids in gradientColor[7].
        assertArrayEquals(new int[]{ContextCompat.getColor(activity, FrameColor.gradientColor[7][0]),
                ContextCompat.getColor(activity, FrameColor.gradientColor[7][1])}, ((GradientDrawable) shown).getColors());
        click(activity, R.id.frame_cancel_btn);

        // Cancel puts back a ColorDrawable of the confirmed colour, not the gradient last shown.
        assertEquals(colour, ((ColorDrawable) frame.getBackground()).getColor());
        kept = activity.getImagePropertyData().getImageBackgroundProperty();
        assertEquals(BackgroundType.COLOR, kept.getBackgroundType());
        assertEquals(colour, kept.getBackgroundValue());

        // A confirmed gradient stays when the next visit confirms without choosing one.
        click(activity, R.id.edit_toolbar_bg);
        click(activity, R.id.frame_gradient_btn);
        ((LinearLayout) activity.findViewById(R.id.frame_gradient_scroll_bar)).getChildAt(7).performClick();
        click(activity, R.id.frame_confrim_btn);
        click(activity, R.id.edit_toolbar_bg);
        // Opening and confirming with no choice keeps the confirmed GRADIENT and its index.
        click(activity, R.id.frame_confrim_btn);
        kept = activity.getImagePropertyData().getImageBackgroundProperty();
        assertEquals(BackgroundType.GRADIENT, kept.getBackgroundType());
        assertEquals(7, kept.getBackgroundValue());
    }

    private static Bitmap background(EditActivity activity) {
        // The cast holds only while the background is a bitmap; after a colour swatch it is a
        // ColorDrawable, so only the blur test uses this.
        return ((BitmapDrawable) activity.findViewById(R.id.edit_frame_image).getBackground()).getBitmap();
    }

    /** The largest red step between neighbouring pixels of a row: the photo's edges. */
    private static int sharpestStep(Bitmap bitmap) {
        int step = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 1; x < bitmap.getWidth(); x++) {
                step = Math.max(step, Math.abs(Color.red(bitmap.getPixel(x, y)) - Color.red(bitmap.getPixel(x - 1, y))));
            }
        }
        return step;
    }
}
