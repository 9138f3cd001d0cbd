package com.calvotor.style.daguerre.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the picture of an ImageView enlarged in a full-screen popup.
 */
public class ImageViewPopupHelper {

    /**
     * Makes a tap on the image view open its picture fit to the screen in a popup; a tap on the
     * popup closes it again.
     */
    public static void enablePopUpOnClick(final Activity activity, final ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = imageView.getDrawable();
                if (drawable == null) {
                    return;
                }
                final Dialog dialog = new Dialog(activity,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView popupImage = new ImageView(activity);
                // A copy of the drawable, so the preview keeps its own.
                Drawable.ConstantState state = drawable.getConstantState();
                popupImage.setImageDrawable(state != null ? state.newDrawable(activity.getResources()) : drawable);
                popupImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                popupImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(popupImage, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                dialog.show();
            }
        });
    }
}
