/*
 * Binds the four view fields of AdminClassListDetails to their layout views and clears them again.
 * inject looks up each view by id in the source and casts it to the field's type; the description
 * string names the field in the error raised when a view is missing. reset nulls every field so
 * that the views are no longer held.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

public class AdminClassListDetails$$ViewInjector<T extends com.zenlelor.trx.AdminClassListDetails> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.classIMG, "field '_classIMG'");
    target._classIMG = finder.castView(view, R.id.classIMG, "field '_classIMG'");
    view = finder.findRequiredView(source, R.id.input_class_name, "field '_className'");
    target._className = finder.castView(view, R.id.input_class_name, "field '_className'");
    view = finder.findRequiredView(source, R.id.input_class_details, "field '_classDetails'");
    target._classDetails = finder.castView(view, R.id.input_class_details, "field '_classDetails'");
    view = finder.findRequiredView(source, R.id.input_class_status, "field '_classStatus'");
    target._classStatus = finder.castView(view, R.id.input_class_status, "field '_classStatus'");
  }

  @Override public void reset(T target) {
    target._classIMG = null;
    target._className = null;
    target._classDetails = null;
    target._classStatus = null;
  }
}
