/*
 * Part of the backend stand-in (see StubServer): groups and their members.
 */
package trxserver;

import java.util.ArrayList;
import java.util.List;

import static trxserver.StubServer.rows;

final class GroupOps {

    private GroupOps() {
    }

    static void register(final StubServer server) {
        server.operations.put("group_list", request -> {
            // the groups that can be enrolled into an event are the active ones
            boolean forEvent = request.has("eventList");
            List<String[]> groups = new ArrayList<>();
            for (String[] group : CatalogOps.columns(server, "groups", "groupID", "groupName", "groupDetails", "groupStatus")) {
                if (!forEvent || "1".equals(group[3])) {
                    groups.add(group);
                }
            }
            return rows("groupList", groups, "");
        });
    }
}
