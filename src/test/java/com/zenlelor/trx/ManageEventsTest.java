/*
 * Drives the admin's event screens against a test server whose tables the tests read and edit
 * directly. It covers listing per day and per role; adding, editing and duplicating an event; the
 * class, place and coach lists arriving before or after the day; time checks; and the
 * registered-members screen with attendance, removal and enrollment by group or by member. Private
 * helpers chain the steps: openEvents, then swipeRight or the history menu, then openEvent and
 * openRegistered. The server's hold, fail and drop switches are set per operation name and cleared
 * by calling them with no names, so each test clears a switch right after the step that needs it.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlelor.trx.lists.ClassList;
import com.zenlelor.trx.lists.CoachList;
import com.zenlelor.trx.lists.PlaceList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageEventsTest extends AppTest {

    /** From the main screen through the settings' management list to the events of the day. */
    private ManageEvents openEvents(ScrollingActivity main, int row) throws Exception {
        // Callers pass row 1 after an admin login and row 0 after a coach login, so the position
        // of the events row in the management list depends on the role.
        ManageEvents events = openRow(openSettings(main), R.id.adminListView, row, ManageEvents.class);
        // Waits for the three static lists on BaseActivity as well as the day, because callers
        // read those arrays and the details spinners are filled from them.
        waitUntil(() -> BaseActivity.classListStaticArray != null && BaseActivity.placeListStaticArray != null
                && BaseActivity.coachListStaticArray != null && loaded(events));
        return events;
    }

    /** The screen's list with the id, laid out as shown. */
    private static RecyclerView list(Activity screen, int id) {
        // Lays the list out before returning it, so getChildAt and the row text reflect the bound
        // rows.
        return layOut((RecyclerView) screen.findViewById(id));
    }

    /** The text of the given view in each row of the list, as shown. */
    private static List<String> rows(Activity screen, int listId, int textId) {
        return shown(list(screen, listId), textId);
    }

    private static List<String> events(ManageEvents screen) {
        // Gives the class name of each shown event, in list order.
        return rows(screen, R.id.eventsListView, R.id.eventClass);
    }

    /** A finger moving to the right over the day's list: the next day. */
    private static void swipeRight(ManageEvents screen) throws Exception {
        // The touch events go to the list view itself, so the day changes only if the list handles
        // the horizontal gesture.
        View list = screen.findViewById(R.id.eventsListView);
        long time = SystemClock.uptimeMillis();
        // Four x positions at y 100, 20 ms apart: DOWN at 40, MOVE at 160 and 280, UP at 400 after
        // 60 ms, a 360-pixel stroke to the right.
        float[] xs = {40, 160, 280, 400};
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP, and every point in between is MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, action, xs[i], 100, 0));
        }
        // The next day's events are fetched after the swipe, so the helper returns only once the
        // screen reports them loaded.
        waitUntil(() -> loaded(screen));
    }

    private static void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        // Takes the most recent dialog, so the field click must open the TimePickerDialog
        // synchronously, or a stale dialog would be used.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the field shows the picked time, and any validation toast
        // appears, before the next step.
        idle();
    }

    private static void pickCapacity(EventListDetails details, int places) {
        details.findViewById(R.id.input_event_availability).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(places);
        dialog.findViewById(R.id.btnSet).performClick();
    }

    /** Saves the event and hands the result back to the day's list, which reloads. */
    private static void saveAndReload(EventListDetails details, ManageEvents events) throws Exception {
        save(details, events);
        // After the result is handed back, the day's list reloads; waiting for it makes the
        // following row reads see the saved event.
        waitUntil(() -> loaded(events));
    }

    private EventListDetails openEvent(ManageEvents events, int row) {
        // Taps the row in the laid-out list; the details screen that this starts is picked up by
        // open.
        tapRow(list(events, R.id.eventsListView), row);
        return open(events, EventListDetails.class);
    }

    private EventRegisteredMembers openRegistered(ScrollingActivity main) throws Exception {
        // The row 1 path is the admin one, and the swipe moves to tomorrow. The tests that enroll
        // into event "1" then see those members here, so tomorrow's first event is expected to be
        // that event.
        ManageEvents events = openEvents(main, 1);
        swipeRight(events);
        EventListDetails details = openEvent(events, 0);
        // The registered-members screen is reached through the details screen's menu, not directly
        // from the list.
        shadowOf(details).clickMenuItem(R.id.action_registered);
        EventRegisteredMembers registered = open(details, EventRegisteredMembers.class);
        waitUntil(() -> loaded(registered));
        return registered;
    }

    private List<String> members(EventRegisteredMembers registered) {
        return rows(registered, R.id.eventUsersListView, R.id.userName);
    }

    @Test
    public void adminSeesEveryEventOfTheDayAndASupervisorOnlyHisOwn() throws Exception {
        // Adds a copy of the Yoga event on today with place and coach "2", so today has exactly
        // one event. The coach's empty today list below shows that coach "2" is not the coach who
        // logs in.
        yogaToday("2", "2");

        ManageEvents events = openEvents(logInAsAdmin(), 1);
        // Only the end of the date text is checked, so any label before the dd-MM-yyyy date does
        // not matter.
        assertTrue(text(events, R.id.currentDate).endsWith(day(0, "dd-MM-yyyy")));
        assertEquals(Arrays.asList("Yoga"), events(events));
        // These static arrays were filled while openEvents waited, so their sizes and entries come
        // from the server's class, place and coach tables.
        assertEquals(3, BaseActivity.classListStaticArray.size());
        assertEquals("Studio B", BaseActivity.placeListStaticArray.get(1).getPlaceName());
        assertEquals("Maya Katz", BaseActivity.coachListStaticArray.get(2).getCoachName());

        swipeRight(events);
        assertTrue(text(events, R.id.currentDate).endsWith(day(1, "dd-MM-yyyy")));
        assertEquals(Arrays.asList("TRX", "Yoga"), events(events));

        // The history menu opens a date picker; pickDay(2) chooses the day after tomorrow, and the
        // list reloads for it.
        shadowOf(events).clickMenuItem(R.id.action_history);
        pickDay(2);
        waitUntil(() -> loaded(events));
        assertEquals(Arrays.asList("Spinning"), events(events));
        // This event is shown at half opacity. The edit test below shows the opacity going back to
        // 1 once the status is switched on, so the dimming follows the event's status.
        assertEquals(0.5f, list(events, R.id.eventsListView).getChildAt(0).getAlpha(), 0.01f);

        logOut();
        ManageEvents coachEvents = openEvents(logInAsCoach(), 0);
        // A coach cannot add events, so the add action is hidden from the menu.
        assertFalse(menuItem(coachEvents, R.id.action_add).isVisible());
        assertEquals(Arrays.asList(), events(coachEvents));
        swipeRight(coachEvents);
        // On tomorrow the coach sees only TRX, while the admin saw TRX and Yoga, so the list is
        // filtered to the logged-in coach's events.
        assertEquals(Arrays.asList("TRX"), events(coachEvents));
    }

    @Test
    public void adminAddsEditsAndDuplicatesAnEvent() throws Exception {
        ManageEvents events = openEvents(logInAsAdmin(), 1);
        // The add action opens an empty details screen; every field below must be set before
        // saving.
        shadowOf(events).clickMenuItem(R.id.action_add);
        EventListDetails details = open(events, EventListDetails.class);
        ((Spinner) details.findViewById(R.id.input_event_class)).setSelection(2);
        ((Spinner) details.findViewById(R.id.input_event_place)).setSelection(1);
        ((Spinner) details.findViewById(R.id.input_event_coach)).setSelection(2);
        details.findViewById(R.id.input_event_date).performClick();
        pickDay(0);
        pickTime(details, R.id.input_event_start_time, 20, 0);
        pickTime(details, R.id.input_event_end_time, 21, 30);
        // Capacity 15 is stored as eventAvailability "15", as the assertion below shows.
        pickCapacity(details, 15);
        details.findViewById(R.id.input_event_scheduled_date).performClick();
        pickDay(0);
        pickTime(details, R.id.input_event_scheduled_time, 12, 0);
        // The save also stores a scheduled date and time, today at 12:00, because a schedule was
        // picked.
        saveAndReload(details, events);

        assertEquals(Arrays.asList("Spinning"), events(events));
        // This test adds no event for today besides this one, and today's list shows a single
        // Spinning row, so the first row dated today is the new one.
        Map<String, String> added = server.table("events").first("eventDate", day(0, "yyyy-MM-dd"));
        // The spinner positions class 2, place 1, coach 2 are stored as IDs "3", "2" and "2", so
        // the save stores item IDs, not positions. A new event is saved with status "0".
        assertEquals(Arrays.asList("20:00", "21:30", "15", "0", "3", "2", "2", day(0, "yyyy-MM-dd"), "12:00"),
                Arrays.asList(added.get("eventStartTime"), added.get("eventEndTime"), added.get("eventAvailability"),
                        added.get("eventStatus"), added.get("classID"), added.get("placeID"), added.get("coachID"),
                        added.get("eventScheduledDate"), added.get("eventScheduledTime")));

        // editing: the stored choices are shown; switching the event on drops its schedule
        details = openEvent(events, 0);
        // Reopening the saved event selects the stored coach and class in the spinners instead of
        // the first items.
        assertEquals("Maya Katz", ((CoachList) ((Spinner) details.findViewById(R.id.input_event_coach)).getSelectedItem()).getCoachName());
        assertEquals("Spinning", ((ClassList) ((Spinner) details.findViewById(R.id.input_event_class)).getSelectedItem()).getClassName());
        // The status click switches the event on. The assertion below expects status "1" and empty
        // scheduled date and time after the save.
        details.findViewById(R.id.input_event_status).performClick();
        pickCapacity(details, 20);
        saveAndReload(details, events);
        // Reads the map fetched before the edit, so this passes only if saving updates that same
        // row map.
        assertEquals(Arrays.asList("1", "20", "", ""), Arrays.asList(added.get("eventStatus"), added.get("eventAvailability"),
                added.get("eventScheduledDate"), added.get("eventScheduledTime")));
        assertEquals(1f, list(events, R.id.eventsListView).getChildAt(0).getAlpha(), 0.01f);

        // duplicating onto tomorrow keeps everything but the date
        details = openEvent(events, 0);
        // Duplicating keeps the screen's values and saves them as a new row; only the date is
        // changed before saving.
        shadowOf(details).clickMenuItem(R.id.action_duplicate);
        details.findViewById(R.id.input_event_date).performClick();
        pickDay(1);
        saveAndReload(details, events);
        List<Map<String, String>> tomorrow = server.table("events").where("eventDate", day(1, "yyyy-MM-dd"));
        // The copy is taken as the last of tomorrow's rows, which expects where to keep the
        // table's insertion order.
        Map<String, String> copy = tomorrow.get(tomorrow.size() - 1);
        assertEquals(Arrays.asList("20:00", "3", "2", "2", "1"), Arrays.asList(copy.get("eventStartTime"),
                copy.get("classID"), copy.get("placeID"), copy.get("coachID"), copy.get("eventStatus")));
        // The original row still has today's date, so the duplicate did not overwrite it.
        assertEquals(day(0, "yyyy-MM-dd"), added.get("eventDate"));
        swipeRight(events);
        // Tomorrow now lists the duplicate after the two stored events.
        assertEquals(Arrays.asList("TRX", "Yoga", "Spinning"), events(events));
    }

    /** A copy of the stored Yoga event on today, with the given place and coach; its id. */
    private String yogaToday(String placeID, String coachID) {
        // Copies stored event "2" into a new map so the stored row is not changed. Dropping
        // eventID means the id that insert returns identifies the copy.
        Map<String, String> today = new HashMap<>(server.table("events").get("2"));
        today.remove("eventID");
        today.put("eventDate", day(0, "yyyy-MM-dd"));
        today.put("placeID", placeID);
        today.put("coachID", coachID);
        return server.table("events").insert(today);
    }

    private static String chosen(EventListDetails details, int spinner) {
        Object item = ((Spinner) details.findViewById(spinner)).getSelectedItem();
        // The name is chosen by the item's type. Any item that is neither a ClassList nor a
        // PlaceList is cast to CoachList.
        return item instanceof ClassList ? ((ClassList) item).getClassName()
                : item instanceof PlaceList ? ((PlaceList) item).getPlaceName() : ((CoachList) item).getCoachName();
    }

    @Test
    public void anEventOpensWithItsStoredChoicesWhenTheDayComesBeforeTheLists() throws Exception {
        String id = yogaToday("1", "1");
        SettingsActivity settings = openSettings(logInAsAdmin());
        // Holding the three list operations lets the day's events arrive before the class, place
        // and coach lists.
        server.holdOperations("classList", "placeList", "coach_list");
        ManageEvents events = openRow(settings, R.id.adminListView, 1, ManageEvents.class);
        waitUntil(() -> loaded(events));
        assertEquals(Arrays.asList("Yoga"), events(events));
        // This confirms the lists really came after the day, since their static array is still
        // unset.
        assertNull(BaseActivity.classListStaticArray);
        // With no names, the hold is released, and the held list requests are answered.
        server.holdOperations();
        waitUntil(() -> BaseActivity.classListStaticArray != null && BaseActivity.placeListStaticArray != null
                && BaseActivity.coachListStaticArray != null);

        EventListDetails details = openEvent(events, 0);
        // Even though the lists came late, the details screen selects the event's stored class,
        // place and coach rather than the first items.
        assertEquals(Arrays.asList("Yoga", "Main hall", "Yossi Cohen"), Arrays.asList(chosen(details, R.id.input_event_class),
                chosen(details, R.id.input_event_place), chosen(details, R.id.input_event_coach)));
        saveAndReload(details, events);
        Map<String, String> saved = server.table("events").get(id);
        // Saving without changes keeps classID "2" of the copied Yoga event and the place and
        // coach "1" given to yogaToday.
        assertEquals(Arrays.asList("2", "1", "1"), Arrays.asList(saved.get("classID"), saved.get("placeID"), saved.get("coachID")));
    }

    @Test
    public void anEventWithoutACoachOpensAndSavesWithoutOne() throws Exception {
        // Coach "0" gives the event no coach.
        String id = yogaToday("2", "0");
        SettingsActivity settings = openSettings(logInAsAdmin());
        // This time the day's events are held, so the lists arrive first, the reverse of the
        // previous test.
        server.holdOperations("eventList");
        ManageEvents events = openRow(settings, R.id.adminListView, 1, ManageEvents.class);
        waitUntil(() -> BaseActivity.coachListStaticArray != null && BaseActivity.classListStaticArray != null
                && BaseActivity.placeListStaticArray != null);
        server.holdOperations();
        waitUntil(() -> loaded(events));

        EventListDetails details = openEvent(events, 0);
        // With no coach, the spinner shows the please_specify placeholder instead of a coach.
        assertEquals(details.getString(R.string.please_specify), chosen(details, R.id.input_event_coach));
        assertEquals("Studio B", chosen(details, R.id.input_event_place));
        pickCapacity(details, 12);
        saveAndReload(details, events);
        Map<String, String> saved = server.table("events").get(id);
        // Only the capacity changed; the save keeps coachID "0" instead of taking the
        // placeholder's position.
        assertEquals(Arrays.asList("12", "2", "2", "0"), Arrays.asList(saved.get("eventAvailability"),
                saved.get("classID"), saved.get("placeID"), saved.get("coachID")));
    }

    @Test
    public void endBeforeStartIsRefusedAndASupervisorOnlyLooks() throws Exception {
        // Counts the stored events before the attempt, so the final check proves nothing was
        // inserted.
        int stored = server.table("events").rows().size();
        ManageEvents events = openEvents(logInAsAdmin(), 1);
        shadowOf(events).clickMenuItem(R.id.action_add);
        EventListDetails details = open(events, EventListDetails.class);
        details.findViewById(R.id.input_event_date).performClick();
        pickDay(0);
        pickTime(details, R.id.input_event_start_time, 10, 0);
        // An end of 9:00 before a start of 10:00 is refused with a toast as soon as the end time
        // is picked.
        pickTime(details, R.id.input_event_end_time, 9, 0);
        assertEquals(details.getString(R.string.event_end_time_invalid), awaitToast());
        shadowOf(details).clickMenuItem(R.id.action_save);
        // Saving with the invalid times shows the same toast again, and the screen stays open.
        assertEquals(details.getString(R.string.event_end_time_invalid), awaitToast());
        assertFalse(details.isFinishing());
        assertEquals(stored, server.table("events").rows().size());

        logOut();
        ManageEvents coachEvents = openEvents(logInAsCoach(), 0);
        swipeRight(coachEvents);
        EventListDetails seen = openEvent(coachEvents, 0);
        // Tomorrow's first event for the coach starts at 18:00. The details screen opens
        // read-only: save and duplicate are hidden, and the registered members stay reachable.
        assertEquals("18:00", text(seen, R.id.input_event_start_time));
        assertFalse(menuItem(seen, R.id.action_save).isVisible());
        assertFalse(menuItem(seen, R.id.action_duplicate).isVisible());
        assertTrue(menuItem(seen, R.id.action_registered).isVisible());
    }

    @Test
    public void registeredMembersGetAttendanceAndAnAdminRemovesOne() throws Exception {
        // Each enroll gives event, member id and state. Members "3" and "2" get state "1" and
        // member "1" gets "2", the waiting-list state in MemberDayTest.
        enroll("1", "3", "1");
        enroll("1", "2", "1");
        enroll("1", "1", "2");
        EventRegisteredMembers registered = openRegistered(logInAsAdmin());
        assertEquals(Arrays.asList("Noa Mizrahi", "Yossi Cohen", "Dana Levi"), members(registered));
        // The menu count is "2", so it counts the two state "1" rows and leaves out the
        // waiting-list one.
        assertEquals("2", menuCount(registered));

        RecyclerView list = list(registered, R.id.eventUsersListView);
        // Tapping the photo of the first two rows selects them, and this makes the attendance
        // action visible.
        list.getChildAt(0).findViewById(R.id.imageICON).performClick();
        list.getChildAt(1).findViewById(R.id.imageICON).performClick();
        assertTrue(menuItem(registered, R.id.action_attendance).isVisible());
        shadowOf(registered).clickMenuItem(R.id.action_attendance);
        // The badges appear only after the save and reload, so the test waits on row 1 and then
        // fetches the list again to read the rebound rows.
        waitUntil(() -> list(registered, R.id.eventUsersListView).getChildAt(1).findViewById(R.id.imageBadge).getVisibility() == View.VISIBLE);
        list = list(registered, R.id.eventUsersListView);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageBadge).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.imageBadge).getVisibility());
        assertEquals(Arrays.asList("1", "1", "0"), Arrays.asList(enrollment("1", "3").get("eventAttendance"),
                enrollment("1", "2").get("eventAttendance"), enrollment("1", "1").get("eventAttendance")));

        list.getChildAt(0).findViewById(R.id.imageRemove).performClick();
        // Removal asks for confirmation first; the count drops only after confirm.
        confirm();
        waitUntil(() -> "1".equals(menuCount(registered)));
        // The removed member's row stays in the list, dimmed to 0.4 opacity, rather than
        // disappearing.
        assertEquals(0.4f, list(registered, R.id.eventUsersListView).getChildAt(0).getAlpha(), 0.01f);

        // the removed member, on her schedule of the event's day, is no longer enrolled, and her place is free
        logOut();
        // The member who logs in is id "3", the first row just removed, so her schedule shows the
        // effect of the removal.
        ScrollingActivity main = settled(logInAsMember());
        shadowOf(main).clickMenuItem(R.id.action_history);
        pickDay(1);
        settled(main);
        View trx = row((RecyclerView) main.findViewById(R.id.classListView), 0);
        assertEquals("TRX", ((TextView) trx.findViewById(R.id.eventClass)).getText().toString());
        // With nobody enrolled, MemberDayTest shows TRX with 10 free places. Here 9 are free,
        // leaving only the one member still enrolled, and the default icon shows she is not
        // enrolled.
        assertEquals("9", ((TextView) trx.findViewById(R.id.eventAvailability)).getText().toString());
        assertEquals(R.drawable.default_icon, imageResource((ImageView) trx.findViewById(R.id.eventAvailabilityIcon)));
    }

    /** Taps the view with the id in the member's row, then saves the attendance or confirms the removal. */
    private static void tapMember(EventRegisteredMembers registered, int row, int id) {
        // Clearing the last toast makes awaitToast wait for the message that this tap causes, not
        // an earlier one.
        ShadowToast.reset();
        list(registered, R.id.eventUsersListView).getChildAt(row).findViewById(id).performClick();
        // Removal needs the confirmation dialog, while a photo tap only selects and is then saved
        // through the attendance menu.
        if (id == R.id.imageRemove) {
            confirm();
        } else {
            shadowOf(registered).clickMenuItem(R.id.action_attendance);
        }
    }

    @Test
    public void failedAttendanceAndRemovalsAreReportedAndKeepTheList() throws Exception {
        enroll("1", "3", "1");
        enroll("1", "2", "1");
        EventRegisteredMembers registered = openRegistered(logInAsAdmin());
        String failed = registered.getString(R.string.save_failed);
        tapMember(registered, 0, R.id.imageICON);
        // The first attendance save succeeds, so the failures below start from a list that already
        // has one badge.
        waitUntil(() -> list(registered, R.id.eventUsersListView).getChildAt(0).findViewById(R.id.imageBadge).getVisibility() == View.VISIBLE);

        // the server fails, then the network: the selection stays for another try
        server.failOperations("enroll_attendance_user");
        tapMember(registered, 1, R.id.imageICON);
        assertEquals(failed, awaitToast());
        server.failOperations();
        server.dropOperations("enroll_attendance_user");
        // The retry uses the menu without tapping the photo again, which only works because the
        // failed save kept the selection.
        shadowOf(registered).clickMenuItem(R.id.action_attendance);
        assertEquals(failed, awaitToast());
        server.dropOperations();
        // Neither failed attempt reached the table, so the second member's attendance is still
        // "0".
        assertEquals("0", enrollment("1", "2").get("eventAttendance"));

        tapMember(registered, 1, R.id.imageRemove);
        // The first removal succeeds: the count falls from 2 to 1.
        waitUntil(() -> "1".equals(menuCount(registered)));
        server.dropOperations("unroll_event_by_admin");
        tapMember(registered, 0, R.id.imageRemove);
        // An unanswered removal must show some message; which text appears is not checked.
        assertNotNull(awaitToast());
        server.dropOperations();
        server.failOperations("unroll_event_by_admin");
        tapMember(registered, 0, R.id.imageRemove);
        assertEquals(failed, awaitToast());
        server.failOperations();
        // Changing the row directly makes the server see the member as already unenrolled on the
        // next removal.
        enrollment("1", "3").put("enrollment", "0"); // another admin removed Noa meanwhile
        tapMember(registered, 0, R.id.imageRemove);
        // The server's refusal text is shown.
        assertEquals("This member is not registered for the event", awaitToast());
        // The failures left both rows in place and the count at 1.
        assertEquals(Arrays.asList("Noa Mizrahi", "Yossi Cohen"), members(registered));
        assertEquals("1", menuCount(registered));
    }

    @Test
    public void aChosenMemberKeepsTheCheckMarkWhenHerPhotoComesLate() throws Exception {
        enroll("1", "3", "1");
        // Holding this photo keeps that image load pending while the member is selected on two
        // screens.
        server.holdOperations("3.jpg"); // Noa's photo
        ScrollingActivity main = logInAsAdmin();
        EventRegisteredMembers registered = openRegistered(main);
        // The member is selected before her photo arrives, so the check mark is set on an icon
        // whose image load is still pending.
        list(registered, R.id.eventUsersListView).getChildAt(0).findViewById(R.id.imageICON).performClick();
        ImageView registeredIcon = (ImageView) list(registered, R.id.eventUsersListView).getChildAt(0).findViewById(R.id.imageICON);
        ManageUsers users = openRow(openSettings(main), R.id.adminListView, 0, ManageUsers.class);
        RecyclerView userList = (RecyclerView) users.findViewById(R.id.userListView);
        // Waits until the user list shows these four names in this order, so row 2 is the member
        // whose photo is held.
        awaitRows(userList, R.id.userName, "Dana Levi", "Yossi Cohen", "Noa Mizrahi", "Eli Peretz");
        row(userList, 2).findViewById(R.id.imageICON).performClick();
        ImageView userIcon = (ImageView) row(userList, 2).findViewById(R.id.imageICON);

        // Releasing the hold lets the held photo answer; the test then waits until every request
        // has been answered.
        server.holdOperations();
        waitUntil(server::answeredAll);
        // Advances the main looper a second, pauses, then idles again, so late image loads have
        // landed before the icons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        idle();
        // Both ImageViews captured before the photo arrived must still show the check mark, so the
        // late photo must not replace it.
        assertEquals(R.drawable.ic_check, imageResource(registeredIcon));
        assertEquals(R.drawable.ic_check, imageResource(userIcon));
    }

    @Test
    public void adminAddsAGroupAndAMemberToAnEvent() throws Exception {
        EventRegisteredMembers registered = openRegistered(logInAsAdmin());
        // With nobody enrolled, the registered screen shows this toast on loading.
        assertEquals("Nobody is registered for this event", awaitToast());

        shadowOf(registered).clickMenuItem(R.id.action_add_group);
        GroupsList groups = open(registered, GroupsList.class);
        waitUntil(() -> loaded(groups));
        assertEquals(Arrays.asList("Morning group"), rows(groups, R.id.groupListView, R.id.groupName));
        tapRow(list(groups, R.id.groupListView), 0);
        // Choosing a group asks for confirmation; the group screen finishes once the enrollment is
        // done, and its result is handed back.
        confirm();
        waitUntil(groups::isFinishing);
        returnResult(groups, registered);
        waitUntil(() -> loaded(registered));
        // the group's inactive member is left out
        assertEquals(Arrays.asList("Noa Mizrahi"), members(registered));
        // The group's inactive member "4" gets no enrollment row at all.
        assertNull(enrollment("1", "4"));

        shadowOf(registered).clickMenuItem(R.id.action_add);
        UsersList users = open(registered, UsersList.class);
        waitUntil(() -> loaded(users));
        // The user picker lists only members not yet registered: the one added through the group
        // is missing.
        assertEquals(Arrays.asList("Dana Levi", "Yossi Cohen"), rows(users, R.id.userListView, R.id.userName));
        tapRow(list(users, R.id.userListView), 1);
        waitUntil(users::isFinishing);
        returnResult(users, registered);
        waitUntil(() -> loaded(registered));
        assertEquals(Arrays.asList("Noa Mizrahi", "Yossi Cohen"), members(registered));
        assertEquals("2", menuCount(registered));
        // Picking a member stores an enrollment with state "1" and raises the count to 2.
        assertEquals("1", enrollment("1", "2").get("enrollment"));
    }

    @Test
    public void aGroupWithNobodyLeftToEnrollIsRefusedOnItsScreen() throws Exception {
        enroll("1", "3", "1");
        EventRegisteredMembers registered = openRegistered(logInAsAdmin());
        shadowOf(registered).clickMenuItem(R.id.action_add_group);
        GroupsList groups = open(registered, GroupsList.class);
        waitUntil(() -> loaded(groups));
        tapRow(list(groups, R.id.groupListView), 0);
        ShadowToast.reset();
        confirm();
        // The group's only active member is already enrolled, so the group screen refuses with
        // this toast and stays open.
        assertEquals("Every active member of Morning group is already registered", awaitToast());
        assertFalse(groups.isFinishing());
        // The event still has only the single enrollment set up at the start.
        assertEquals(1, server.table("enrollments").where("eventID", "1").size());
    }
}
