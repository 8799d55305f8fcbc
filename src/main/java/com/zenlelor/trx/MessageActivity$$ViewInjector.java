/*
 * Binds MessageActivity's five views to its fields. inject looks up each required view by its id
 * in the source and casts it to the field's type: a TextView for the text and user count, and a
 * Switch for each of the three status toggles. reset sets all five back to null.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MessageActivity$$ViewInjector<T extends com.zenlelor.trx.MessageActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup then cast pair repeats per field. The description string names the field in the
    // library's error if the layout lacks that id.
    view = finder.findRequiredView(source, R.id.input_message_text, "field '_messageText'");
    target._messageText = finder.castView(view, R.id.input_message_text, "field '_messageText'");
    view = finder.findRequiredView(source, R.id.input_message_status, "field '_messageStatus'");
    target._messageStatus = finder.castView(view, R.id.input_message_status, "field '_messageStatus'");
    view = finder.findRequiredView(source, R.id.input_push_message_status, "field '_pushMessageStatus'");
    target._pushMessageStatus = finder.castView(view, R.id.input_push_message_status, "field '_pushMessageStatus'");
    view = finder.findRequiredView(source, R.id.input_email_status, "field '_emailStatus'");
    target._emailStatus = finder.castView(view, R.id.input_email_status, "field '_emailStatus'");
    view = finder.findRequiredView(source, R.id.input_user_count, "field '_userCount'");
    target._userCount = finder.castView(view, R.id.input_user_count, "field '_userCount'");
  }

  @Override public void reset(T target) {
    target._messageText = null;
    target._messageStatus = null;
    target._pushMessageStatus = null;
    target._emailStatus = null;
    target._userCount = null;
  }
}
