/*
 * Binds the eight widget fields of UserMembershipDetails to the views in its layout and clears
 * them again. inject looks up each id in source, casts the view to the field's declared type and
 * assigns it. reset sets the same eight fields back to null. The quoted text names the field in
 * the error that is raised when a required id is missing.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

public class UserMembershipDetails$$ViewInjector<T extends com.zenlelor.trx.UserMembershipDetails> implements ButterKnife.Injector<T> {
  /**
   * Each field takes two steps: a required lookup by id, then a cast. A layout without one of
   * these ids fails here, before any later field is assigned.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_membership, "field '_userMembership'");
    target._userMembership = finder.castView(view, R.id.input_membership, "field '_userMembership'");
    view = finder.findRequiredView(source, R.id.input_sub_details, "field '_subDetails'");
    target._subDetails = finder.castView(view, R.id.input_sub_details, "field '_subDetails'");
    view = finder.findRequiredView(source, R.id.input_sub_period, "field '_subPeriod'");
    target._subPeriod = finder.castView(view, R.id.input_sub_period, "field '_subPeriod'");
    view = finder.findRequiredView(source, R.id.input_sub_bank, "field '_subBank'");
    target._subBank = finder.castView(view, R.id.input_sub_bank, "field '_subBank'");
    view = finder.findRequiredView(source, R.id.input_register_date, "field '_registerDate'");
    target._registerDate = finder.castView(view, R.id.input_register_date, "field '_registerDate'");
    view = finder.findRequiredView(source, R.id.input_sub_freeze, "field '_freezeDays'");
    target._freezeDays = finder.castView(view, R.id.input_sub_freeze, "field '_freezeDays'");
    view = finder.findRequiredView(source, R.id.input_start_freeze, "field '_subStartFreeze'");
    target._subStartFreeze = finder.castView(view, R.id.input_start_freeze, "field '_subStartFreeze'");
    view = finder.findRequiredView(source, R.id.input_end_freeze, "field '_subEndFreeze'");
    target._subEndFreeze = finder.castView(view, R.id.input_end_freeze, "field '_subEndFreeze'");
  }

  /**
   * Nulls exactly the fields that inject assigned, so the target holds no reference to the old
   * view tree.
   */
  @Override public void reset(T target) {
    target._userMembership = null;
    target._subDetails = null;
    target._subPeriod = null;
    target._subBank = null;
    target._registerDate = null;
    target._freezeDays = null;
    target._subStartFreeze = null;
    target._subEndFreeze = null;
  }
}
