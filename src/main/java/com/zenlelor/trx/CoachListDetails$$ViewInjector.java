/*
 * Binds the three coach form fields of CoachListDetails to their layout views by id, casting each
 * one to its field type. reset nulls them again, and each description string names its field in
 * the error raised when a view is missing.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CoachListDetails$$ViewInjector<T extends com.zenlelor.trx.CoachListDetails> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_coach_name, "field '_coachName'");
    target._coachName = finder.castView(view, R.id.input_coach_name, "field '_coachName'");
    view = finder.findRequiredView(source, R.id.input_coach_details, "field '_coachDetails'");
    target._coachDetails = finder.castView(view, R.id.input_coach_details, "field '_coachDetails'");
    view = finder.findRequiredView(source, R.id.input_coach_status, "field '_coachStatus'");
    target._coachStatus = finder.castView(view, R.id.input_coach_status, "field '_coachStatus'");
  }

  @Override public void reset(T target) {
    target._coachName = null;
    target._coachDetails = null;
    target._coachStatus = null;
  }
}
