/*
 * ButterKnife injector for MembershipDetails. It binds the eight membership TextViews by resource
 * id, and reset sets the same fields back to null. findRequiredView uses each description string
 * to name the field in the error it raises when the layout lacks that view, and castView converts
 * the found View to the field's TextView type. The freeze-count view input_sub_freeze goes to
 * _freezeDays, and input_start_freeze and input_end_freeze go to the freeze start and end fields.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MembershipDetails$$ViewInjector<T extends MembershipDetails> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.input_sub_name, "field '_subName'");
        target._subName = finder.castView(view, R.id.input_sub_name, "field '_subName'");
        view = finder.findRequiredView(source, R.id.input_sub_details, "field '_subDetails'");
        target._subDetails = finder.castView(view, R.id.input_sub_details, "field '_subDetails'");
        view = finder.findRequiredView(source, R.id.input_sub_period, "field '_subPeriod'");
        target._subPeriod = finder.castView(view, R.id.input_sub_period, "field '_subPeriod'");
        view = finder.findRequiredView(source, R.id.input_register_date, "field '_registerDate'");
        target._registerDate = finder.castView(view, R.id.input_register_date, "field '_registerDate'");
        view = finder.findRequiredView(source, R.id.input_sub_bank, "field '_subBank'");
        target._subBank = finder.castView(view, R.id.input_sub_bank, "field '_subBank'");
        view = finder.findRequiredView(source, R.id.input_sub_freeze, "field '_freezeDays'");
        target._freezeDays = finder.castView(view, R.id.input_sub_freeze, "field '_freezeDays'");
        view = finder.findRequiredView(source, R.id.input_start_freeze, "field '_subStartFreeze'");
        target._subStartFreeze = finder.castView(view, R.id.input_start_freeze, "field '_subStartFreeze'");
        view = finder.findRequiredView(source, R.id.input_end_freeze, "field '_subEndFreeze'");
        target._subEndFreeze = finder.castView(view, R.id.input_end_freeze, "field '_subEndFreeze'");
    }

    /**
     * Clears every field that inject set, so the target no longer holds the views.
     */
    @Override public void reset(T target) {
        target._subName = null;
        target._subDetails = null;
        target._subPeriod = null;
        target._registerDate = null;
        target._subBank = null;
        target._freezeDays = null;
        target._subStartFreeze = null;
        target._subEndFreeze = null;
    }
}
