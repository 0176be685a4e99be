package com.branoro.mafiaru;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity adjustResize does not work (Android bug 5497): the content view is resized to the
 * visible frame instead, so that the soft keyboard does not cover it.
 */
public class AndroidBug5497Workaround {
    private final View content;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeToVisibleFrame();
            }
        });
    }

    private void resizeToVisibleFrame() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        if (usableHeight != usableHeightPrevious) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.height = usableHeight;
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
