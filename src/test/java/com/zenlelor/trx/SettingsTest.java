/*
 * Checks the settings screens through the app's UI against the test server and the stored
 * preferences. Everything starts from the settings list, whose rows open the profile, history,
 * system and language screens; a second list offers management screens according to role. The
 * tests check that values survive reopening a screen or relaunching the app, by reading them back
 * from the screens and from prefs(). Relaunching LoginActivity is expected to skip login and go
 * straight to the main screen, because the session is still open.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenlelor.trx.spinners.SpinnerItem;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void settingsListOpensTheSettingsForEveryoneAndTheManagementByRole() throws Exception {
        // These logins are not passed through settled, unlike the ones in MessagesTest.
        SettingsActivity settings = openSettings(logInAsMember());
        assertEquals(4, ((ListView) settings.findViewById(R.id.settingsListView)).getAdapter().getCount());
        // A member gets no management list at all; the four rows above are common to every role.
        assertEquals(View.GONE, settings.findViewById(R.id.adminListView).getVisibility());
        openRow(settings, R.id.settingsListView, 0, SettingsProfile.class);
        openRow(settings, R.id.settingsListView, 1, ScrollingHistoryActivity.class);
        openRow(settings, R.id.settingsListView, 2, SettingsSystem.class);
        openRow(settings, R.id.settingsListView, 3, SettingsLanguages.class);

        logOut();
        settings = openSettings(logInAsAdmin());
        ListView admin = (ListView) settings.findViewById(R.id.adminListView);
        // An admin gets seven management rows, in the order of the screens array below; each row
        // must open its screen.
        assertEquals(7, admin.getAdapter().getCount());
        Class<?>[] screens = {ManageUsers.class, ManageEvents.class, ManageGroup.class, ManageClasses.class,
                ManageMembership.class, ManageCoach.class, ManagePlaces.class};
        for (int i = 0; i < screens.length; i++) {
            openRow(settings, R.id.adminListView, i, screens[i].asSubclass(Activity.class));
        }

        logOut();
        settings = openSettings(logInAsCoach());
        // A coach gets only one management row, event management.
        assertEquals(1, ((ListView) settings.findViewById(R.id.adminListView)).getAdapter().getCount());
        openRow(settings, R.id.adminListView, 0, ManageEvents.class);
    }

    @Test
    public void profileShowsTheStoredDetailsAndTheMembership() throws Exception {
        SettingsProfile profile = openRow(openSettings(logInAsMember()), R.id.settingsListView, 0, SettingsProfile.class);
        assertEquals("100000003", text(profile, R.id.input_user_id));
        assertEquals("Noa Mizrahi", text(profile, R.id.input_user_name));
        assertEquals("noa@trx.example", text(profile, R.id.input_user_email));
        assertEquals("0503333333", text(profile, R.id.input_user_phone));
        assertEquals("55", text(profile, R.id.input_user_weight));
        assertEquals("160", text(profile, R.id.input_user_height));
        // The expected age is the current calendar year minus 1995, so the check follows the clock
        // instead of fixing a number.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1995), text(profile, R.id.input_user_age));
        Spinner sex = (Spinner) profile.findViewById(R.id.input_user_sex);
        assertEquals(profile.getString(R.string.female), ((SpinnerItem) sex.getSelectedItem()).getText());

        shadowOf(profile).clickMenuItem(R.id.action_membership);
        MembershipDetails membership = open(profile, MembershipDetails.class);
        // Waits for the plan name before checking the other fields, because the membership loads
        // from the server after the screen opens.
        waitUntil(() -> text(membership, R.id.input_sub_name).equals("Monthly"));
        assertEquals("Unlimited classes", text(membership, R.id.input_sub_details));
        assertEquals("1", text(membership, R.id.input_sub_period));
        assertEquals("01-12-2026", text(membership, R.id.input_register_date));
        assertEquals("Bank transfer", text(membership, R.id.input_sub_bank));
        assertEquals("0", text(membership, R.id.input_sub_freeze));
    }

    @Test
    public void membershipDetailsShowTheServersMessageWhenThereIsNone() throws Exception {
        // User 100000004 has no membership, so the server replies with the message expected in the
        // toast below.
        ScrollingActivity main = settled(logIn("100000004", "member5678"));
        SettingsProfile profile = openRow(openSettings(main), R.id.settingsListView, 0, SettingsProfile.class);
        shadowOf(profile).clickMenuItem(R.id.action_membership);
        MembershipDetails membership = open(profile, MembershipDetails.class);
        assertEquals("This member has no membership", awaitToast());
        // The fields stay empty when the server sends no membership.
        assertEquals("", text(membership, R.id.input_sub_name));
    }

    @Test
    public void systemSettingsAreStoredAndReadBackWhenTheScreenOpensAgain() throws Exception {
        SettingsActivity settings = openSettings(logInAsAdmin());
        SettingsSystem system = openRow(settings, R.id.settingsListView, 2, SettingsSystem.class);
        Switch notification = (Switch) system.findViewById(R.id.notification);
        Switch camera = (Switch) system.findViewById(R.id.camera_id);
        Switch barcode = (Switch) system.findViewById(R.id.barcode_id);
        DiscreteSeekBar minutes = (DiscreteSeekBar) system.findViewById(R.id.seekMinutes);
        // Starting state: notifications and camera on, barcode off.
        assertTrue(notification.isChecked() && camera.isChecked() && !barcode.isChecked());
        // An admin sees both the camera switch and the barcode switch; compare the member test
        // below.
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.VISIBLE, barcode.getVisibility());
        assertEquals(3, minutes.getProgress());
        // The shown minutes are ten times the bar's progress: a progress of 3 shows "30", and 5
        // shows "50" below.
        assertEquals("30", text(system, R.id.minutes_value));

        notification.performClick();
        camera.performClick();
        barcode.performClick();
        minutes.setProgress(5);
        assertEquals("50", text(system, R.id.minutes_value));

        // Reopens the screen to check that each change was stored and is read back, not just kept
        // in the old view.
        system = openRow(settings, R.id.settingsListView, 2, SettingsSystem.class);
        assertFalse(((Switch) system.findViewById(R.id.notification)).isChecked());
        assertFalse(((Switch) system.findViewById(R.id.camera_id)).isChecked());
        assertTrue(((Switch) system.findViewById(R.id.barcode_id)).isChecked());
        assertEquals(5, ((DiscreteSeekBar) system.findViewById(R.id.seekMinutes)).getProgress());
        assertEquals("50", text(system, R.id.minutes_value));
        // Switches are stored as the strings "0" or "1", while the timer is stored as an int that
        // is already in minutes.
        assertEquals("0", prefs().getString("notification", null));
        assertEquals(50, prefs().getInt("EXTRA_TIMER", 0));
        assertEquals("0", prefs().getString("camera", null));
        // the stored barcode switch shows the scanner on the main screen
        ScrollingActivity main = open(launch(LoginActivity.class, null), ScrollingActivity.class);
        // Builds the options menu by hand and calls onCreateOptionsMenu directly, so the barcode
        // item's visibility can be read without a real action bar.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_barcode).isVisible());
    }

    @Test
    public void memberDoesNotSeeTheCameraAndBarcodeSwitches() throws Exception {
        SettingsSystem system = openRow(openSettings(logInAsMember()), R.id.settingsListView, 2, SettingsSystem.class);
        assertEquals(View.VISIBLE, system.findViewById(R.id.notification).getVisibility());
        // A member's camera and barcode switches are INVISIBLE, not GONE, so they still take up
        // their place in the layout.
        assertEquals(View.INVISIBLE, system.findViewById(R.id.camera_id).getVisibility());
        assertEquals(View.INVISIBLE, system.findViewById(R.id.barcode_id).getVisibility());
    }

    /** Chooses the language at the row of the languages screen. */
    private void chooseLanguage(ScrollingActivity main, int row) throws Exception {
        SettingsLanguages languages = openRow(openSettings(main), R.id.settingsListView, 3, SettingsLanguages.class);
        // Advances the main looper's clock by three seconds, so work the screen posts with a delay
        // up to then has run before the row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tapRow((RecyclerView) languages.findViewById(R.id.languageListView), row);
        // Choosing a language closes the languages screen at once.
        assertTrue(languages.isFinishing());
    }

    private static String dayName(Locale locale) {
        // getWeekdays is indexed by Calendar's day constants, which run from 1 for Sunday to 7; on
        // a Monday DAY_OF_WEEK is 2, so this gives "Monday" for English.
        return new DateFormatSymbols(locale).getWeekdays()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
    }

    @Test
    public void chosenLanguageNamesTheDaysAndHoldsAfterTheAppStartsAgain() throws Exception {
        chooseLanguage(logInAsMember(), 0);
        // Row 0 stores Hebrew under the code "iw".
        assertEquals("iw", prefs().getString("language_preference", null));
        // Compares through Locale, so both sides get the same normalisation of the Hebrew language
        // code.
        assertEquals(new Locale("iw").getLanguage(),
                RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        ScrollingActivity main = open(launch(LoginActivity.class, null), ScrollingActivity.class);
        // After a relaunch the date line starts with the weekday in the chosen language, followed
        // by two spaces, and the title comes from the Hebrew resources.
        assertTrue(text(main, R.id.currentDate).startsWith(dayName(new Locale("iw")) + "  "));
        assertEquals("אימונים", main.getTitle().toString());

        chooseLanguage(main, 1);
        // Row 1 switches back to English, and a further relaunch must show the English day name
        // and the title "Training".
        assertEquals("en", prefs().getString("language_preference", null));
        main = open(launch(LoginActivity.class, null), ScrollingActivity.class);
        assertTrue(text(main, R.id.currentDate).startsWith(dayName(Locale.ENGLISH) + "  "));
        assertEquals("Training", main.getTitle().toString());
    }
}
