/*
 * Drives a whole edit through the editor's toolbar, then checks the picture that Save writes to
 * the share file. Each test opens the editor on a 400 by 300 photo through EditorTest.openEditor
 * and picks tools with EditorTest.click. Some tests run the crop round trip in cropTo169, which
 * builds the crop screen as a separate activity and hands its result back to the editor. save
 * reads the file path from the intent started for ShareActivity and decodes it, so the pixel
 * checks run on what was written, not on the views. The fixed 360dp xhdpi screen is 720 pixels
 * wide, the size save expects.
 */
package com.calvotor.style.daguerre.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvotor.style.daguerre.DeviceApp;
import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.crop.CropActivity;
import com.calvotor.style.daguerre.filter.FilterTest;
import com.calvotor.style.daguerre.frame.FrameColor;
import com.calvotor.style.daguerre.property.ImageBackgroundProperty.BackgroundType;
import com.calvotor.style.daguerre.style.StyleType;
import com.calvotor.style.daguerre.text.stickerview.StickerEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static com.calvotor.style.daguerre.activity.EditorTest.click;
import static com.calvotor.style.daguerre.activity.EditorTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Save after a whole edit: the saved picture shows the style, the filter, the background and
 * the text that the editor shows, also after a crop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveTest {

    @Test
    public void frameFilterAndTextShowInTheSavedPicture() throws Exception {
        EditActivity editor = openEditor(400, 300, StyleType.CLASSIC);
        // Filter: BW turns the blue photo grey.
        click(editor, R.id.edit_toolbar_filter);
        // Index 9 of the filter strip is tapped, and the confirm button then applies it, so the
        // saved picture is rendered with that filter.
        FilterTest.tapFilter((RecyclerView) editor.findViewById(R.id.filter_scroll_bar), 9);
        click(editor, R.id.filter_confirm_btn);
        // The sticker's real text colour is read back from its view, so the check below does not
        // rest on a fixed colour value.
        int red = addRedSticker(editor);

        Bitmap saved = save(editor);
        // One pixel near the top-left corner of the style's own drawable stands for the frame, and
        // AlbumTest.contains searches the saved picture for that colour.
        int frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.style_classic).getPixel(4, 4);
        assertTrue("the frame", AlbumTest.contains(saved, frame));
        assertTrue("the text", AlbumTest.contains(saved, red));
        // With the filter applied, no pure blue pixel of the photo may be left anywhere in the
        // saved picture.
        assertFalse("the photo is filtered", AlbumTest.contains(saved, Color.BLUE));
        // This point is at the horizontal middle and three fifths down, inside the photo window;
        // for a grey pixel, red and blue may differ by at most 24.
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 5);
        assertEquals("the grey photo in the window", Color.red(middle), Color.blue(middle), 24);
    }

    @Test
    public void backgroundColourSurvivesACropAndShowsInTheSavedPicture() throws Exception {
        EditActivity editor = openEditor(400, 300, StyleType.WHTIE);
        // Opens the background panel, clicks child 5 of frame_scroll_bar and confirms; that index
        // matches the FrameColor.BgColor entry read below.
        click(editor, R.id.edit_toolbar_bg);
        ((LinearLayout) editor.findViewById(R.id.frame_scroll_bar)).getChildAt(5).performClick();
        click(editor, R.id.frame_confrim_btn);
        // The expected colour is resolved from entry 5 of FrameColor.BgColor, the same index as
        // the swatch clicked above.
        int colour = editor.getColor(FrameColor.BgColor[5]);

        cropTo169(editor);
        // The crop must not reset the chosen background, so its type still reads COLOR after the
        // editor receives the crop result.
        assertEquals(BackgroundType.COLOR, editor.getImagePropertyData().getImageBackgroundProperty().getBackgroundType());

        Bitmap saved = save(editor);
        // The 16:9 crop fits the square with bands of the background above and below it.
        assertEquals(colour, saved.getPixel(saved.getWidth() / 2, 4), 0x0A0A0A);
        // The photo itself still appears between the background bands.
        assertTrue("the photo", AlbumTest.contains(saved, Color.BLUE));
        // The editor's source bitmap is now the crop. 16 times its height must equal 9 times its
        // width within 16, e.g. a 400 by 225 crop gives 3600 on both sides.
        Bitmap cropped = editor.getImagePropertyData().getSourceBitmap();
        assertEquals(16 * cropped.getHeight(), 9 * cropped.getWidth(), 16);
    }

    @Test
    public void blurBackgroundAfterACropIsMadeFromTheCroppedPhoto() throws Exception {
        // InstaBg draws its own pink art behind the photo; the chosen blur replaces it.
        EditActivity editor = openEditor(400, 300, StyleType.INSTABG);
        // Background panel, then the blur button, then confirm, so the blur is the chosen
        // background before the crop happens.
        click(editor, R.id.edit_toolbar_bg);
        click(editor, R.id.frame_blur_btn);
        click(editor, R.id.frame_confrim_btn);

        cropTo169(editor);
        // The blurred background is read from the edit frame's view background, which must be a
        // BitmapDrawable here or the cast throws.
        Bitmap background = ((BitmapDrawable) editor.findViewById(R.id.edit_frame_image).getBackground()).getBitmap();
        int middle = background.getPixel(background.getWidth() / 2, background.getHeight() * 3 / 4);
        // Blue must exceed red by more than 100 at a point three quarters down, which a pink
        // background would not give.
        assertTrue("a blur of the blue photo: " + Integer.toHexString(middle), Color.blue(middle) > Color.red(middle) + 100);
    }

    /**
     * Runs the crop round trip by hand: toolbar Crop records a start for result, the test builds
     * CropActivity from that intent, picks 16:9 and confirms, then passes the crop's result code
     * and intent back to the editor.
     */
    private static void cropTo169(EditActivity editor) {
        click(editor, R.id.edit_toolbar_crop);
        // getNextStartedActivityForResult removes the recorded start it returns, so later calls
        // only see starts made after this one.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        DeviceApp.settle();
        crop.findViewById(R.id.crop_169_btn).performClick();
        crop.findViewById(R.id.crop_confirm_btn).performClick();
        DeviceApp.settle();
        // Passing the intent that started the crop lets Robolectric match the request, so the
        // editor receives the result under its request code.
        shadowOf(editor).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        DeviceApp.settle();
    }

    /**
     * Opens the text tool, types HELLO into the sticker it adds to the edit frame, picks text
     * colour swatch 4 and confirms, then returns the colour the text view ended with.
     */
    private static int addRedSticker(EditActivity editor) {
        click(editor, R.id.edit_toolbar_text);
        StickerEditText sticker = null;
        ViewGroup frame = editor.findViewById(R.id.edit_frame_image);
        // Keeps the last StickerEditText child of the frame; if there is none, sticker stays null
        // and the setText call below throws.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof StickerEditText) {
                sticker = (StickerEditText) frame.getChildAt(i);
            }
        }
        sticker.getEditText().setText("HELLO");
        // Child 4 of text_scroll_bar is the swatch clicked on the next line; the returned value,
        // not a constant, is what the save check searches for.
        click(editor, R.id.text_color_btn);
        ((LinearLayout) editor.findViewById(R.id.text_scroll_bar)).getChildAt(4).performClick();
        click(editor, R.id.text_confrim_btn);
        return sticker.getEditText().getCurrentTextColor();
    }

    /**
     * Presses Save, checks that the next started activity is ShareActivity, and decodes the file
     * named by its "share" extra.
     */
    private static Bitmap save(EditActivity editor) {
        click(editor, R.id.edit_title_save);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // options receives the decoder's outMimeType, so the test checks the format that was
        // written and not only that the file decodes.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("share"), options);
        assertEquals("image/jpeg", options.outMimeType);
        // A 720 px wide screen is at most 960, so the square picture is as wide as the screen.
        assertEquals(720, saved.getWidth());
        // Height equals width, so the saved picture is square.
        assertEquals(720, saved.getHeight());
        return saved;
    }
}
