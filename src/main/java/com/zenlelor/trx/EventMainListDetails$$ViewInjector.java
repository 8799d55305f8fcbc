/*
 * Binds the eight view fields of EventMainListDetails to views found by resource ID, and clears
 * them again. inject looks up each view with findRequiredView, which stops binding with the given
 * field description if the ID is not found. It then casts the view to the field's declared type
 * and assigns it to the target. reset sets every one of those fields back to null, so the target
 * no longer holds references to the views. The order of inject and reset matters only in that
 * reset undoes exactly the fields inject set.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class EventMainListDetails$$ViewInjector<T extends com.zenlelor.trx.EventMainListDetails> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is done against source, which may be a view or an activity. The description string
   * only names the field in the error message.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.classIMG, "field '_classIMG'");
    target._classIMG = finder.castView(view, R.id.classIMG, "field '_classIMG'");
    view = finder.findRequiredView(source, R.id.eventLocation, "field '_eventLocation'");
    target._eventLocation = finder.castView(view, R.id.eventLocation, "field '_eventLocation'");
    view = finder.findRequiredView(source, R.id.input_event_date, "field '_eventDate'");
    target._eventDate = finder.castView(view, R.id.input_event_date, "field '_eventDate'");
    view = finder.findRequiredView(source, R.id.input_event_availability, "field '_eventAvailability'");
    target._eventAvailability = finder.castView(view, R.id.input_event_availability, "field '_eventAvailability'");
    view = finder.findRequiredView(source, R.id.input_event_start_time, "field '_eventStartTime'");
    target._eventStartTime = finder.castView(view, R.id.input_event_start_time, "field '_eventStartTime'");
    view = finder.findRequiredView(source, R.id.input_event_end_time, "field '_eventEndTime'");
    target._eventEndTime = finder.castView(view, R.id.input_event_end_time, "field '_eventEndTime'");
    view = finder.findRequiredView(source, R.id.input_event_class, "field '_eventClass'");
    target._eventClass = finder.castView(view, R.id.input_event_class, "field '_eventClass'");
    view = finder.findRequiredView(source, R.id.input_event_place, "field '_eventPlace'");
    target._eventPlace = finder.castView(view, R.id.input_event_place, "field '_eventPlace'");
  }

  /**
   * Nulls the same eight fields that inject assigns.
   */
  @Override public void reset(T target) {
    target._classIMG = null;
    target._eventLocation = null;
    target._eventDate = null;
    target._eventAvailability = null;
    target._eventStartTime = null;
    target._eventEndTime = null;
    target._eventClass = null;
    target._eventPlace = null;
  }
}
