/*
 * Notified with the tapped toolbar position and an ImageProperty value.
 */
package com.calvotor.style.daguerre.callback;

import com.calvotor.style.daguerre.property.ImageProperty;

public interface OnToolbarSelectedListener {
    void onClickToolbar(int position, ImageProperty imageProperty);
}
