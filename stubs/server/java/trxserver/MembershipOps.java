/*
 * Part of the backend stand-in (see StubServer): membership plans and the memberships of users.
 */
package trxserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.APP_DATE;
import static trxserver.StubServer.fail;
import static trxserver.StubServer.isoDate;
import static trxserver.StubServer.newRow;
import static trxserver.StubServer.now;
import static trxserver.StubServer.obj;
import static trxserver.StubServer.ok;
import static trxserver.StubServer.rows;
import static trxserver.StubServer.str;

final class MembershipOps {

    private MembershipOps() {
    }

    static void register(final StubServer server) {
        server.operations.put("memberShipList", request -> rows("memberShipList", CatalogOps.columns(server, "memberships",
                "subID", "subName", "subDetails", "subPeriod", "subStatus", "subBank"), ""));
        server.operations.put("insert_membership", request -> savePlan(server, obj(request, "memberShipList"), false));
        server.operations.put("update_membership", request -> savePlan(server, obj(request, "memberShipList"), true));
        server.operations.put("get_membership", request -> getMembership(server, str(obj(request, "user"), "unique_id")));
        for (String operation : new String[]{"submit_user_membership", "update_user_membership", "renew_user_membership"}) {
            server.operations.put(operation, request -> saveMembership(server, obj(request, "user"), operation));
        }
    }

    /** Adds a plan, or updates the plan of the given subID. */
    private static JsonObject savePlan(StubServer server, JsonObject request, boolean update) {
        Map<String, String> plan = update ? server.table("memberships").get(str(request, "subID")) : newRow();
        if (plan == null) {
            return fail("No such membership plan");
        }
        if (str(request, "subName") == null) {
            return fail("The plan needs a name");
        }
        UserOps.put(request, plan, "subName", "subDetails", "subPeriod", "subBank");
        plan.put("subStatus", "1".equals(str(request, "subStatus")) ? "1" : "0");
        if (!update) {
            server.table("memberships").insert(plan);
        }
        return ok("The membership plan was saved");
    }

    /**
     * A member's first membership (submit), a change of the current one (update) or a new period
     * (renew): plan, register date (today for a new period when not given) and freeze dates (both
     * or neither), kept as dd-MM-yyyy.
     */
    private static JsonObject saveMembership(StubServer server, JsonObject request, String operation) {
        String uniqueId = str(request, "unique_id");
        if (server.table("users").get(uniqueId) == null) {
            return fail("No such user");
        }
        if (server.table("memberships").get(str(request, "subID")) == null) {
            return fail("Please choose a membership plan");
        }
        String subDate = str(request, "subDate");
        String start = str(request, "startFreezeDate");
        String end = str(request, "endFreezeDate");
        if ((subDate != null && isoDate(subDate) == null) || (start != null && isoDate(start) == null)
                || (end != null && isoDate(end) == null)) {
            return fail("Dates must be given as dd-MM-yyyy");
        }
        if ((start == null) != (end == null)) {
            return fail("Give both freeze dates or neither");
        }
        if (start != null && isoDate(end).compareTo(isoDate(start)) < 0) {
            return fail("The freeze ends before it starts");
        }
        Map<String, String> membership = UserOps.currentMembership(server, uniqueId);
        boolean update = operation.startsWith("update");
        if (operation.startsWith("submit") && membership != null) {
            return fail("This member already has a membership: update or renew it");
        }
        if (!operation.startsWith("submit") && membership == null) {
            return fail("This member has no membership yet");
        }
        Map<String, String> row = update ? membership : newRow();
        row.put("unique_id", uniqueId);
        row.put("subID", str(request, "subID"));
        if (subDate != null || !update) {
            row.put("subDate", subDate == null ? now(APP_DATE) : appDate(subDate));
        }
        row.put("startFreezeDate", start == null ? "" : appDate(start));
        row.put("endFreezeDate", end == null ? "" : appDate(end));
        if (!update) {
            server.table("userMemberships").insert(row);
        }
        return ok(operation.startsWith("renew") ? "The membership was renewed" : "The membership was saved");
    }

    private static String appDate(String date) {
        return LocalDate.parse(isoDate(date)).format(DateTimeFormatter.ofPattern(APP_DATE));
    }

    /**
     * The user's current membership: subName, subDetails, subPeriod, subBank, register date
     * (dd-MM-yyyy), freeze days, freeze start and end (null when not frozen).
     */
    private static JsonObject getMembership(StubServer server, String uniqueId) {
        Map<String, String> membership = UserOps.currentMembership(server, uniqueId);
        if (membership == null) {
            return fail("This member has no membership");
        }
        Map<String, String> plan = server.table("memberships").get(membership.get("subID"));
        String start = isoDate(membership.get("startFreezeDate"));
        String end = isoDate(membership.get("endFreezeDate"));
        String freezeDays = "0";
        if (start != null && end != null) {
            freezeDays = String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(start), LocalDate.parse(end)));
        }
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{plan.get("subName"), plan.get("subDetails"), plan.get("subPeriod"), plan.get("subBank"),
                membership.get("subDate"), freezeDays, start == null ? null : membership.get("startFreezeDate"),
                end == null ? null : membership.get("endFreezeDate")});
        return rows("memberShipList", rows, "");
    }
}
