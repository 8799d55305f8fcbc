/*
 * Part of the backend stand-in (see StubServer): messages between members and admins. These
 * calls are routed by their path (api/...), not by an "operation" field.
 */
package trxserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static trxserver.StubServer.fail;
import static trxserver.StubServer.list;
import static trxserver.StubServer.newRow;
import static trxserver.StubServer.now;
import static trxserver.StubServer.obj;
import static trxserver.StubServer.ok;
import static trxserver.StubServer.orEmpty;
import static trxserver.StubServer.rows;
import static trxserver.StubServer.str;

final class MessageOps {

    /** Newest first: the last stored first. */
    private static final Comparator<Map<String, String>> NEWEST_FIRST = Comparator
            .comparing((Map<String, String> message) -> Integer.parseInt(message.get("messageID"))).reversed();

    private MessageOps() {
    }

    static void register(final StubServer server) {
        server.apis.put("api/message/send", request -> send(server, request));
        server.apis.put("api/message/retrieve", request -> retrieve(server, str(obj(request, "user"), "unique_id"),
                str(obj(request, "messageDetails"), "messageSender")));
        server.apis.put("api/message/retrieveUsers", request -> writers(server, str(obj(request, "user"), "unique_id")));
        server.apis.put("api/user/admins", request -> admins(server, str(obj(request, "user"), "unique_id")));
    }

    /**
     * Stores the message once for each recipient, shown in the app when messageStatus is "1", and
     * mails it to each recipient when emailStatus is "1".
     */
    private static JsonObject send(StubServer server, JsonObject request) {
        Map<String, String> sender = server.table("users").get(str(obj(request, "user"), "unique_id"));
        JsonObject details = obj(request, "messageDetails");
        String text = str(details, "messageText");
        String inApp = "1".equals(str(details, "messageStatus")) ? "1" : "0";
        String push = "1".equals(str(details, "pushMessageStatus")) ? "1" : "0";
        String email = "1".equals(str(details, "emailStatus")) ? "1" : "0";
        if (sender == null) {
            return fail("Unknown sender");
        }
        if (text == null) {
            return fail("The message is empty");
        }
        if ("000".equals(inApp + push + email)) {
            return fail("Choose how to send the message");
        }
        List<Map<String, String>> receivers = new ArrayList<>();
        for (JsonObject user : list(details, "userList")) {
            Map<String, String> receiver = server.table("users").get(str(user, "unique_id"));
            if (receiver == null) {
                return fail("A recipient is not a user");
            }
            receivers.add(receiver);
        }
        if (receivers.isEmpty()) {
            return fail("Choose who gets the message");
        }
        for (Map<String, String> receiver : receivers) {
            Map<String, String> message = newRow();
            message.put("messageText", text);
            message.put("messageTime", now("yyyy-MM-dd HH:mm"));
            message.put("messageReceiver", receiver.get("unique_id"));
            message.put("messageSender", sender.get("unique_id"));
            message.put("messageStatus", inApp);
            message.put("pushMessageStatus", push);
            message.put("emailStatus", email);
            server.table("messages").insert(message);
            if ("1".equals(email)) {
                server.sendMail(receiver.get("email"), "A message from " + sender.get("name"), text + "\n");
            }
        }
        return ok(receivers.size() == 1 ? "The message was sent" : "The message was sent to " + receivers.size() + " users");
    }

    /** The messages between me and the other user, both ways, newest first (the app draws them reversed). */
    private static JsonObject retrieve(StubServer server, String me, String other) {
        Map<String, String> myself = server.table("users").get(me);
        Map<String, String> counterpart = server.table("users").get(other);
        if (myself == null || counterpart == null) {
            return fail("Unknown user");
        }
        List<Map<String, String>> conversation = new ArrayList<>();
        for (Map<String, String> message : server.table("messages").where("messageStatus", "1")) {
            String sender = message.get("messageSender");
            String receiver = message.get("messageReceiver");
            if (me.equals(sender) && other.equals(receiver) || other.equals(sender) && me.equals(receiver)) {
                conversation.add(message);
            }
        }
        conversation.sort(NEWEST_FIRST);
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> message : conversation) {
            rows.add(new String[]{message.get("messageID"), message.get("messageText"), message.get("messageTime"),
                    message.get("messageReceiver"), message.get("messageSender"),
                    name(server, message.get("messageReceiver")), name(server, message.get("messageSender")),
                    message.get("messageStatus")});
        }
        return rows("messagesList", rows, "");
    }

    /** The users who wrote to me, the latest writer first, as contact rows [unique_id, name]. */
    private static JsonObject writers(StubServer server, String me) {
        List<Map<String, String>> received = server.table("messages").where("messageReceiver", me);
        received.sort(NEWEST_FIRST);
        Map<String, String[]> writers = new LinkedHashMap<>();
        for (Map<String, String> message : received) {
            String sender = message.get("messageSender");
            if ("1".equals(message.get("messageStatus")) && !sender.equals(me) && !writers.containsKey(sender)) {
                writers.put(sender, new String[]{sender, name(server, sender)});
            }
        }
        if (writers.isEmpty()) {
            return fail("Nobody has written to you yet");
        }
        return rows("messagesList", new ArrayList<>(writers.values()), "");
    }

    /** The active admins, other than me, as contact rows [unique_id, name]. */
    private static JsonObject admins(StubServer server, String me) {
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> admin : server.table("users").where("admin", "1")) {
            if ("1".equals(admin.get("status")) && !admin.get("unique_id").equals(me)) {
                rows.add(new String[]{admin.get("unique_id"), orEmpty(admin.get("name"))});
            }
        }
        if (rows.isEmpty()) {
            return fail("There is no admin to write to");
        }
        return rows("messagesList", rows, "");
    }

    private static String name(StubServer server, String uniqueId) {
        Map<String, String> user = server.table("users").get(uniqueId);
        return user == null ? "" : orEmpty(user.get("name"));
    }
}
