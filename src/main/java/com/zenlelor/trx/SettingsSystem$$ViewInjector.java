/*
 * Binds five views from the settings layout into the matching fields of a SettingsSystem target,
 * and clears them again. inject looks each view up by id as a required view, then casts it to the
 * field's type, passing the field name as the description for error messages. reset sets the same
 * five fields back to null.
 */
package com.zenlelor.trx;

import android.view.View;

public class SettingsSystem$$ViewInjector<T extends com.zenlelor.trx.SettingsSystem> implements butterknife.ButterKnife.Injector<T> {

	@Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {

		View view;
		view = finder.findRequiredView(source, R.id.notification, "field '_notfStatus'");
		target._notfStatus = finder.castView(view, R.id.notification, "field '_notfStatus'");

		view = finder.findRequiredView(source, R.id.seekMinutes, "field '_seekMinutes'");
		target._seekMinutes = finder.castView(view, R.id.seekMinutes, "field '_seekMinutes'");

		view = finder.findRequiredView(source, R.id.minutes_value, "field '_minutesValue'");
		target._minutesValue = finder.castView(view, R.id.minutes_value, "field '_minutesValue'");

		view = finder.findRequiredView(source, R.id.camera_id, "field '_cameraId'");
		target._cameraId = finder.castView(view, R.id.camera_id, "field '_cameraId'");

		view = finder.findRequiredView(source, R.id.barcode_id, "field '_barcode_id'");
		target._barcode_id = finder.castView(view, R.id.barcode_id, "field '_barcode_id'");
	}

	/**
	 * Counterpart of inject: nulls each field that inject assigned.
	 */
	@Override public void reset(T target) {

		target._notfStatus = null;
		target._seekMinutes = null;
		target._minutesValue = null;
		target._cameraId = null;
		target._barcode_id = null;
	}
}
