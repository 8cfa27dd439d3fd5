/*
 * Connects SearchActivity's annotated fields and its click handler to views in the inflated
 * layout. bind looks up each id in source through the finder, casts the view to the field's type
 * and stores it on the target. It also attaches listeners that forward clicks to onViewClicked.
 * unbind clears the seven view fields, so bind must run before any field is read, and unbind only
 * once the views are no longer used.
 */
package com.quavidex.wifierduo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifierduo.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from source, and the quoted text names the field
    // or method in that error. castView checks that the view has the field's class.
    view = (View) finder.findRequiredView(source, R.id.lay_no_wifi, "field 'layNoWifi'");
    target.layNoWifi = (LinearLayout) finder.castView(view, R.id.lay_no_wifi, "field 'layNoWifi'");
    view = (View) finder.findRequiredView(source, R.id.lay_no_device, "field 'layNoDevice'");
    target.layNoDevice = (LinearLayout) finder.castView(view, R.id.lay_no_device, "field 'layNoDevice'");
    view = (View) finder.findRequiredView(source, R.id.lay_search, "field 'laySearch'");
    target.laySearch = (LinearLayout) finder.castView(view, R.id.lay_search, "field 'laySearch'");
    view = (View) finder.findRequiredView(source, R.id.lay_result, "field 'layResult'");
    target.layResult = (LinearLayout) finder.castView(view, R.id.lay_result, "field 'layResult'");
    view = (View) finder.findRequiredView(source, R.id.iv_loading, "field 'ivLoading'");
    target.ivLoading = (ImageView) finder.castView(view, R.id.iv_loading, "field 'ivLoading'");
    view = (View) finder.findRequiredView(source, R.id.tv_ellipsis, "field 'tvEllipsis'");
    target.tvEllipsis = (TextView) finder.castView(view, R.id.tv_ellipsis, "field 'tvEllipsis'");
    view = (View) finder.findRequiredView(source, R.id.tv_result, "field 'tvResult'");
    target.tvResult = (TextView) finder.castView(view, R.id.tv_result, "field 'tvResult'");
    // The three clickable ids share one handler, each through its own DebouncingOnClickListener,
    // which drops repeated clicks that arrive before the previous one has been handled.
    view = (View) finder.findRequiredView(source, R.id.tv_setup, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_setup2, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_wifi, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.layNoWifi = null;
    target.layNoDevice = null;
    target.laySearch = null;
    target.layResult = null;
    target.ivLoading = null;
    target.tvEllipsis = null;
    target.tvResult = null;
  }
}
