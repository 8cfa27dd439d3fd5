/*
 * Connects the ivLoading field of a ConfigConFragment to the iv_loading view through ButterKnife's
 * finder, and clears it again on unbind.
 */
package com.quavidex.wifierduo.omnicfg;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.wifierduo.R;

public class ConfigConFragment$$ViewBinder<T extends ConfigConFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.iv_loading, "field 'ivLoading'");
  }

  @Override public void unbind(T target) {
    // Clearing the field drops the fragment's view reference once ButterKnife.unbind runs.
    target.ivLoading = null;
  }
}
