/*
 * Binds the five views of MembershipListDetails to its fields and clears them again. inject looks
 * up each required view by its id in the given source and casts it to the field's type. reset sets
 * the same five fields back to null.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MembershipListDetails$$ViewInjector<T extends com.zenlelor.trx.MembershipListDetails> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The string passed with each id names the field in the library's error when the layout has no
    // view with that id.
    view = finder.findRequiredView(source, R.id.input_sub_name, "field '_subName'");
    target._subName = finder.castView(view, R.id.input_sub_name, "field '_subName'");
    view = finder.findRequiredView(source, R.id.input_sub_details, "field '_subDetails'");
    target._subDetails = finder.castView(view, R.id.input_sub_details, "field '_subDetails'");
    view = finder.findRequiredView(source, R.id.input_sub_period, "field '_subPeriod'");
    target._subPeriod = finder.castView(view, R.id.input_sub_period, "field '_subPeriod'");
    view = finder.findRequiredView(source, R.id.input_sub_bank, "field '_subBank'");
    target._subBank = finder.castView(view, R.id.input_sub_bank, "field '_subBank'");
    view = finder.findRequiredView(source, R.id.input_sub_status, "field '_subStatus'");
    target._subStatus = finder.castView(view, R.id.input_sub_status, "field '_subStatus'");
  }

  @Override public void reset(T target) {
    target._subName = null;
    target._subDetails = null;
    target._subPeriod = null;
    target._subBank = null;
    target._subStatus = null;
  }
}
