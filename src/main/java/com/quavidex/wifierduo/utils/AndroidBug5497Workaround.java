/*
 * Watches every global layout of the activity's content view and compares the visible window
 * height with the full root height. When more than a quarter of the height is hidden, the content
 * is pinned to the visible height. Otherwise, it goes back to MATCH_PARENT.
 */
package com.quavidex.wifierduo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps an activity's content above the soft keyboard by fitting the content's height to the
 * visible part of the window.
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    /**
     * Last visible height applied. It starts at 0, so the first layout always runs the resize
     * check.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The instance is not stored. The layout listener keeps it alive for as long as the view
        // tree does.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Must be called after setContentView, because the content frame needs a first child here.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            // Example: full 1920, visible 1100. The gap of 820 is more than 480, so the height
            // becomes 1100. With visible 1800, the gap of 120 gives MATCH_PARENT.
            int fullHeight = mChildOfContent.getRootView().getHeight();
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            // 可见高度少了四分之一以上，视为软键盘弹出
            if (fullHeight - usableHeightNow > fullHeight / 4) {
                params.height = usableHeightNow;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            // requestLayout triggers another global layout. The stored height makes that pass skip
            // the resize.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
