/*
 * ButterKnife view binder for the password reset screen: inject looks up the ID and email inputs
 * and the reset and cancel buttons by id and stores them in the activity's fields, and reset sets
 * those fields back to null.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

public class ForgotPasswordActivity$$ViewInjector<T extends ForgotPasswordActivity>
        implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the layout lacks the id; the text names the field in that error.
    view = finder.findRequiredView(source, R.id.input_id, "field '_idText'");
    target._idText = finder.castView(view, R.id.input_id, "field '_idText'");
    view = finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._emailText = finder.castView(view, R.id.input_email, "field '_emailText'");
    view = finder.findRequiredView(source, R.id.btn_reset, "field '_resetButton'");
    target._resetButton = finder.castView(view, R.id.btn_reset, "field '_resetButton'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field '_cancelButton'");
    target._cancelButton = finder.castView(view, R.id.btn_cancel, "field '_cancelButton'");
  }

  @Override public void reset(T target) {
    target._idText = null;
    target._emailText = null;
    target._resetButton = null;
    target._cancelButton = null;
  }
}
