/*
 * Settings menu with two lists. Each row opens the screen at the same index in a class array.
 * Every user gets the settings list, coaches get a one-entry management list, admins get seven
 * entries, and anyone else has the second list hidden.
 */
package com.zenlelor.trx;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlelor.trx.adapters.AdminMenuAdapter;
import com.zenlelor.trx.adapters.ManageEventAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings screens, and for admins and supervisors the management screens.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Position i of the settings list opens SETTINGS_SCREENS[i], so these four must keep the order
     * of the titles built in onCreate.
     */
    private static final Class<?>[] SETTINGS_SCREENS = {SettingsProfile.class, ScrollingHistoryActivity.class,
            SettingsSystem.class, SettingsLanguages.class};
    // In AdminMenuAdapter's icon order: users, events, groups, classes, id cards, coaches, places.
    private static final Class<?>[] ADMIN_SCREENS = {ManageUsers.class, ManageEvents.class, ManageGroup.class,
            ManageClasses.class, ManageMembership.class, ManageCoach.class, ManagePlaces.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_overview);
        prepareToolbar(R.string.toolbarSettings);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        ListView settingsListView = (ListView) findViewById(R.id.settingsListView);
        ArrayList<String> settingsTitles = new ArrayList<>(Arrays.asList(getString(R.string.settings_profile),
                getString(R.string.settings_history), getString(R.string.settings_system), getString(R.string.settings_language)));
        settingsListView.setAdapter(new ManageEventAdapter(this, this, settingsTitles));
        settingsListView.setOnItemClickListener(openScreen(SETTINGS_SCREENS));

        ListView adminListView = (ListView) findViewById(R.id.adminListView);
        // Roles are exact string matches, so at most one branch applies.
        if (isSuperVisor()) {
            ArrayList<String> adminTitles = new ArrayList<>(Arrays.asList(getString(R.string.toolbarEvents)));
            adminListView.setAdapter(new AdminMenuAdapter(this, this, adminTitles, true));
            adminListView.setOnItemClickListener(openScreen(new Class<?>[]{ManageEvents.class}));
        } else if (isAdmin()) {
            ArrayList<String> adminTitles = new ArrayList<>(Arrays.asList(getString(R.string.toolbarUsers),
                    getString(R.string.toolbarEvents), getString(R.string.toolbarGroup), getString(R.string.toolbarClasses),
                    getString(R.string.toolbarMembership), getString(R.string.toolbarCoach), getString(R.string.toolbarPlaces)));
            // The seven titles line up with ADMIN_SCREENS by index. Adding a title without a class
            // at the same index opens the wrong screen or throws ArrayIndexOutOfBoundsException.
            adminListView.setAdapter(new AdminMenuAdapter(this, this, adminTitles, false));
            adminListView.setOnItemClickListener(openScreen(ADMIN_SCREENS));
        } else {
            adminListView.setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemClickListener openScreen(final Class<?>[] screens) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the array captured when this listener was made, not the
                // adapter's titles.
                startActivity(new Intent(SettingsActivity.this, screens[position]));
            }
        };
    }

    @Override
    protected void prepareToolbar(int titleId) {
        super.prepareToolbar(titleId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen like back, but without the exit slide that onBackPressed
        // adds.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished the activity, so the slide applies to this exit.
        overridePendingTransitionExit();
    }
}
