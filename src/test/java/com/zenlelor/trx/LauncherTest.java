/*
 * Checks, under Robolectric, that the package's launcher entry resolves to LoginActivity and that
 * this activity shows the id, password and login views. It also checks that, after an admin login,
 * every activity declared in the package can be launched.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LauncherTest extends AppTest {

    @Test
    public void launcherShowsTheLoginFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent is limited to the app's own package, so the resolved launcher can only be one
        // of its activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ActivityInfo launcher = context.getPackageManager().resolveActivity(main, 0).activityInfo;
        assertEquals(LoginActivity.class.getName(), launcher.name);

        LoginActivity login = launch(LoginActivity.class, null);
        assertNotNull(login.findViewById(R.id.input_id));
        assertNotNull(login.findViewById(R.id.input_password));
        assertNotNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void everyActivityOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        logInAsAdmin();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The loop follows the order of the activities array that the package manager returns for
        // the package.
        for (ActivityInfo activity : activities) {
            if (activity.name.equals(UserMembershipDetails.class.getName())) {
                // it is opened from UsersListDetails, once that has loaded the membership plans
                waitUntil(() -> BaseActivity.membershipListStaticArray != null);
            }
            // Each declared class name is loaded and narrowed to Activity. A declared class that
            // is not an Activity subclass makes asSubclass throw ClassCastException, which fails
            // the test.
            launch(Class.forName(activity.name).asSubclass(Activity.class), null);
        }
    }
}
