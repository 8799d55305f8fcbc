/*
 * Binds the three input views of a GroupListDetails screen by id. inject looks up each required
 * view in the source, casts it to its field's type and assigns it, and reset sets the same three
 * fields back to null.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

public class GroupListDetails$$ViewInjector<T extends com.zenlelor.trx.GroupListDetails> implements ButterKnife.Injector<T> {
        /**
         * findRequiredView fails, naming the quoted field, when an id is absent from the source,
         * so the inflated layout must contain all three ids before inject runs.
         */
        @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
            View view;
            view = finder.findRequiredView(source, R.id.input_group_name, "field '_groupName'");
            target._groupName = finder.castView(view, R.id.input_group_name, "field '_groupName'");
            view = finder.findRequiredView(source, R.id.input_group_details, "field '_groupDetails'");
            target._groupDetails = finder.castView(view, R.id.input_group_details, "field '_groupDetails'");
            view = finder.findRequiredView(source, R.id.input_group_status, "field '_groupStatus'");
            target._groupStatus = finder.castView(view, R.id.input_group_status, "field '_groupStatus'");
        }

        /**
         * Clearing the fields drops the screen's references to the views once they are unbound.
         */
        @Override public void reset(T target) {
            target._groupName = null;
            target._groupDetails = null;
            target._groupStatus = null;
        }
    }
