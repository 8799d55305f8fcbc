/*
 * Binds the ten view fields of the signup screen to their views by resource id, and clears them
 * again. inject looks up each view in source through the finder and casts it to the type of the
 * field it is assigned to. The quoted field text goes along only to name the field in error
 * messages. reset sets the same fields back to null so the target stops holding the views.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

public class UserSignup$$ViewInjector<T extends UserSignup> implements ButterKnife.Injector<T> {
  /**
   * The lookups are "required", so a layout that lacks any of these ids makes ButterKnife throw
   * here instead of leaving a field null.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_user_id, "field '_user_id'");
    target._user_id = finder.castView(view, R.id.input_user_id, "field '_user_id'");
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
    // The field named _userBirthdate is bound to the input_user_age id, matching its annotation in
    // UserSignup.
    view = finder.findRequiredView(source, R.id.input_user_age, "field '_userBirthdate'");
    target._userBirthdate = finder.castView(view, R.id.input_user_age, "field '_userBirthdate'");
    view = finder.findRequiredView(source, R.id.input_user_sex, "field '_userSex'");
    target._userSex = finder.castView(view, R.id.input_user_sex, "field '_userSex'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field '_submitButton'");
    target._submitButton = finder.castView(view, R.id.btn_submit, "field '_submitButton'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field '_cancelButton'");
    target._cancelButton = finder.castView(view, R.id.btn_cancel, "field '_cancelButton'");
  }

  /**
   * Clears exactly the fields that inject assigned, in the same order.
   */
  @Override public void reset(T target) {
    target._user_id = null;
    target._userName = null;
    target._userEmail = null;
    target._userPhone = null;
    target._userWeight = null;
    target._userHeight = null;
    target._userBirthdate = null;
    target._userSex = null;
    target._submitButton = null;
    target._cancelButton = null;
  }
}
