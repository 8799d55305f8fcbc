package com.zenlelor.trx;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import trxserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the backend stand-in on the port that server.url names, reset to its seed
 * data before each test, and helpers that act as the user does.
 */
@RunWith(TrxTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    /** The settings screen that manage(...) opened as the admin, kept for the test's next rows. */
    private SettingsActivity adminSettings;

    @Before
    public void startServer() throws Exception {
        // One server per run, on the port that server.url names; reset() puts its tables back to
        // the seed data, so no test sees rows that an earlier test added or removed.
        server = StubServer.startOnce(URI.create(System.getProperty("server.url")).getPort());
        server.reset();
        // the lists that the screens keep for the app's lifetime start empty, as at a new start
        BaseActivity.classListStaticArray = null;
        BaseActivity.placeListStaticArray = null;
        BaseActivity.coachListStaticArray = null;
        BaseActivity.groupListStaticArray = null;
        BaseActivity.membershipListStaticArray = null;
        BaseActivity.imageListArray = null;
    }

    /** The replies to what the test's screens asked for are handled within the test. */
    @After
    public void handleLastReplies() throws Exception {
        // Gives requests sent just before the test ended time to reach the server, so answeredAll
        // is not checked before they arrive.
        Thread.sleep(50);
        waitUntil(server::answeredAll);
        // Runs the callbacks of the last replies inside this test, so their toasts and list
        // updates do not spill into the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as replies from the server come in. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A 10-second limit; with a 20 ms real sleep per round, that is at most about 10000 / 20 =
        // 500 checks.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock so that delayed posts and replies already handed to
            // it run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A null from the condition counts as false.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        // Throws, so a condition that never holds fails the test here.
        fail("timed out");
    }

    /** Waits for the next toast and gives its text. */
    protected static String awaitToast() throws Exception {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        // The toast's text is read from R.id.message in its view; without that view the result is
        // null.
        TextView text = toast.getView().findViewById(R.id.message);
        // Cleared so that the next call waits for a new toast and does not return this one again.
        ShadowToast.reset();
        return text == null ? null : text.getText().toString();
    }

    /** Logs in through the launcher, as the user does, and gives the main screen. */
    protected ScrollingActivity logIn(String id, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.input_id, id);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes only after the server accepted the login and it started the
        // main screen.
        waitUntil(login::isFinishing);
        return open(login, ScrollingActivity.class);
    }

    protected ScrollingActivity logInAsAdmin() throws Exception {
        // These logins must match the accounts in the server's seed data.
        return logIn("100000001", "admin1234");
    }

    protected ScrollingActivity logInAsCoach() throws Exception {
        return logIn("100000002", "coach1234");
    }

    protected ScrollingActivity logInAsMember() throws Exception {
        return logIn("100000003", "member1234");
    }

    /** Starts the activity that the given one started last, which must be of the given class. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        // The started intent holds only the class name, so names are compared.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return launch(type, intent);
    }

    /**
     * Builds the screen as a device does: it is laid out, with its menu, before the replies to the
     * requests that it sends on creation come in.
     */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Replies to the requests the screen sends in onCreate are held until setup and layout are
        // done, so list and menu code meet a built screen.
        server.holdReplies(true);
        try {
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the layout and menu work posted during setup while replies are still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity;
        } finally {
            // Released in finally; if setup threw, held replies would make every later wait time
            // out.
            server.holdReplies(false);
        }
    }

    /** Hands the result that the finished activity set back to the one that started it. */
    protected static void returnResult(Activity finished, Activity to) {
        // The opener gets the result through onActivityResult, as if the finished screen had
        // closed on a device.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Puts the member's enrollment in the event ("1" enrolled, "2" waiting) in the server's table. */
    protected void enroll(String eventID, String uniqueId, String state) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("eventID", eventID);
        row.put("unique_id", uniqueId);
        row.put("enrollment", state);
        // A new enrollment starts with no attendance.
        row.put("eventAttendance", "0");
        server.table("enrollments").insert(row);
    }

    /** The server's enrollment row of the member in the event, or null. */
    protected Map<String, String> enrollment(String eventID, String uniqueId) {
        for (Map<String, String> row : server.table("enrollments").where("eventID", eventID)) {
            if (row.get("unique_id").equals(uniqueId)) {
                return row;
            }
        }
        return null;
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The default SharedPreferences, where the app keeps the login and the settings. */
    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Clears the default SharedPreferences, so that the launcher asks for a login again. */
    protected static void logOut() {
        prefs().edit().clear().apply();
    }

    /** The day that many days from today, formatted with the SimpleDateFormat pattern. */
    protected static String day(int fromToday, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        // Calendar.add rolls over months and years, so 1 on a month's last day gives the next
        // month's 1st.
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    /** Types the text into the field with the id. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the TextView with the id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The item of the screen's toolbar menu, once the menu has been rebuilt as due. */
    protected static MenuItem menuItem(Activity activity, int id) {
        // Idles first, so a rebuild of the menu that the screen posted runs before the item is
        // read.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The count that the screen's toolbar menu shows. */
    protected static String menuCount(Activity activity) {
        return menuItem(activity, R.id.action_count).getTitle().toString();
    }

    /** The resource that the image view's drawable was made from. */
    protected static int imageResource(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Lays the list out as a 480-pixel-wide screen shows it, and gives it. */
    protected static RecyclerView layOut(RecyclerView list) {
        // Exactly 480 pixels wide and at most 4000 high, so every row of a short list gets laid
        // out; rows below 4000 pixels are not created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list;
    }

    /** The row at the position of the list, as it is laid out. */
    protected static View row(RecyclerView list, int position) {
        // findViewByPosition gives null for a row that was not laid out.
        View row = layOut(list).getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, row);
        return row;
    }

    /** The texts that the view with the id shows in the list's rows, from the top of the screen down. */
    protected static List<String> shown(RecyclerView list, int id) {
        layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Child order need not match screen order once rows are reused, so rows are sorted by
        // their top edge.
        rows.sort((a, b) -> a.getTop() - b.getTop());
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            TextView text = (TextView) row.findViewById(id);
            // Views that are hidden in a row are left out.
            if (text != null && text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Waits until the list's rows show exactly these texts in the view with the id. */
    protected static void awaitRows(RecyclerView list, int id, String... texts) throws Exception {
        List<String> expected = Arrays.asList(texts);
        // equals needs the same texts, in the same order and count.
        waitUntil(() -> shown(list, id).equals(expected));
    }

    /** Taps the row at the position of the list, as a finger does. */
    protected static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // The row's centre, in the list's coordinates, which is what the list's dispatchTouchEvent
        // expects.
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** A finger's tap on the view at the point (in the view's coordinates). */
    protected static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down at the same point: a tap, not a long press or a scroll.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Whether the screen's list has stopped refreshing: the reply to its request came in. */
    protected static boolean loaded(Activity screen) {
        // The list refreshes while its request is pending and stops once the reply comes in.
        return !((SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh)).isRefreshing();
    }

    /** The screen once the reply with its list came in, with no toast left from it or before. */
    protected static <T extends Activity> T settled(T screen) throws Exception {
        waitUntil(() -> loaded(screen));
        // Drops toasts from loading, so a later awaitToast sees only what follows.
        ShadowToast.reset();
        return screen;
    }

    /** Opens the settings from the main screen's menu. */
    protected SettingsActivity openSettings(ScrollingActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return open(main, SettingsActivity.class);
    }

    /** Taps the row of the settings' list with the id (settingsListView or adminListView) and opens its screen. */
    protected <T extends Activity> T openRow(SettingsActivity settings, int listId, int position, Class<T> type) {
        ListView list = (ListView) settings.findViewById(listId);
        // The row's view is built from the adapter; the position is passed as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(settings, type);
    }

    /** Opens the row of the settings' management list as the admin, who logs in the first time only. */
    protected <T extends Activity> T manage(int position, Class<T> type) throws Exception {
        // The first call logs in as the admin; later calls reuse that settings screen, so one test
        // can open several management screens.
        if (adminSettings == null) {
            adminSettings = openSettings(logInAsAdmin());
        }
        return openRow(adminSettings, R.id.adminListView, position, type);
    }

    /** Answers yes to the dialog that the screen shows. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button's click posted.
        idle();
    }

    /** Sets the date picker that the screen shows to the date (month from 0) and confirms it. */
    protected static void pickDate(int year, int month, int dayOfMonth) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month counts from 0, so 11 is December.
        dialog.updateDate(year, month, dayOfMonth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the date picker that the screen shows to the day that many days from today and confirms it. */
    protected static void pickDay(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        // Calendar.MONTH also counts from 0, so it passes through as it is.
        pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** Saves the details screen from its menu, waits until it closes and hands its result back. */
    protected static void save(Activity details, Activity opener) throws Exception {
        shadowOf(details).clickMenuItem(R.id.action_save);
        // The screen finishes only once the server replied to the save.
        waitUntil(details::isFinishing);
        // Handing the result back makes the opener reload its list.
        returnResult(details, opener);
    }
}
