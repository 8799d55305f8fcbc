/*
 * Binds the views of a UsersListDetails screen to its fields through ButterKnife and clears them
 * again. inject looks up each required view in the given source and casts it into the target's
 * field of matching type. reset sets those same fifteen fields back to null. The two methods must
 * stay in step whenever a bound field is added to or removed from the target.
 */
package com.zenlelor.trx;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The type bound extends UsersListDetails, so inject can write straight into that activity's
 * package-visible fields.
 */
public class UsersListDetails$$ViewInjector<T extends com.zenlelor.trx.UsersListDetails> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView fails when the id is absent from the source, and the quoted text names
   * the field in that error. Every lookup runs before the target uses any view, so a missing or
   * mistyped view stops injection here.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_user_id, "field '_user_id'");
    target._user_id = finder.castView(view, R.id.input_user_id, "field '_user_id'");
    view = finder.findRequiredView(source, R.id.input_user_name, "field '_userName'");
    target._userName = finder.castView(view, R.id.input_user_name, "field '_userName'");
    view = finder.findRequiredView(source, R.id.input_user_email, "field '_userEmail'");
    target._userEmail = finder.castView(view, R.id.input_user_email, "field '_userEmail'");
    view = finder.findRequiredView(source, R.id.input_user_phone, "field '_userPhone'");
    target._userPhone = finder.castView(view, R.id.input_user_phone, "field '_userPhone'");
    view = finder.findRequiredView(source, R.id.input_user_weight, "field '_userWeight'");
    target._userWeight = finder.castView(view, R.id.input_user_weight, "field '_userWeight'");
    view = finder.findRequiredView(source, R.id.input_user_height, "field '_userHeight'");
    target._userHeight = finder.castView(view, R.id.input_user_height, "field '_userHeight'");
    // The input_user_age view is stored in _userBirthdate, the field the activity uses for the
    // birthdate text.
    view = finder.findRequiredView(source, R.id.input_user_age, "field '_userBirthdate'");
    target._userBirthdate = finder.castView(view, R.id.input_user_age, "field '_userBirthdate'");
    view = finder.findRequiredView(source, R.id.ageTextInputLayout, "field '_ageTextInputLayout'");
    target._ageTextInputLayout = finder.castView(view, R.id.ageTextInputLayout, "field '_ageTextInputLayout'");
    view = finder.findRequiredView(source, R.id.input_user_sex, "field '_userSex'");
    target._userSex = finder.castView(view, R.id.input_user_sex, "field '_userSex'");
    view = finder.findRequiredView(source, R.id.input_user_status, "field '_userStatus'");
    target._userStatus = finder.castView(view, R.id.input_user_status, "field '_userStatus'");
    view = finder.findRequiredView(source, R.id.input_user_freeze, "field '_userFreeze'");
    target._userFreeze = finder.castView(view, R.id.input_user_freeze, "field '_userFreeze'");
    view = finder.findRequiredView(source, R.id.input_user_reset, "field '_userResetPassword'");
    target._userResetPassword = finder.castView(view, R.id.input_user_reset, "field '_userResetPassword'");
    view = finder.findRequiredView(source, R.id.input_membership, "field '_userMembership'");
    target._userMembership = finder.castView(view, R.id.input_membership, "field '_userMembership'");
    view = finder.findRequiredView(source, R.id.profile, "field '_profile'");
    target._profile = finder.castView(view, R.id.profile, "field '_profile'");
    view = finder.findRequiredView(source, R.id.input_user_coach, "field '_userCoach'");
    target._userCoach = finder.castView(view, R.id.input_user_coach, "field '_userCoach'");
  }

  /**
   * Dropping all fifteen references lets the views be released once the target no longer needs
   * them.
   */
  @Override public void reset(T target) {
    target._user_id = null;
    target._userName = null;
    target._userEmail = null;
    target._userPhone = null;
    target._userWeight = null;
    target._userHeight = null;
    target._userBirthdate = null;
    target._ageTextInputLayout = null;
    target._userSex = null;
    target._userStatus = null;
    target._userFreeze = null;
    target._userResetPassword = null;
    target._userMembership = null;
    target._profile = null;
    target._userCoach = null;
  }
}
