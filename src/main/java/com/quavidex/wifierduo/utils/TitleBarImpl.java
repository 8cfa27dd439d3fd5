/*
 * Sets up an activity's title bar once, on first request. Depending on the Android version, it
 * makes the status bar translucent or transparent so that content draws beneath it. It then finds
 * the TitleBar view by R.id.title_bar, tells it whether it is immersive and applies the title
 * colours. The result is cached in mTitleBar, so later calls return the same view without touching
 * the window again. The first call must come after the activity's layout is set, since it looks up
 * views.
 */
package com.quavidex.wifierduo.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.widget.TitleBar;

public class TitleBarImpl
{
    private static volatile TitleBarImpl instance;
    private TitleBar mTitleBar;
    private Activity mActivity;

    public TitleBarImpl(Activity activity)
    {
        mActivity = activity;
    }

    public  TitleBar getTopTitleBar()
    {
        if (mTitleBar == null)
        {
            boolean isImmersive = false;
            // KitKat only gets a translucent status bar, while Lollipop and later get a
            // transparent status bar colour instead. Below KitKat nothing changes and the bar stays
            // non-immersive.
            if (hasKitKat() && !hasLollipop())
            {
                isImmersive = true;
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (hasLollipop())
            {
                Window window = mActivity.getWindow();
                // A translucent status bar ignores the colour below; the layout flags keep the
                // content under the bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0x00000000);

                // Turns off fitsSystemWindows on the first child of the content frame so that it
                // is not padded below the transparent bar; an empty content frame is skipped.
                ViewGroup mContentView = (ViewGroup) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
                View mChildView = mContentView.getChildAt(0);
                if (mChildView != null)
                {
                    ViewCompat.setFitsSystemWindows(mChildView, false);
                }

                isImmersive = true;
            }

            // findViewById returns null if the layout has no view with this id, and the call on
            // the next line then throws a NullPointerException; a view of another type throws
            // ClassCastException here.
            mTitleBar = (TitleBar) mActivity.findViewById(R.id.title_bar);
            mTitleBar.setImmersive(isImmersive);
            mTitleBar.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.title_background_color));
            mTitleBar.setLeftTextColor(ContextCompat.getColor(mActivity, R.color.title_text_color));
            mTitleBar.setTitleColor(ContextCompat.getColor(mActivity, R.color.title_text_color));
            mTitleBar.setSubTitleColor(ContextCompat.getColor(mActivity, R.color.title_text_color));
            mTitleBar.setActionTextColor(ContextCompat.getColor(mActivity, R.color.title_text_color));
        }
        return mTitleBar;
    }


    private static boolean hasKitKat()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    private static boolean hasLollipop()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
