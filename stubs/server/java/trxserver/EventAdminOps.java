/*
 * Part of the backend stand-in (see StubServer): events for admins and supervisors, their registered members and attendance.
 */
package trxserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.copy;
import static trxserver.StubServer.fail;
import static trxserver.StubServer.isoDate;
import static trxserver.StubServer.list;
import static trxserver.StubServer.newRow;
import static trxserver.StubServer.obj;
import static trxserver.StubServer.ok;
import static trxserver.StubServer.orEmpty;
import static trxserver.StubServer.rows;
import static trxserver.StubServer.str;

final class EventAdminOps {

    private static final String TIME = "([01]\\d|2[0-3]):[0-5]\\d";

    private EventAdminOps() {
    }

    static void register(final StubServer server) {
        server.operations.put("eventList", request -> dayEvents(server, obj(request, "eventList"), null));
        server.operations.put("eventCoachList", request -> {
            Map<String, String> coach = server.table("coaches").first("userID", str(obj(request, "user"), "unique_id"));
            if (coach == null) {
                return fail("You are not the coach of any event");
            }
            return dayEvents(server, obj(request, "eventList"), coach.get("coachID"));
        });
        server.operations.put("insert_event", request -> saveEvent(server, obj(request, "eventList"), newRow()));
        server.operations.put("update_event", request -> {
            Map<String, String> event = server.table("events").get(str(obj(request, "eventList"), "eventID"));
            return event == null ? fail("This event no longer exists") : saveEvent(server, obj(request, "eventList"), event);
        });
        server.operations.put("userEventList", request -> registeredUsers(server, obj(request, "eventList")));
        server.operations.put("enroll_attendance_user", request -> attendance(server, request));
        server.operations.put("unroll_event_by_admin", request -> unroll(server, request));
        server.operations.put("userListPopup", request -> usersToAdd(server, obj(request, "eventList")));
        server.operations.put("enroll_event_by_admin", request -> enrollUser(server, request));
        server.operations.put("enroll_group_into_event", request -> enrollGroup(server, request));
    }

    /** The events of the requested day, of one coach when coachID is given, by start time. */
    private static JsonObject dayEvents(StubServer server, JsonObject request, String coachID) {
        String date = isoDate(str(request, "eventDate"));
        if (date == null) {
            return fail("No valid date was given");
        }
        List<Map<String, String>> events = new ArrayList<>();
        for (Map<String, String> event : server.table("events").where("eventDate", date)) {
            if (coachID == null || coachID.equals(event.get("coachID"))) {
                events.add(event);
            }
        }
        events.sort(Comparator.comparing(event -> orEmpty(event.get("eventStartTime"))));
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> event : events) {
            Map<String, String> classRow = server.table("classes").get(event.get("classID"));
            Map<String, String> place = server.table("places").get(event.get("placeID"));
            Map<String, String> coach = server.table("coaches").get(event.get("coachID"));
            rows.add(new String[]{event.get("eventID"), event.get("eventDate"), orEmpty(event.get("eventStartTime")),
                    orEmpty(event.get("eventEndTime")), orEmpty(event.get("eventAvailability")),
                    orEmpty(event.get("eventStatus")), orEmpty(event.get("classID")),
                    classRow == null ? "" : classRow.get("className"), orEmpty(event.get("placeID")),
                    place == null ? "" : place.get("placeName"), orEmpty(event.get("eventScheduledDate")),
                    orEmpty(event.get("eventScheduledTime")), orEmpty(event.get("eventPrivate")),
                    coach == null ? "0" : coach.get("coachID"), coach == null ? "" : coach.get("coachName")});
        }
        return rows("eventList", rows, "");
    }

    /** Checks the event's fields and stores them in the row, a new one when it has no id yet. */
    private static JsonObject saveEvent(StubServer server, JsonObject request, Map<String, String> event) {
        String date = isoDate(str(request, "eventDate"));
        String start = orEmpty(str(request, "eventStartTime"));
        String end = orEmpty(str(request, "eventEndTime"));
        String availability = orEmpty(str(request, "eventAvailability"));
        String scheduledDate = str(request, "eventScheduledDate");
        String scheduledTime = orEmpty(str(request, "eventScheduledTime"));
        String coachID = str(request, "coachID");
        if (date == null || !start.matches(TIME) || !end.matches(TIME)) {
            return fail("The event needs a date, a start time and an end time");
        }
        if (end.compareTo(start) <= 0) {
            return fail("The end time must be after the start time");
        }
        if (!availability.matches("\\d+")) {
            return fail("The number of places must be a whole number");
        }
        if (server.table("classes").get(str(request, "classID")) == null
                || server.table("places").get(str(request, "placeID")) == null) {
            return fail("Choose the class and the place of the event");
        }
        if (coachID != null && !"0".equals(coachID) && server.table("coaches").get(coachID) == null) {
            return fail("The chosen coach doesn't exist");
        }
        if ((scheduledDate == null) != scheduledTime.isEmpty()
                || scheduledDate != null && (isoDate(scheduledDate) == null || !scheduledTime.matches(TIME))) {
            return fail("The schedule needs both a valid date and a time");
        }
        copy(request, event, "eventStartTime", "eventEndTime", "eventAvailability", "classID", "placeID");
        event.put("eventDate", date);
        event.put("eventStatus", "1".equals(str(request, "eventStatus")) ? "1" : "0");
        event.put("eventPrivate", "1".equals(str(request, "eventPrivate")) ? "1" : "0");
        event.put("coachID", coachID == null ? "0" : coachID);
        event.put("eventScheduledDate", scheduledDate == null ? "" : isoDate(scheduledDate));
        event.put("eventScheduledTime", scheduledTime);
        if (event.get("eventID") == null) {
            server.table("events").insert(event);
            return ok("The event was added");
        }
        return ok("The event was saved");
    }

    private static boolean registered(Map<String, String> enrollment) {
        return enrollment != null && !"0".equals(enrollment.get("enrollment"));
    }

    /** Enrolls the user, over the capacity if need be, in a new row or the one they left. */
    private static void enroll(StubServer server, String eventID, String uniqueId) {
        Map<String, String> row = EventOps.enrollment(server, eventID, uniqueId);
        if (row == null) {
            row = newRow();
            row.put("eventID", eventID);
            row.put("unique_id", uniqueId);
            server.table("enrollments").insert(row);
        }
        row.put("enrollment", "1");
        row.put("eventAttendance", "0");
    }

    /** Everyone who enrolled in the event, the waiting list and those who left it included. */
    private static JsonObject registeredUsers(StubServer server, JsonObject request) {
        Map<String, String> event = server.table("events").get(str(request, "eventID"));
        if (event == null) {
            return fail("This event no longer exists");
        }
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> row : server.table("enrollments").where("eventID", event.get("eventID"))) {
            Map<String, String> user = server.table("users").get(row.get("unique_id"));
            if (user != null) {
                rows.add(UserOps.userRow(server, user, row.get("enrollment"), orEmpty(row.get("eventAttendance"))));
            }
        }
        return rows.isEmpty() ? fail("Nobody is registered for this event") : rows("userList", rows, "");
    }

    private static JsonObject attendance(StubServer server, JsonObject request) {
        String eventID = str(obj(request, "eventList"), "eventID");
        List<Map<String, String>> present = new ArrayList<>();
        for (JsonObject user : list(request, "userList")) {
            Map<String, String> row = EventOps.enrollment(server, eventID, str(user, "unique_id"));
            if (row == null || !"1".equals(row.get("enrollment"))) {
                return fail("Only enrolled members can attend the event");
            }
            present.add(row);
        }
        if (present.isEmpty()) {
            return fail("Choose the members who attended");
        }
        for (Map<String, String> row : present) {
            row.put("eventAttendance", "1");
        }
        return ok("The attendance was saved");
    }

    private static JsonObject unroll(StubServer server, JsonObject request) {
        Map<String, String> row = EventOps.enrollment(server, str(obj(request, "eventList"), "eventID"),
                str(obj(request, "user"), "unique_id"));
        if (!registered(row)) {
            return fail("This member is not registered for the event");
        }
        row.put("enrollment", "0");
        row.put("eventAttendance", "0");
        return ok("The member was removed from the event");
    }

    /** The active users who are not registered for the event. */
    private static JsonObject usersToAdd(StubServer server, JsonObject request) {
        Map<String, String> event = server.table("events").get(str(request, "eventID"));
        if (event == null) {
            return fail("This event no longer exists");
        }
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> user : server.table("users").where("status", "1")) {
            if (!registered(EventOps.enrollment(server, event.get("eventID"), user.get("unique_id")))) {
                rows.add(UserOps.userRow(server, user));
            }
        }
        return rows("userList", rows, "");
    }

    private static JsonObject enrollUser(StubServer server, JsonObject request) {
        Map<String, String> event = server.table("events").get(str(obj(request, "eventList"), "eventID"));
        Map<String, String> user = server.table("users").get(str(obj(request, "user"), "unique_id"));
        if (event == null || user == null) {
            return fail("This event or member no longer exists");
        }
        if (!"1".equals(user.get("status"))) {
            return fail(user.get("name") + " is not active");
        }
        if (registered(EventOps.enrollment(server, event.get("eventID"), user.get("unique_id")))) {
            return fail(user.get("name") + " is already registered for this event");
        }
        enroll(server, event.get("eventID"), user.get("unique_id"));
        return ok(user.get("name") + " was enrolled in the event");
    }

    /** Enrolls the group's active members who are not registered for the event yet. */
    private static JsonObject enrollGroup(StubServer server, JsonObject request) {
        Map<String, String> event = server.table("events").get(str(obj(request, "eventList"), "eventID"));
        Map<String, String> group = server.table("groups").get(str(obj(request, "groupList"), "groupID"));
        if (event == null || group == null || !"1".equals(group.get("groupStatus"))) {
            return fail("This event or active group no longer exists");
        }
        List<String> members = new ArrayList<>();
        for (Map<String, String> member : server.table("groupUsers").where("groupID", group.get("groupID"))) {
            Map<String, String> user = server.table("users").get(member.get("unique_id"));
            if (user != null && "1".equals(user.get("status"))
                    && !registered(EventOps.enrollment(server, event.get("eventID"), user.get("unique_id")))) {
                members.add(user.get("unique_id"));
            }
        }
        if (members.isEmpty()) {
            return fail("Every active member of " + group.get("groupName") + " is already registered");
        }
        for (String uniqueId : members) {
            enroll(server, event.get("eventID"), uniqueId);
        }
        return ok(members.size() + " members of " + group.get("groupName") + " were enrolled");
    }
}
