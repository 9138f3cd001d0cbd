/*
 * A RelativeLayout subclass with no behavior of its own; each constructor passes its arguments
 * unchanged to RelativeLayout.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdjustColorView extends RelativeLayout {

    public AdjustColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdjustColorView(Context context) {
		super(context);
	}

}
