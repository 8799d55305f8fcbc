/*
 * Drives a member's side against the test server: the day schedule on ScrollingActivity, and
 * enrolling, unenrolling and joining the waiting list from EventMainListDetails. It also covers
 * reminders scheduled through AlarmManager, the history screen, the location button and the
 * admin's barcode check-in. The list helpers pick the list by screen type and read cells of
 * laid-out rows. The choose overload that takes a details screen reads a message while staying on
 * that screen. The overload that takes the schedule returns the result to it and waits for the
 * reload. Server rows are written with enroll and read through state, with enrollment state "1"
 * for enrolled, "2" for waiting and "0" for unenrolled.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenlelor.trx.adapters.AlarmNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member's day: the schedule, enrolling, the waiting list, the reminder, history and check-in. */
public class MemberDayTest extends AppTest {

    private static RecyclerView list(Activity screen) {
        // The schedule screen uses classListView, and any other screen, here the history screen,
        // uses classListHistoryView.
        return screen.findViewById(screen instanceof ScrollingActivity ? R.id.classListView : R.id.classListHistoryView);
    }

    private static int rows(Activity screen) {
        RecyclerView.Adapter<?> adapter = list(screen).getAdapter();
        // The adapter is null until the first load, so this counts zero instead of failing, and
        // waitUntil can poll it.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The view with the id in the row at the position of the screen's list, laid out as shown. */
    private static View cell(Activity screen, int position, int id) {
        // Relies on row to lay the list out, so the position must be a row that is present.
        return row(list(screen), position).findViewById(id);
    }

    private static String text(Activity screen, int position, int id) {
        return ((TextView) cell(screen, position, id)).getText().toString();
    }

    private static int icon(Activity screen, int position) {
        return imageResource((ImageView) cell(screen, position, R.id.eventAvailabilityIcon));
    }

    /** A finger moving across the list: to the right for a positive distance. */
    private static void swipe(View view, float distance) {
        long time = SystemClock.uptimeMillis();
        // For a distance of 300 the finger goes down at x 90, passes 240 and lifts at 390 over 60
        // ms, with y drifting from 50 to 54. A negative distance swipes left.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 240 - distance / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_MOVE, 240, 52, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 240 + distance / 2, 54, 0));
    }

    private static ScrollingActivity tomorrow(ScrollingActivity main) throws Exception {
        // Settles before swiping so the gesture reaches a loaded list, then settles again so the
        // next day's rows are read.
        settled(main);
        swipe(list(main), 300);
        return settled(main);
    }

    private EventMainListDetails details(ScrollingActivity main, int position) {
        tapRow(list(main), position);
        return open(main, EventMainListDetails.class);
    }

    /** Chooses the offered action on the details screen and gives the message the server sent. */
    private static String choose(EventMainListDetails details, int action) throws Exception {
        // Checks that the action is offered before clicking it, so a hidden action fails here
        // instead of being clicked anyway.
        assertTrue(menuItem(details, action).isVisible());
        shadowOf(details).clickMenuItem(action);
        return awaitToast();
    }

    /** Chooses the action for the event, back on the schedule, which shows the message and reloads. */
    private String choose(ScrollingActivity main, int position, int action) throws Exception {
        EventMainListDetails details = details(main, position);
        assertTrue(menuItem(details, action).isVisible());
        shadowOf(details).clickMenuItem(action);
        // The details screen finishes after the server answers. Only then is its result handed to
        // the schedule, which shows the message and reloads.
        waitUntil(details::isFinishing);
        returnResult(details, main);
        String message = awaitToast();
        // The message is read before settling, then the schedule is settled so callers read the
        // reloaded rows and icons.
        settled(main);
        return message;
    }

    private String state(String eventID, String uniqueId) {
        Map<String, String> row = enrollment(eventID, uniqueId);
        // Gives null when no enrollment row exists, which differs from state "0", a row left after
        // unenrolling.
        return row == null ? null : row.get("enrollment");
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void dayScheduleListsTheShownDayAndMovesBySwipeAndDatePicker() throws Exception {
        // Copies event "3" onto today with status "1", so today has one event that can be opened.
        // The stored row stays unchanged because the copy is a new map.
        Map<String, String> today = new LinkedHashMap<>(server.table("events").get("3"));
        today.remove("eventID");
        today.put("eventDate", day(0, "yyyy-MM-dd"));
        today.put("eventStatus", "1");
        server.table("events").insert(today);
        ScrollingActivity main = logInAsMember();
        settled(main);
        assertTrue(text(main, R.id.currentDate).endsWith(day(0, "dd-MM-yyyy")));
        assertEquals(1, rows(main));
        assertEquals("Spinning", text(main, 0, R.id.eventClass));

        tomorrow(main);
        assertTrue(text(main, R.id.currentDate).endsWith(day(1, "dd-MM-yyyy")));
        assertEquals(2, rows(main));
        assertEquals("TRX", text(main, 0, R.id.eventClass));
        assertEquals("Main hall", text(main, 0, R.id.eventPlace));
        assertEquals("Yossi Cohen", text(main, 0, R.id.eventCoach));
        // Tomorrow TRX has 10 free places and Yoga only 1, the figures the enrollment tests below
        // start from.
        assertEquals("10", text(main, 0, R.id.eventAvailability));
        assertEquals("Yoga", text(main, 1, R.id.eventClass));
        assertEquals("1", text(main, 1, R.id.eventAvailability));

        // the cancelled event of the day after is listed but does not open
        shadowOf(main).clickMenuItem(R.id.action_history);
        pickDay(2);
        settled(main);
        assertEquals(1, rows(main));
        assertEquals("Spinning", text(main, 0, R.id.eventClass));
        tapRow(list(main), 0);
        // Tapping the cancelled row starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.action_history);
        pickDay(3);
        // Day 3 ahead has no events: a toast is shown and the list is emptied.
        assertEquals("No events on this day", awaitToast());
        assertEquals(0, rows(main));
    }

    @Test
    public void eventDetailsEnrollUnenrollAndJoinTheWaitingList() throws Exception {
        // Member "2" takes Yoga's only place, so the logged-in member "3" is offered only the
        // waiting list.
        enroll("2", "2", "1");
        ScrollingActivity main = tomorrow(logInAsMember());
        assertEquals("0", text(main, 1, R.id.eventAvailability));
        assertEquals("You are on the waiting list", choose(main, 1, R.id.action_waitinglist));
        assertEquals("2", state("2", "3"));
        assertEquals(R.drawable.ic_waiting, icon(main, 1));
        // Joining the waiting list stores state "2", shows the waiting icon and schedules no
        // reminder.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        assertEquals("You are enrolled", choose(main, 0, R.id.action_enroll));
        assertEquals("1", state("1", "3"));
        assertEquals("9", text(main, 0, R.id.eventAvailability));
        assertEquals(R.drawable.active, icon(main, 0));
        // Enrolling in TRX stores state "1", lowers the free places from 10 to 9 and schedules one
        // reminder.
        assertEquals(1, alarms().getScheduledAlarms().size());

        assertEquals("Your enrollment was cancelled", choose(main, 0, R.id.action_unroll));
        // Unenrolling keeps the row with state "0", gives the place back, and cancels the
        // reminder.
        assertEquals("0", state("1", "3"));
        assertEquals("10", text(main, 0, R.id.eventAvailability));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theLastFreePlaceIsOfferedWhenTheServerSendsNoEnrolledFlag() throws Exception {
        // An empty state is given for the member's own row, so the row exists but does not count
        // as enrolled.
        enroll("2", "3", ""); // the member's row, with no enrolled flag
        ScrollingActivity main = tomorrow(logInAsMember());
        // The empty-flag row takes no place: Yoga still shows 1 free, and enrolling is offered.
        assertEquals("1", text(main, 1, R.id.eventAvailability));
        assertEquals("You are enrolled", choose(main, 1, R.id.action_enroll));
        assertEquals("1", state("2", "3"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowBoundAgainForAnotherEventShowsThatEventsIcon() throws Exception {
        enroll("1", "3", "1");
        ScrollingActivity main = tomorrow(logInAsMember());
        assertEquals(R.drawable.active, icon(main, 0));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list(main).getAdapter();
        // Builds a ViewHolder of row 0's type outside the RecyclerView, so one holder can be bound
        // twice.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(main), adapter.getItemViewType(0));
        // Row 0 is TRX, where the member is enrolled, so this bind sets the active icon.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1); // the TRX row's holder, recycled for Yoga
        // Binding Yoga, where the member is not enrolled, must reset the icon to default_icon
        // instead of keeping TRX's active one.
        assertEquals(R.drawable.default_icon, imageResource((ImageView) holder.itemView.findViewById(R.id.eventAvailabilityIcon)));
    }

    @Test
    public void eachEnrolledEventKeepsItsOwnReminder() throws Exception {
        ScrollingActivity main = tomorrow(logInAsMember());
        choose(main, 0, R.id.action_enroll);
        choose(main, 1, R.id.action_enroll);
        // Each enrollment gets its own alarm, so two are scheduled at once.
        assertEquals(2, alarms().getScheduledAlarms().size());

        assertEquals("Your enrollment was cancelled", choose(main, 1, R.id.action_unroll));
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        // The remaining alarm carries NOTIFICATION_ID 1, matching TRX's event id "1" used in the
        // state checks. The default 0 makes a missing extra fail the check.
        assertEquals(1, shadowOf(left.get(0).operation).getSavedIntent().getIntExtra("NOTIFICATION_ID", 0));
    }

    @Test
    public void theLocationButtonIsOnScreenAndATapStartsTheMap() throws Exception {
        EventMainListDetails trx = details(tomorrow(logInAsMember()), 0);
        View button = trx.findViewById(R.id.eventLocation);
        View root = trx.getWindow().getDecorView();
        // the user scrolls down to it
        button.requestRectangleOnScreen(new Rect(0, 0, button.getWidth(), button.getHeight()), true);
        idle();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The button must have a width and end inside the window's width, so it is fully on screen
        // horizontally.
        assertTrue(button.getWidth() > 0 && at[0] + button.getWidth() <= root.getWidth());

        // The tap goes through the decor view at the button's centre, so it reaches the button
        // only if nothing covers that point.
        tap(root, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
        Intent map = shadowOf(trx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // A tap starts an ACTION_VIEW intent on a navigation link for the event's location.
        assertEquals("https://waze.com/ul?ll=32.0853,34.7818&z=10&navigate=yes", map.getDataString());
    }

    @Test
    public void reminderFollowsTheSettingsAndItsNotificationOpensTheSchedule() throws Exception {
        ScrollingActivity main = logInAsMember();
        // Settings row 2 opens SettingsSystem. The first notification click turns reminders off,
        // since the Yoga enrollment below schedules none.
        SettingsSystem system = openRow(openSettings(main), R.id.settingsListView, 2, SettingsSystem.class);
        system.findViewById(R.id.notification).performClick();
        ((SeekBar) system.findViewById(R.id.seekMinutes)).setProgress(6);
        tomorrow(main);
        choose(main, 1, R.id.action_enroll);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The second click turns reminders back on, so only the TRX enrollment after it gets an
        // alarm.
        system.findViewById(R.id.notification).performClick();
        choose(main, 0, R.id.action_enroll);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // TRX starts tomorrow at 18:00, parsed in the default time zone like the day strings.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day(1, "yyyy-MM-dd") + " 18:00").getTime();
        // With the progress of 6 set earlier, the alarm is expected 60 minutes before the start,
        // at 17:00.
        assertEquals(start - 60 * 60000, scheduled.get(0).triggerAtTime);

        // Firing the alarm's PendingIntent starts AlarmNotificationService. The test builds that
        // service and calls onHandleIntent itself to run the work.
        scheduled.get(0).operation.send();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmNotificationService.class, started).create().get().onHandleIntent(started);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 1, TRX's event id.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Course: TRX\nStarts at: 18:00\n", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the schedule, ScrollingActivity.
        assertEquals(ScrollingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void historyListsPastEventsAndShowsTheMessageForADayWithout() throws Exception {
        // This enrollment is in tomorrow's TRX. The history shows a single row dated three days
        // back, so tomorrow's event is not among the past events listed.
        enroll("1", "3", "1");
        ScrollingActivity main = logInAsMember();
        settled(main);
        // Settings row 1 opens the history screen, whose list loads asynchronously.
        ScrollingHistoryActivity history = openRow(openSettings(main), R.id.settingsListView, 1, ScrollingHistoryActivity.class);
        waitUntil(() -> rows(history) > 0);
        assertEquals(1, rows(history));
        assertEquals(day(-3, "yyyy-MM-dd"), text(history, 0, R.id.eventDate));
        assertEquals("TRX", text(history, 0, R.id.eventClass));
        assertEquals("Main hall", text(history, 0, R.id.eventPlace));

        shadowOf(history).clickMenuItem(R.id.action_history);
        // Yesterday has no past event for the member, so a toast is shown and the list is emptied.
        pickDay(-1);
        assertEquals("You had no events on this day", awaitToast());
        assertEquals(0, rows(history));
    }

    @Test
    public void barcodeScanChecksTheMemberIn() throws Exception {
        ScrollingActivity main = logInAsAdmin();
        settled(main);
        // The barcode action is hidden until check-in is switched on in the system settings.
        assertFalse(menuItem(main, R.id.action_barcode).isVisible());
        SettingsSystem system = openRow(openSettings(main), R.id.settingsListView, 2, SettingsSystem.class);
        system.findViewById(R.id.barcode_id).performClick();
        // back on the main screen, which resumes
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
        assertTrue(menuItem(main, R.id.action_barcode).isVisible());

        shadowOf(main).clickMenuItem(R.id.action_barcode);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityPortrait.class.getName(), scan.getComponent().getClassName());
        // The scan returns member id "3". A success image toast is shown and one gymEntries row is
        // stored for that member.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "3"));
        assertEquals(R.drawable.success, awaitImageToast());
        assertEquals(1, server.table("gymEntries").where("unique_id", "3").size());

        // the scanner opens again for the next card: a check-in that gets no reply shows as failed
        server.dropOperations("enroll_gym");
        // Each scan result starts the scanner again, so there is a new started intent to answer.
        scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "3"));
        // With enroll_gym dropped, the check-in gets no reply and the failure image is shown.
        assertEquals(R.drawable.failure, awaitImageToast());
        server.dropOperations();

        // an inactive member is refused
        scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4"));
        // Member "4" is refused with the failure image, and gymEntries still has only the first
        // entry.
        assertEquals(R.drawable.failure, awaitImageToast());
        assertEquals(1, server.table("gymEntries").rows().size());
    }

    private static int awaitImageToast() throws Exception {
        // Waits for any toast, reads the image in its custom view, and resets the toast so the
        // next call waits for a new one.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        ImageView image = ShadowToast.getLatestToast().getView().findViewById(R.id.image);
        ShadowToast.reset();
        return imageResource(image);
    }

    @Test
    public void enrollingIsRefusedWhenTheEventFilledOrWasCancelledMeanwhile() throws Exception {
        ScrollingActivity main = tomorrow(logInAsMember());
        EventMainListDetails yoga = details(main, 1);
        // one place left: enrolling is offered
        assertTrue(menuItem(yoga, R.id.action_enroll).isVisible());
        assertFalse(menuItem(yoga, R.id.action_waitinglist).isVisible());
        // The place is filled on the server after the screen opened, so the screen still offers
        // enrolling.
        enroll("2", "2", "1");
        assertEquals("This event is full", choose(yoga, R.id.action_enroll));
        // The server refuses because the event is full. The details screen stays open, and no row
        // is stored for the member.
        assertFalse(yoga.isFinishing());
        assertNull(state("2", "3"));

        shadowOf(yoga).clickMenuItem(R.id.closeMenu);
        EventMainListDetails trx = details(main, 0);
        // The event's status is set to "0" after its details opened, so the refusal comes from the
        // server's check.
        server.table("events").get("1").put("eventStatus", "0");
        assertEquals("This event is not open for enrollment", choose(trx, R.id.action_enroll));
        assertNull(state("1", "3"));
        // A refused enrollment stores nothing and schedules no reminder.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void unenrollingGivesThePlaceToTheFirstOnTheWaitingList() throws Exception {
        // Member "3" holds Yoga's only place. Members "2" and then "1" join the waiting list, in
        // that order.
        enroll("2", "3", "1");
        enroll("2", "2", "2");
        enroll("2", "1", "2");
        ScrollingActivity main = tomorrow(logInAsMember());
        assertEquals(R.drawable.active, icon(main, 1));
        assertEquals("Your enrollment was cancelled", choose(main, 1, R.id.action_unroll));
        // Unenrolling moves member "2", the first to join the waiting list, to enrolled, while
        // member "1" keeps waiting.
        assertEquals("1", state("2", "2"));
        assertEquals("2", state("2", "1"));
        // The place went straight to the waiting member, so Yoga still shows 0 free.
        assertEquals("0", text(main, 1, R.id.eventAvailability));
    }
}
