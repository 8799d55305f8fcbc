/*
 * Binds MessageListActivity's two views: inject finds the message input and send button by id in
 * the source, requires each one to exist, casts it and stores it in the target's field; reset sets
 * both fields back to null.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MessageListActivity$$ViewInjector<T extends MessageListActivity>  implements ButterKnife.Injector<T> {

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.input_message_text, "field '_messageText'");
		target._messageText = finder.castView(view, R.id.input_message_text, "field '_messageText'");
		view = finder.findRequiredView(source, R.id.send_message, "field '_sendMessage'");
		target._sendMessage = finder.castView(view, R.id.send_message, "field '_sendMessage'");
		}

	@Override public void reset(T target) {
		target._messageText = null;
		target._sendMessage = null;
	}
}
