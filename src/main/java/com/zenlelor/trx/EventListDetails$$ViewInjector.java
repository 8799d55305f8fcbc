/*
 * Binds the eleven form widgets of EventListDetails to views in its inflated layout and clears
 * them again. inject looks up each view by id in source through the ButterKnife finder, casts it
 * to the type of the matching field and stores it on target. reset sets the same fields back to
 * null. EventListDetails.onCreate calls ButterKnife.inject(this) right after setContentView, so
 * the views exist when inject looks them up.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.ButterKnife;

/**
 * The type parameter lets one injector serve EventListDetails and its subclasses, because the
 * bound fields are package-visible on that base type.
 */
public class EventListDetails$$ViewInjector<T extends EventListDetails> implements ButterKnife.Injector<T> {
    /**
     * Each field takes two steps. findRequiredView fails with an error naming the field when
     * source has no view with that id, and castView fails the same way when the view is not of the
     * field's type, such as a Switch at an id whose field is a Spinner. The quoted description
     * string only feeds those error messages.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.input_event_date, "field '_eventDate'");
        target._eventDate = finder.castView(view, R.id.input_event_date, "field '_eventDate'");
        view = finder.findRequiredView(source, R.id.input_event_availability, "field '_eventAvailability'");
        target._eventAvailability = finder.castView(view, R.id.input_event_availability, "field '_eventAvailability'");
        view = finder.findRequiredView(source, R.id.input_event_start_time, "field '_eventStartTime'");
        target._eventStartTime = finder.castView(view, R.id.input_event_start_time, "field '_eventStartTime'");
        view = finder.findRequiredView(source, R.id.input_event_end_time, "field '_eventEndTime'");
        target._eventEndTime = finder.castView(view, R.id.input_event_end_time, "field '_eventEndTime'");
        view = finder.findRequiredView(source, R.id.input_event_scheduled_date, "field '_eventScheduledDate'");
        target._eventScheduledDate = finder.castView(view, R.id.input_event_scheduled_date, "field '_eventScheduledDate'");
        view = finder.findRequiredView(source, R.id.input_event_scheduled_time, "field '_eventScheduledTime'");
        target._eventScheduledTime = finder.castView(view, R.id.input_event_scheduled_time, "field '_eventScheduledTime'");
        view = finder.findRequiredView(source, R.id.input_event_status, "field '_eventStatus'");
        target._eventStatus = finder.castView(view, R.id.input_event_status, "field '_eventStatus'");
        view = finder.findRequiredView(source, R.id.input_event_class, "field '_eventClass'");
        target._eventClass = finder.castView(view, R.id.input_event_class, "field '_eventClass'");
        view = finder.findRequiredView(source, R.id.input_event_place, "field '_eventPlace'");
        target._eventPlace = finder.castView(view, R.id.input_event_place, "field '_eventPlace'");
        view = finder.findRequiredView(source, R.id.input_event_coach, "field '_eventCoach'");
        target._eventCoach = finder.castView(view, R.id.input_event_coach, "field '_eventCoach'");
        view = finder.findRequiredView(source, R.id.input_event_private, "field '_eventPrivate'");
        target._eventPrivate = finder.castView(view, R.id.input_event_private, "field '_eventPrivate'");
    }

    /**
     * Nulls every field that inject set, which drops the target's references to its views; the
     * views themselves are left as they are.
     */
    @Override public void reset(T target) {
        target._eventDate = null;
        target._eventAvailability = null;
        target._eventStartTime = null;
        target._eventEndTime = null;
        target._eventScheduledDate = null;
        target._eventScheduledTime = null;
        target._eventStatus = null;
        target._eventClass = null;
        target._eventPlace = null;
        target._eventCoach = null;
        target._eventPrivate = null;
    }
}
