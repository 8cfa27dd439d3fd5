/*
 * Shared frame for the app's screens. Each subclass supplies only a layout id, which is placed
 * inside activity_base, and gets a title bar that is built on first use. Subclasses touch their
 * views only after super.onCreate returns, because their layout exists only from then on.
 */
package com.quavidex.wifierduo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.quavidex.wifierduo.R;
import com.quavidex.wifierduo.WacAplication;
import com.quavidex.wifierduo.utils.TitleBarImpl;
import com.quavidex.wifierduo.widget.TitleBar;

/**
 * Base screen: activity_base with the title bar, the subclass layout in its content container,
 * ButterKnife binding, and registration with WacAplication so the watchdog can close it.
 */
public abstract class BaseActivity extends Activity {

    private TitleBar mTitleBar;

    /**
     * The layout put into the container R.id.content.
     */
    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        ViewGroup contentView = (ViewGroup) findViewById(R.id.content);
        // Inflated without a parent, so the root's layout attributes are not applied. The explicit
        // match-parent params make it fill the container.
        View view = View.inflate(this, getContentView(), null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(view);
        // 子类的 $$ViewBinder 在此绑定
        ButterKnife.bind(this);
        WacAplication.getInstance().addActivity(this);
    }

    protected TitleBar getTopTitleBar() {
        // Built on the first call and reused, so every call configures the same TitleBar.
        if (mTitleBar == null) {
            mTitleBar = new TitleBarImpl(this).getTopTitleBar();
        }
        return mTitleBar;
    }

    @Override
    protected void onDestroy() {
        // Removes the activity from WacAplication and unbinds the views before super.onDestroy,
        // undoing what onCreate set up.
        WacAplication.getInstance().removeActivity(this);
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
