package com.zenlelor.trx;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The user-list filter of ManageUsers, kept in the default preferences.
 */
public class UsersPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceActivity saves these entries to the default preferences, where BaseActivity
        // screens hear changes.
        addPreferencesFromResource(R.xml.pref_users);
    }
}
