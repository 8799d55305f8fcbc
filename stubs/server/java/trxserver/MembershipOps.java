/*
 * Part of the backend stand-in (see StubServer): membership plans and the memberships of users.
 */
package trxserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.rows;

final class MembershipOps {

    private MembershipOps() {
    }

    static void register(final StubServer server) {
        server.operations.put("memberShipList", request -> rows("memberShipList", planRows(server), ""));
    }

    /** Every plan: subID, subName, subDetails, subPeriod, subStatus, subBank. */
    private static List<String[]> planRows(StubServer server) {
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> plan : server.table("memberships").rows()) {
            rows.add(new String[]{plan.get("subID"), plan.get("subName"), plan.get("subDetails"),
                    plan.get("subPeriod"), plan.get("subStatus"), plan.get("subBank")});
        }
        return rows;
    }
}
