/*
 * Links the views of AlexaCompletionActivity to its fields and click handler using ButterKnife.
 * bind looks up each view by id, casts it and stores it on the target. Both buttons share one
 * debounced listener, and unbind releases the references.
 */
package com.quavidex.wifierduo.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.wifierduo.R;

public class AlexaCompletionActivity$$ViewBinder<T extends com.quavidex.wifierduo.activity.AlexaCompletionActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails if the id is missing from the layout; the message names the field
		// for that error.
		view = finder.findRequiredView(source, R.id.continue_btn, "field 'continueBtn' and method 'onViewClicked'");
		target.continueBtn = finder.castView(view, R.id.continue_btn, "field 'continueBtn'");
		// The debounced listener drops repeated taps, and both buttons go to onViewClicked, which
		// branches on the view's id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.skip_btn, "field 'skipBtn' and method 'onViewClicked'");
		target.skipBtn = finder.castView(view, R.id.skip_btn, "field 'skipBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
		target.mainLayout = finder.castView(view, R.id.main_layout, "field 'mainLayout'");
	}

	@Override
	public void unbind(T target) {
		// Clearing the fields lets the views be collected after the activity is torn down.
		target.continueBtn = null;
		target.skipBtn = null;
		target.mainLayout = null;
	}
}
