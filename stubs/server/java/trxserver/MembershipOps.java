/*
 * Part of the backend stand-in (see StubServer): membership plans and the memberships of users.
 */
package trxserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.fail;
import static trxserver.StubServer.isoDate;
import static trxserver.StubServer.obj;
import static trxserver.StubServer.rows;
import static trxserver.StubServer.str;

final class MembershipOps {

    private MembershipOps() {
    }

    static void register(final StubServer server) {
        server.operations.put("memberShipList", request -> rows("memberShipList", CatalogOps.columns(server, "memberships",
                "subID", "subName", "subDetails", "subPeriod", "subStatus", "subBank"), ""));
        server.operations.put("get_membership", request -> getMembership(server, str(obj(request, "user"), "unique_id")));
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
