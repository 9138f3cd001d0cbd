/*
 * Reports which position was clicked, together with its LinearLayout.
 */
package com.calvotor.style.daguerre.style;

import android.widget.LinearLayout;

public interface OnItemCallback {
    void onClickItemCallback(int position, LinearLayout v);
}
