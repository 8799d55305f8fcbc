/*
 * Part of the backend stand-in (see StubServer): groups and their members.
 */
package trxserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.fail;
import static trxserver.StubServer.list;
import static trxserver.StubServer.newRow;
import static trxserver.StubServer.obj;
import static trxserver.StubServer.ok;
import static trxserver.StubServer.rows;
import static trxserver.StubServer.str;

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
        server.operations.put("insert_group", request -> CatalogOps.save(server, "groups", obj(request, "groupList"),
                false, "group", "groupName", "groupDetails", "groupStatus"));
        server.operations.put("update_group", request -> CatalogOps.save(server, "groups", obj(request, "groupList"),
                true, "group", "groupName", "groupDetails", "groupStatus"));
        server.operations.put("group_users_list_operation", request -> members(server, obj(request, "groupList")));
        server.operations.put("group_user_list_popup", request -> nonMembers(server, obj(request, "groupList")));
        server.operations.put("group_add_user", request -> addUsers(server, obj(request, "groupList"),
                list(request, "userList")));
        server.operations.put("group_remove_user", request -> removeUser(server, obj(request, "groupList"),
                str(obj(request, "user"), "unique_id")));
    }

    private static boolean isMember(StubServer server, String groupID, String uniqueId) {
        for (Map<String, String> member : server.table("groupUsers").where("groupID", groupID)) {
            if (member.get("unique_id").equals(uniqueId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject members(StubServer server, JsonObject group) {
        String groupID = str(group, "groupID");
        if (server.table("groups").get(groupID) == null) {
            return fail("No such group");
        }
        List<String[]> users = new ArrayList<>();
        for (Map<String, String> member : server.table("groupUsers").where("groupID", groupID)) {
            Map<String, String> user = server.table("users").get(member.get("unique_id"));
            if (user != null) {
                users.add(UserOps.userRow(server, user));
            }
        }
        // an empty group is answered as a failure, with the message that the members' screen shows
        return users.isEmpty() ? fail("This group has no members yet") : rows("userList", users, "");
    }

    private static JsonObject nonMembers(StubServer server, JsonObject group) {
        String groupID = str(group, "groupID");
        if (server.table("groups").get(groupID) == null) {
            return fail("No such group");
        }
        List<String[]> users = new ArrayList<>();
        for (Map<String, String> user : server.table("users").rows()) {
            if (!isMember(server, groupID, user.get("unique_id"))) {
                users.add(UserOps.userRow(server, user));
            }
        }
        return rows("userList", users, "");
    }

    private static JsonObject addUsers(StubServer server, JsonObject group, List<JsonObject> users) {
        String groupID = str(group, "groupID");
        if (server.table("groups").get(groupID) == null) {
            return fail("No such group");
        }
        int added = 0;
        for (JsonObject chosen : users) {
            String uniqueId = str(chosen, "unique_id");
            if (server.table("users").get(uniqueId) != null && !isMember(server, groupID, uniqueId)) {
                Map<String, String> member = newRow();
                member.put("groupID", groupID);
                member.put("unique_id", uniqueId);
                server.table("groupUsers").insert(member);
                added++;
            }
        }
        return added == 0 ? fail("No new members were chosen") : ok(added + " members were added to the group");
    }

    private static JsonObject removeUser(StubServer server, JsonObject group, String uniqueId) {
        for (Map<String, String> member : server.table("groupUsers").where("groupID", str(group, "groupID"))) {
            if (member.get("unique_id").equals(uniqueId)) {
                server.table("groupUsers").remove(member.get("id"));
                return ok("The member was removed from the group");
            }
        }
        return fail("This user is not in the group");
    }
}
