/*
 * Part of the backend stand-in (see StubServer): log in, sign up, passwords, the admin's user list
 * and edits, and the user rows that the other operations send.
 */
package trxserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.APP_DATE;
import static trxserver.StubServer.copy;
import static trxserver.StubServer.fail;
import static trxserver.StubServer.isoDate;
import static trxserver.StubServer.newRow;
import static trxserver.StubServer.now;
import static trxserver.StubServer.obj;
import static trxserver.StubServer.ok;
import static trxserver.StubServer.orEmpty;
import static trxserver.StubServer.rows;
import static trxserver.StubServer.str;

final class UserOps {

    private static final String PASSWORD_CHARACTERS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserOps() {
    }

    static void register(final StubServer server) {
        server.operations.put("login", request -> login(server, obj(request, "user")));
        server.operations.put("insert_user", request -> insertUser(server, obj(request, "user")));
        server.operations.put("reset_password", request -> resetPassword(server, obj(request, "user")));
        server.operations.put("userList", request -> userList(server, str(obj(request, "user"), "status")));
        server.operations.put("update_user", request -> updateUser(server, obj(request, "user")));
    }

    /** The role the app keeps: "admin", "coach" (a coach who is not an admin) or "member". */
    static String privilegeClass(Map<String, String> user) {
        if ("1".equals(user.get("admin"))) {
            return "admin";
        }
        return "1".equals(user.get("coach")) ? "coach" : "member";
    }

    private static JsonObject login(StubServer server, JsonObject credentials) {
        Map<String, String> user = server.table("users").first("id", str(credentials, "id"));
        String password = str(credentials, "password");
        if (user == null || password == null || !password.equals(user.get("password"))) {
            return fail("Wrong ID number or password");
        }
        JsonObject reply = ok("Welcome " + user.get("name"));
        JsonObject userJson = new JsonObject();
        String[] row = userRow(server, user);
        String[] names = {"unique_id", "id", "name", "email", "phone", "weight", "height", "age", "sex", "status",
                "subID", "subName", "freeze"};
        for (int i = 0; i < names.length; i++) {
            userJson.addProperty(names[i], row[i]);
        }
        userJson.addProperty("birthdate", orEmpty(user.get("birthdate")));
        userJson.addProperty("coach", orEmpty(user.get("coach")));
        userJson.addProperty("privClass", privilegeClass(user));
        reply.add("user", userJson);
        return reply;
    }

    private static JsonObject insertUser(StubServer server, JsonObject request) {
        String id = str(request, "id");
        String email = str(request, "email");
        if (id == null || str(request, "name") == null || email == null) {
            return fail("ID number, name and e-mail are required");
        }
        if (server.table("users").first("id", id) != null) {
            return fail("A user with this ID number already exists");
        }
        Map<String, String> user = newRow();
        copy(request, user, "id", "name", "email", "phone", "weight", "height", "sex", "status", "freeze", "coach");
        setBirthdate(user, str(request, "age"));
        putDefault(user, "sex", "0");
        putDefault(user, "status", "0");
        putDefault(user, "freeze", "0");
        putDefault(user, "coach", "0");
        user.put("admin", "0");
        server.table("users").insert(user);
        mailNewPassword(server, user);
        return ok("The user was added and the password was sent to " + email);
    }

    /** The users for the admin, all or those of one status ("1" active, "0" inactive). */
    private static JsonObject userList(StubServer server, String status) {
        boolean all = status == null || "all".equals(status);
        if (!all && !"1".equals(status) && !"0".equals(status)) {
            return fail("Unknown user filter: " + status);
        }
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> user : server.table("users").rows()) {
            if (all || status.equals(user.get("status"))) {
                rows.add(userRow(server, user, orEmpty(user.get("birthdate")), orEmpty(user.get("coach"))));
            }
        }
        return rows("userList", rows, "");
    }

    /** The admin's edit of a user; resetPassword "1" gives the user a new password by mail. */
    private static JsonObject updateUser(StubServer server, JsonObject request) {
        Map<String, String> user = server.table("users").get(str(request, "unique_id"));
        if (user == null) {
            return fail("No such user");
        }
        String id = str(request, "id");
        if (id == null || str(request, "name") == null || str(request, "email") == null) {
            return fail("ID number, name and e-mail are required");
        }
        Map<String, String> holder = server.table("users").first("id", id);
        if (holder != null && holder != user) {
            return fail("A user with this ID number already exists");
        }
        String wasFrozen = orEmpty(user.get("freeze"));
        copy(request, user, "id", "name", "email", "sex", "status", "freeze", "coach");
        put(request, user, "phone", "weight", "height");
        setBirthdate(user, str(request, "age"));
        recordFreeze(server, user, wasFrozen);
        if ("1".equals(str(request, "resetPassword"))) {
            mailNewPassword(server, user);
            return ok("The user was saved and a new password was sent to " + user.get("email"));
        }
        return ok("The user was saved");
    }

    /** A freeze turned on starts today on the user's current membership; turned off, it ends today. */
    private static void recordFreeze(StubServer server, Map<String, String> user, String wasFrozen) {
        String frozen = orEmpty(user.get("freeze"));
        Map<String, String> membership = currentMembership(server, user.get("unique_id"));
        if (membership == null || frozen.equals(wasFrozen)) {
            return;
        }
        if ("1".equals(frozen)) {
            membership.put("startFreezeDate", now(APP_DATE));
            membership.put("endFreezeDate", "");
        } else if ("1".equals(wasFrozen)) {
            membership.put("endFreezeDate", now(APP_DATE));
        }
    }

    private static JsonObject resetPassword(StubServer server, JsonObject request) {
        String email = str(request, "email");
        Map<String, String> user = server.table("users").first("id", str(request, "id"));
        if (user == null || email == null || !email.equalsIgnoreCase(user.get("email"))) {
            return fail("No user has this ID number and e-mail");
        }
        mailNewPassword(server, user);
        return ok("A new password was sent to " + user.get("email"));
    }

    /** Gives the user a new password and mails it. */
    static void mailNewPassword(StubServer server, Map<String, String> user) {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
        }
        user.put("password", password.toString());
        server.sendMail(user.get("email"), "Your TRX password",
                "Hello " + user.get("name") + ",\nyour password is: " + password + "\n");
    }

    /** Keeps a birthdate sent as a date ("dd-MM-yyyy" or "yyyy-MM-dd"), and its year as the age. */
    static void setBirthdate(Map<String, String> user, String birthdate) {
        String date = isoDate(birthdate);
        if (date != null) {
            user.put("birthdate", date);
            user.put("age", date.substring(0, 4));
        } else if (birthdate != null && birthdate.matches("\\d{4}")) {
            user.put("age", birthdate);
        }
    }

    /** Puts the given request fields into the row, a field left empty as "". */
    static void put(JsonObject from, Map<String, String> row, String... keys) {
        for (String key : keys) {
            row.put(key, orEmpty(str(from, key)));
        }
    }

    private static void putDefault(Map<String, String> row, String key, String value) {
        if (row.get(key) == null) {
            row.put(key, value);
        }
    }

    /** The user's current membership, the last one given, or null. */
    static Map<String, String> currentMembership(StubServer server, String uniqueId) {
        List<Map<String, String>> memberships = server.table("userMemberships").where("unique_id", uniqueId);
        return memberships.isEmpty() ? null : memberships.get(memberships.size() - 1);
    }

    /**
     * Columns 0-12 of a user row: unique_id, id, name, email, phone, weight, height, age (year of
     * birth), sex, status, subID ("0" without membership), subName, freeze.
     */
    static String[] userRow(StubServer server, Map<String, String> user) {
        Map<String, String> membership = currentMembership(server, user.get("unique_id"));
        String subID = membership == null ? "0" : membership.get("subID");
        Map<String, String> plan = server.table("memberships").get(subID);
        return new String[]{user.get("unique_id"), orEmpty(user.get("id")), orEmpty(user.get("name")),
                orEmpty(user.get("email")), orEmpty(user.get("phone")), orEmpty(user.get("weight")),
                orEmpty(user.get("height")), orEmpty(user.get("age")), orEmpty(user.get("sex")),
                orEmpty(user.get("status")), subID, plan == null ? "" : plan.get("subName"),
                orEmpty(user.get("freeze"))};
    }

    /** A user row with more columns after the first 13. */
    static String[] userRow(StubServer server, Map<String, String> user, String... more) {
        String[] row = userRow(server, user);
        String[] longer = java.util.Arrays.copyOf(row, row.length + more.length);
        System.arraycopy(more, 0, longer, row.length, more.length);
        return longer;
    }
}
