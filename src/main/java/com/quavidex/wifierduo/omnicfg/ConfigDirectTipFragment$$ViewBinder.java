/*
 * Binds ConfigDirectTipFragment to its layout. bind finds each required view by id and casts it
 * into the matching TextView field. It also wires tv_wifi and tv_next to the fragment's onClick,
 * and unbind clears those fields again.
 */
package com.quavidex.wifierduo.omnicfg;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifierduo.R;

public class ConfigDirectTipFragment$$ViewBinder<T extends ConfigDirectTipFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description when the id is absent, so the layout
    // must contain every view listed here.
    view = finder.findRequiredView(source, R.id.tv_phone_wifi, "field 'tvPhoneWifi'");
    target.tvPhoneWifi = finder.castView(view, R.id.tv_phone_wifi, "field 'tvPhoneWifi'");
    view = finder.findRequiredView(source, R.id.tv_speaker_wifi, "field 'tvSpeakerWifi'");
    target.tvSpeakerWifi = finder.castView(view, R.id.tv_speaker_wifi, "field 'tvSpeakerWifi'");
    view = finder.findRequiredView(source, R.id.tv_connect_wifi, "field 'tvConnectWifi'");
    target.tvConnectWifi = finder.castView(view, R.id.tv_connect_wifi, "field 'tvConnectWifi'");
    view = finder.findRequiredView(source, R.id.tv_wifi, "method 'onClick'");
    // The debouncing listener drops clicks that follow too closely, then passes the view to
    // onClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_next, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the three fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.tvPhoneWifi = null;
    target.tvSpeakerWifi = null;
    target.tvConnectWifi = null;
  }
}
