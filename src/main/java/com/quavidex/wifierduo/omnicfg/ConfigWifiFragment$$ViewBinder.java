/*
 * Binds ConfigWifiFragment to its layout. bind finds each required view by id and casts it into
 * the password, eye icon and network name fields. It then wires veasy_link_next and lay_viewpsw to
 * the fragment's onClick through debouncing listeners, and unbind clears the three fields.
 */
package com.quavidex.wifierduo.omnicfg;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifierduo.R;

public class ConfigWifiFragment$$ViewBinder<T extends ConfigWifiFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw with the quoted description, so the layout must
    // define all five views.
    view = finder.findRequiredView(source, R.id.edit_router_pwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.edit_router_pwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.iv_viewpsw, "field 'iv_viewpsw'");
    target.iv_viewpsw = finder.castView(view, R.id.iv_viewpsw, "field 'iv_viewpsw'");
    view = finder.findRequiredView(source, R.id.tv_wifi_name, "field 'tvWifiName'");
    target.tvWifiName = finder.castView(view, R.id.tv_wifi_name, "field 'tvWifiName'");
    view = finder.findRequiredView(source, R.id.veasy_link_next, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_viewpsw, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.etPwd = null;
    target.iv_viewpsw = null;
    target.tvWifiName = null;
  }
}
