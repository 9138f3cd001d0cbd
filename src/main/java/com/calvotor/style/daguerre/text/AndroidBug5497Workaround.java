package com.calvotor.style.daguerre.text;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the keyboard opens
 * (Android issue 5497). This watches the visible display frame and sets the height of the
 * content's child to the part above the keyboard, and back when the keyboard closes.
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int mOriginalHeight;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mOriginalHeight = mChildOfContent.getLayoutParams().height;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
    }

    private void possiblyResizeChildOfContent() {
        Rect visibleFrame = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visibleFrame);
        int usableHeightNow = visibleFrame.height();
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // The keyboard covers the rest: the content ends where the visible frame ends.
            int[] location = new int[2];
            mChildOfContent.getLocationOnScreen(location);
            params.height = visibleFrame.bottom - location[1];
        } else {
            params.height = mOriginalHeight;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }
}
