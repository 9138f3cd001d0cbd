/*
 * An EditText subclass with no behaviour of its own, whose three constructors pass straight to
 * EditText, the two-argument one serving layout inflation.
 */
package com.calvotor.style.daguerre.text.rotatable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of layout view_autoresize_edittext.
 */
public class RotatableAutofitEditText extends EditText {

    public RotatableAutofitEditText(Context context) {
        super(context);
    }

    public RotatableAutofitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatableAutofitEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
