/*
 * Binds the speaker-info screen's views to the fields of SpeakerInfoActivity and wires its
 * clickable views to that activity's onViewClicked. bind looks up each id in the given source,
 * casts it into the matching field, and attaches debounced click listeners to four views. unbind
 * later clears the eleven view fields so the activity no longer holds them.
 */
package com.quavidex.wifierduo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifierduo.R;

public class SpeakerInfoActivity$$ViewBinder<T extends SpeakerInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: ButterKnife's findRequiredView throws when the id is absent from
    // the source, so the layout must contain every id below. The quoted text names the field or
    // method for that error message.
    view = finder.findRequiredView(source, R.id.tv_speaker, "field 'tvSpeaker'");
    target.tvSpeaker = finder.castView(view, R.id.tv_speaker, "field 'tvSpeaker'");
    view = finder.findRequiredView(source, R.id.tv_amazon, "field 'tvAmazon' and method 'onViewClicked'");
    target.tvAmazon = finder.castView(view, R.id.tv_amazon, "field 'tvAmazon'");
    // All four listeners forward to the same onViewClicked, which tells them apart by view id. The
    // debouncing base class ignores a click that arrives right after the previous one, so a quick
    // double tap starts only one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_ssid, "field 'tvSsid'");
    target.tvSsid = finder.castView(view, R.id.tv_ssid, "field 'tvSsid'");
    view = finder.findRequiredView(source, R.id.tv_firmware, "field 'tvFirmware'");
    target.tvFirmware = finder.castView(view, R.id.tv_firmware, "field 'tvFirmware'");
    view = finder.findRequiredView(source, R.id.tv_ip, "field 'tvIp'");
    target.tvIp = finder.castView(view, R.id.tv_ip, "field 'tvIp'");
    view = finder.findRequiredView(source, R.id.textView, "field 'textView'");
    target.textView = finder.castView(view, R.id.textView, "field 'textView'");
    view = finder.findRequiredView(source, R.id.tv_mac, "field 'tvMac'");
    target.tvMac = finder.castView(view, R.id.tv_mac, "field 'tvMac'");
    view = finder.findRequiredView(source, R.id.tv_release, "field 'tvRelease'");
    target.tvRelease = finder.castView(view, R.id.tv_release, "field 'tvRelease'");
    view = finder.findRequiredView(source, R.id.tv_bluetooth_version, "field 'tvBluetoothVersion'");
    target.tvBluetoothVersion = finder.castView(view, R.id.tv_bluetooth_version, "field 'tvBluetoothVersion'");
    view = finder.findRequiredView(source, R.id.tv_speaker_uid, "field 'tvSpeakerUID'");
    target.tvSpeakerUID = finder.castView(view, R.id.tv_speaker_uid, "field 'tvSpeakerUID'");
    view = finder.findRequiredView(source, R.id.iv_wifi, "field 'ivWifi'");
    target.ivWifi = finder.castView(view, R.id.iv_wifi, "field 'ivWifi'");
    // From here on the views only get listeners and are not stored in fields, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.home, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_amazon_languages, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_remove, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Drops only the field references set in bind. The click listeners stay attached to the views
   * and still point to the target.
   */
  @Override
  public void unbind(T target) {
    target.tvSpeaker = null;
    target.tvAmazon = null;
    target.tvSsid = null;
    target.tvFirmware = null;
    target.tvIp = null;
    target.textView = null;
    target.tvMac = null;
    target.tvRelease = null;
    target.tvBluetoothVersion = null;
    target.tvSpeakerUID = null;
    target.ivWifi = null;
  }
}
