/*
 * Binds the eight views of SettingsProfile to its fields by resource id, in the form
 * ButterKnife.inject uses, and clears them again on reset.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SettingsProfile$$ViewInjector<T extends com.zenlelor.trx.SettingsProfile> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with the quoted field name when an id is absent from the layout.
   * castView converts each view to the field's declared type: TextView for seven fields and
   * Spinner for _userSex.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_user_id, "field '_userNameID'");
    target._userNameID = finder.castView(view, R.id.input_user_id, "field '_userNameID'");
    view = finder.findRequiredView(source, R.id.input_user_name, "field '_userName'");
    target._userName = finder.castView(view, R.id.input_user_name, "field '_userName'");
    view = finder.findRequiredView(source, R.id.input_user_email, "field '_userEmail'");
    target._userEmail = finder.castView(view, R.id.input_user_email, "field '_userEmail'");
    view = finder.findRequiredView(source, R.id.input_user_phone, "field '_userPhone'");
    target._userPhone = finder.castView(view, R.id.input_user_phone, "field '_userPhone'");
    view = finder.findRequiredView(source, R.id.input_user_weight, "field '_userWeight'");
    target._userWeight = finder.castView(view, R.id.input_user_weight, "field '_userWeight'");
    view = finder.findRequiredView(source, R.id.input_user_height, "field '_userHeight'");
    target._userHeight = finder.castView(view, R.id.input_user_height, "field '_userHeight'");
    view = finder.findRequiredView(source, R.id.input_user_age, "field '_userAge'");
    target._userAge = finder.castView(view, R.id.input_user_age, "field '_userAge'");
    view = finder.findRequiredView(source, R.id.input_user_sex, "field '_userSex'");
    target._userSex = finder.<Spinner>castView(view, R.id.input_user_sex, "field '_userSex'");
  }

  /**
   * Nulls every bound field so the activity no longer refers to its views. The fields cleared here
   * must match the ones bound in inject.
   */
  @Override public void reset(T target) {
    target._userNameID = null;
    target._userName = null;
    target._userEmail = null;
    target._userPhone = null;
    target._userWeight = null;
    target._userHeight = null;
    target._userAge = null;
    target._userSex = null;
  }
}
