/*
 * Part of the backend stand-in (see StubServer): a member's day: the schedule, enrolling, the waiting list, history and gym check-in.
 */
package trxserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.fail;
import static trxserver.StubServer.isoDate;
import static trxserver.StubServer.newRow;
import static trxserver.StubServer.now;
import static trxserver.StubServer.obj;
import static trxserver.StubServer.ok;
import static trxserver.StubServer.orEmpty;
import static trxserver.StubServer.rows;
import static trxserver.StubServer.str;

final class EventOps {

    private EventOps() {
    }

    static void register(final StubServer server) {
        server.operations.put("eventMainList", request -> eventMainList(server,
                isoDate(str(obj(request, "eventList"), "eventDate")), str(obj(request, "user"), "unique_id")));
        server.operations.put("eventHistoryList", request -> eventHistoryList(server,
                isoDate(str(obj(request, "eventList"), "eventDate")), str(obj(request, "user"), "unique_id")));
        server.operations.put("enroll_event", request -> enroll(server, request, "1"));
        server.operations.put("enroll_waiting", request -> enroll(server, request, "2"));
        server.operations.put("unroll_event", request -> unroll(server, request));
        server.operations.put("enroll_gym", request -> enrollGym(server, str(obj(request, "user"), "unique_id")));
    }

    /**
     * The events of the day that this user may see (private ones only when on their list), by
     * start time, in the 20 columns of the schedule.
     */
    private static JsonObject eventMainList(StubServer server, String date, String uniqueId) {
        List<Map<String, String>> events = server.table("events").where("eventDate", date);
        events.sort(Comparator.comparing(event -> orEmpty(event.get("eventStartTime"))));
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> event : events) {
            Map<String, String> mine = enrollment(server, event.get("eventID"), uniqueId);
            if ("1".equals(event.get("eventPrivate")) && (mine == null || "0".equals(mine.get("enrollment")))) {
                continue;
            }
            Map<String, String> theClass = row(server, "classes", event.get("classID"));
            Map<String, String> place = row(server, "places", event.get("placeID"));
            Map<String, String> coach = row(server, "coaches", event.get("coachID"));
            rows.add(new String[]{event.get("eventID"), event.get("eventDate"), orEmpty(event.get("eventStartTime")),
                    orEmpty(event.get("eventEndTime")), orEmpty(event.get("eventAvailability")), orEmpty(event.get("eventStatus")),
                    orEmpty(event.get("classID")), orEmpty(theClass.get("className")), orEmpty(theClass.get("classIMG")),
                    orEmpty(event.get("placeID")), orEmpty(place.get("placeName")), orEmpty(place.get("placeLatitude")),
                    orEmpty(place.get("placeLongitude")), mine == null ? "0" : mine.get("enrollment"),
                    String.valueOf(enrolledCount(server, event.get("eventID"))), notStarted(event) ? "1" : "0",
                    orEmpty(event.get("eventScheduledDate")), orEmpty(event.get("eventScheduledTime")),
                    event.get("coachID") == null ? "0" : event.get("coachID"), orEmpty(coach.get("coachName"))});
        }
        return rows.isEmpty() ? fail("No events on this day") : rows("eventList", rows, "");
    }

    /** The user's enrolled events before today, latest first; only those of the date when one is sent. */
    private static JsonObject eventHistoryList(StubServer server, String date, String uniqueId) {
        String today = LocalDate.now().toString();
        List<Map<String, String>> events = new ArrayList<>();
        for (Map<String, String> enrollment : server.table("enrollments").where("unique_id", uniqueId)) {
            Map<String, String> event = server.table("events").get(enrollment.get("eventID"));
            if (event != null && "1".equals(enrollment.get("enrollment")) && event.get("eventDate").compareTo(today) < 0
                    && (date == null || date.equals(event.get("eventDate")))) {
                events.add(event);
            }
        }
        events.sort(Comparator.comparing((Map<String, String> event) -> event.get("eventDate") + orEmpty(event.get("eventStartTime")))
                .reversed());
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> event : events) {
            Map<String, String> theClass = row(server, "classes", event.get("classID"));
            Map<String, String> place = row(server, "places", event.get("placeID"));
            rows.add(new String[]{event.get("eventID"), event.get("eventDate"), orEmpty(event.get("eventStartTime")),
                    orEmpty(event.get("eventEndTime")), orEmpty(event.get("classID")), orEmpty(theClass.get("className")),
                    orEmpty(theClass.get("classIMG")), orEmpty(event.get("placeID")), orEmpty(place.get("placeName"))});
        }
        if (rows.isEmpty()) {
            return fail(date == null ? "You have no past events" : "You had no events on this day");
        }
        return rows("eventList", rows, "");
    }

    /** Puts the member on the event ("1") or on its waiting list ("2"), as places allow. */
    private static JsonObject enroll(StubServer server, JsonObject request, String state) {
        String uniqueId = str(obj(request, "user"), "unique_id");
        Map<String, String> event = server.table("events").get(str(obj(request, "eventList"), "eventID"));
        if (event == null || server.table("users").get(uniqueId) == null) {
            return fail("This event or member does not exist");
        }
        if (number(event.get("eventStatus")) < 1) {
            return fail("This event is not open for enrollment");
        }
        if (!notStarted(event)) {
            return fail("This event has already started");
        }
        Map<String, String> mine = enrollment(server, event.get("eventID"), uniqueId);
        String current = mine == null ? "0" : mine.get("enrollment");
        if ("1".equals(current)) {
            return fail("You are already enrolled in this event");
        }
        if ("2".equals(state) && "2".equals(current)) {
            return fail("You are already on the waiting list of this event");
        }
        boolean full = enrolledCount(server, event.get("eventID")) >= number(event.get("eventAvailability"));
        if ("1".equals(state) && full) {
            return fail("This event is full");
        }
        if ("2".equals(state) && !full) {
            return fail("This event still has free places");
        }
        if (mine == null) {
            mine = newRow();
            mine.put("eventID", event.get("eventID"));
            mine.put("unique_id", uniqueId);
            mine.put("enrollment", state);
            mine.put("eventAttendance", "0");
            server.table("enrollments").insert(mine);
        } else {
            mine.put("enrollment", state);
        }
        return ok("1".equals(state) ? "You are enrolled" : "You are on the waiting list");
    }

    /** Cancels the member's place or waiting; a freed place goes to the first on the waiting list. */
    private static JsonObject unroll(StubServer server, JsonObject request) {
        String uniqueId = str(obj(request, "user"), "unique_id");
        Map<String, String> event = server.table("events").get(str(obj(request, "eventList"), "eventID"));
        Map<String, String> mine = event == null ? null : enrollment(server, event.get("eventID"), uniqueId);
        if (mine == null || "0".equals(mine.get("enrollment"))) {
            return fail("You are not enrolled in this event");
        }
        if (!notStarted(event)) {
            return fail("This event has already started");
        }
        boolean hadPlace = "1".equals(mine.get("enrollment"));
        mine.put("enrollment", "0");
        if (hadPlace && enrolledCount(server, event.get("eventID")) < number(event.get("eventAvailability"))) {
            for (Map<String, String> other : server.table("enrollments").where("eventID", event.get("eventID"))) {
                if ("2".equals(other.get("enrollment"))) {
                    other.put("enrollment", "1");
                    break;
                }
            }
        }
        return ok("Your enrollment was cancelled");
    }

    /** Checks in the member whose card was scanned. */
    private static JsonObject enrollGym(StubServer server, String uniqueId) {
        Map<String, String> user = server.table("users").get(uniqueId);
        if (user == null) {
            return fail("Unknown member card");
        }
        if (!"1".equals(user.get("status"))) {
            return fail("This member is not active");
        }
        Map<String, String> entry = newRow();
        entry.put("unique_id", uniqueId);
        entry.put("time", now("yyyy-MM-dd HH:mm"));
        server.table("gymEntries").insert(entry);
        return ok("Welcome " + user.get("name"));
    }

    /** The user's enrollment row for the event, or null. */
    static Map<String, String> enrollment(StubServer server, String eventID, String uniqueId) {
        for (Map<String, String> row : server.table("enrollments").where("eventID", eventID)) {
            if (row.get("unique_id").equals(uniqueId)) {
                return row;
            }
        }
        return null;
    }

    private static int enrolledCount(StubServer server, String eventID) {
        int count = 0;
        for (Map<String, String> row : server.table("enrollments").where("eventID", eventID)) {
            if ("1".equals(row.get("enrollment"))) {
                count++;
            }
        }
        return count;
    }

    /** Whether the event's start is still ahead. */
    private static boolean notStarted(Map<String, String> event) {
        try {
            return LocalDateTime.of(LocalDate.parse(event.get("eventDate")), LocalTime.parse(event.get("eventStartTime")))
                    .isAfter(LocalDateTime.now());
        } catch (DateTimeParseException | NullPointerException e) {
            return false;
        }
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static Map<String, String> row(StubServer server, String table, String id) {
        Map<String, String> row = server.table(table).get(id);
        return row == null ? newRow() : row;
    }
}
