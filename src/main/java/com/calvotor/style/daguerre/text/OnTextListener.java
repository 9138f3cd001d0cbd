/*
 * Callback contract for delete and edit actions on a StickerEditText.
 */
package com.calvotor.style.daguerre.text;

import com.calvotor.style.daguerre.text.stickerview.StickerEditText;

public interface OnTextListener {
    void onDelete(StickerEditText stickerEditText);
    void onEdit(StickerEditText stickerEditText);
}
