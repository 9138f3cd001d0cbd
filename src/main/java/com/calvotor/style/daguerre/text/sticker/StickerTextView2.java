package com.calvotor.style.daguerre.text.sticker;

import android.content.Context;
import android.widget.TextView;

/**
 * A text sticker view that the pgtext entry views report their text for.
 */
public class StickerTextView2 extends TextView {

    public StickerTextView2(Context context) {
        super(context);
    }
}
