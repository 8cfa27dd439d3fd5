/*
 * Binds ConfigNetFragment to its layout. bind finds each required view by id and casts it into the
 * list, password field and eye icon fields. It then wires tv_next and lay_viewpsw to the
 * fragment's onClick through debouncing listeners, and unbind clears the three fields.
 */
package com.quavidex.wifierduo.omnicfg;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifierduo.R;

public class ConfigNetFragment$$ViewBinder<T extends ConfigNetFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws, naming the field or method in the description, if the layout lacks that
    // id.
    view = finder.findRequiredView(source, R.id.lv_net, "field 'lvNet'");
    target.lvNet = finder.castView(view, R.id.lv_net, "field 'lvNet'");
    view = finder.findRequiredView(source, R.id.edit_router_pwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.edit_router_pwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.iv_viewpsw, "field 'iv_viewpsw'");
    target.iv_viewpsw = finder.castView(view, R.id.iv_viewpsw, "field 'iv_viewpsw'");
    view = finder.findRequiredView(source, R.id.tv_next, "method 'onClick'");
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
   * Only the field references are dropped; the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.lvNet = null;
    target.etPwd = null;
    target.iv_viewpsw = null;
  }
}
