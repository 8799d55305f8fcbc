/*
 * Binds the four input views of a PlacesListDetails screen by resource ID and releases them again.
 * inject looks up each required view in source, casts it to the type of the matching field and
 * stores it on the target, while reset sets the same four fields back to null so the target no
 * longer holds the views.
 */
package com.zenlelor.trx;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.ButterKnife;

public class PlacesListDetails$$ViewInjector<T extends com.zenlelor.trx.PlacesListDetails> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field name when the ID is absent from the layout, so the
    // layout must keep all four IDs.
    view = finder.findRequiredView(source, R.id.input_place_name, "field '_placeName'");
    target._placeName = finder.castView(view, R.id.input_place_name, "field '_placeName'");
    view = finder.findRequiredView(source, R.id.input_place_latitude, "field '_placeLatitude'");
    target._placeLatitude = finder.castView(view, R.id.input_place_latitude, "field '_placeLatitude'");
    view = finder.findRequiredView(source, R.id.input_place_longitude, "field '_placeLongitude'");
    target._placeLongitude = finder.castView(view, R.id.input_place_longitude, "field '_placeLongitude'");
    view = finder.findRequiredView(source, R.id.input_place_status, "field '_placeStatus'");
    target._placeStatus = finder.castView(view, R.id.input_place_status, "field '_placeStatus'");
  }

  @Override public void reset(T target) {
    target._placeName = null;
    target._placeLatitude = null;
    target._placeLongitude = null;
    target._placeStatus = null;
  }
}
