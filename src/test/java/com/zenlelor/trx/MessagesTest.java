/*
 * Drives the app's messaging screens end to end against the test server that AppTest exposes as
 * server, whose tables the tests read and change directly. The helpers chain into one path: log
 * in, open the mail screen from the main menu, pick the single contact listed and land in the
 * conversation. Each test then checks the rows the screen shows as well as the rows and emails the
 * server recorded. The second and third tests also change server rows or log in as other users
 * part-way through, so their later steps depend on the earlier ones in order.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTest {

    /**
     * Text of the one message the messages table holds at the start, under key "1"; the tests
     * expect it to be the only row, so a send adds row "2".
     */
    private static final String SEEDED = "Is the yoga class on tomorrow?";

    /**
     * Ends the current session first so the new login starts from the login screen, then passes
     * the result through settled, as the tests' first logins do.
     */
    private ScrollingActivity logInAgain(String id, String password) throws Exception {
        logOut();
        return settled(logIn(id, password));
    }

    private MessageMainListActivity openMail(ScrollingActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_mail);
        // Returns the mailing-list screen that the mail menu item started from the main screen.
        return open(main, MessageMainListActivity.class);
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.message_list);
    }

    /** Waits for the list of people to write to, taps the name at the top and opens the conversation. */
    private MessageListActivity openConversation(MessageMainListActivity contacts, String name) throws Exception {
        waitUntil(() -> shown(list(contacts), R.id.message_user).contains(name));
        // Beyond waiting for the name, this requires it to be the only contact listed, so the row
        // at index 0 is the one tapped below.
        assertEquals(Arrays.asList(name), shown(list(contacts), R.id.message_user));
        row(list(contacts), 0).findViewById(R.id.message_user).performClick();
        return open(contacts, MessageListActivity.class);
    }

    /**
     * Only types and taps send; callers must wait for the list or the server themselves, because
     * the reply arrives later.
     */
    private static void send(MessageListActivity chat, String text) {
        type(chat, R.id.input_message_text, text);
        chat.findViewById(R.id.send_message).performClick();
    }

    @Test
    public void memberWritesToAnAdminAndTheAdminSeesItBelowTheEarlierOne() throws Exception {
        MessageListActivity chat = openConversation(openMail(settled(logInAsMember())), "Dana Levi");
        waitUntil(() -> shown(list(chat), R.id.message_text).equals(Arrays.asList(SEEDED)));
        send(chat, "I will bring a friend");
        // Waits for the second row before comparing, since the sent message appears only after the
        // server answers.
        waitUntil(() -> shown(list(chat), R.id.message_text).size() == 2);
        assertEquals(Arrays.asList(SEEDED, "I will bring a friend"), shown(list(chat), R.id.message_text));
        // A successful send clears the input field.
        assertEquals("", text(chat, R.id.input_message_text));
        // Row key "2" follows the seeded row "1"; sender "3" is the logged-in member and receiver
        // "1" is the admin user whose flag the next test toggles.
        Map<String, String> stored = server.table("messages").get("2");
        assertEquals("I will bring a friend", stored.get("messageText"));
        assertEquals("3", stored.get("messageSender"));
        assertEquals("1", stored.get("messageReceiver"));

        MessageListActivity adminChat = openConversation(openMail(logInAgain("100000001", "admin1234")), "Noa Mizrahi");
        waitUntil(() -> shown(list(adminChat), R.id.message_text).size() == 2);
        assertEquals(Arrays.asList(SEEDED, "I will bring a friend"), shown(list(adminChat), R.id.message_text));
        // The admin sees both the seeded and the new message, and each row is labelled with the
        // member's name.
        assertEquals(Arrays.asList("Noa Mizrahi", "Noa Mizrahi"), shown(list(adminChat), R.id.message_user));
    }

    @Test
    public void emptyMessageIsNotSentAndNobodyToListIsSaid() throws Exception {
        MessageListActivity chat = openConversation(openMail(settled(logInAsMember())), "Dana Levi");
        waitUntil(() -> shown(list(chat), R.id.message_text).size() == 1);
        // An empty text must leave the send button enabled, add no server row and change nothing
        // in the list.
        send(chat, "");
        assertTrue(chat.findViewById(R.id.send_message).isEnabled());
        assertEquals(1, server.table("messages").rows().size());
        assertEquals(Arrays.asList(SEEDED), shown(list(chat), R.id.message_text));

        // a member with no admin to write to, an admin to whom nobody wrote
        server.table("users").get("1").put("admin", "0");
        // With user "1" no longer flagged as admin, the member's mail screen shows this toast in
        // place of a contact list.
        openMail(logInAgain("100000003", "member1234"));
        assertEquals("There is no admin to write to", awaitToast());
        // Restores the flag so the next login is treated as an admin again, then removes the only
        // message so that admin has an empty inbox.
        server.table("users").get("1").put("admin", "1");
        server.table("messages").remove("1");
        openMail(logInAgain("100000001", "admin1234"));
        assertEquals("Nobody has written to you yet", awaitToast());
    }

    @Test
    public void adminSendsOneMessageToChosenMembersAndEachSeesIt() throws Exception {
        // Row 0 of the admin list opens user management, matching the order SettingsTest checks.
        ManageUsers users = openRow(openSettings(settled(logInAsAdmin())), R.id.adminListView, 0, ManageUsers.class);
        RecyclerView list = (RecyclerView) users.findViewById(R.id.userListView);
        awaitRows(list, R.id.userName, "Dana Levi", "Yossi Cohen", "Noa Mizrahi", "Eli Peretz");
        // a tap on a member's picture chooses the member, and the menu offers to write to the chosen
        row(list, 2).findViewById(R.id.imageICON).performClick();
        row(list, 3).findViewById(R.id.imageICON).performClick();
        assertTrue(menuItem(users, R.id.action_mail).isVisible());
        shadowOf(users).clickMenuItem(R.id.action_mail);
        MessageActivity compose = open(users, MessageActivity.class);
        // The compose screen shows how many members were chosen.
        assertEquals("2", text(compose, R.id.input_user_count));
        type(compose, R.id.input_message_text, "The gym is closed on Friday");
        // with no way of sending chosen the server refuses it
        shadowOf(compose).clickMenuItem(R.id.action_mail);
        assertEquals(compose.getString(R.string.save_failed), awaitToast());
        // A refused send shows save_failed and keeps the screen open, so the user can retry.
        assertFalse(compose.isFinishing());

        // Ticks both delivery ways: an in-app message and an email.
        compose.findViewById(R.id.input_message_status).performClick();
        compose.findViewById(R.id.input_email_status).performClick();
        // Makes the server fail the named operation, so this attempt is refused too even with both
        // ways ticked.
        server.failOperations("api/message/send");
        shadowOf(compose).clickMenuItem(R.id.action_mail);
        assertEquals(compose.getString(R.string.save_failed), awaitToast());
        assertFalse(compose.isFinishing());
        // With no names given, failing operations are cleared and the next send goes through.
        server.failOperations();
        shadowOf(compose).clickMenuItem(R.id.action_mail);
        waitUntil(compose::isFinishing);
        // On success the screen finishes with "success" under the key given by the action_save
        // string.
        assertEquals("success", shadowOf(compose).getResultIntent().getStringExtra(compose.getString(R.string.action_save)));
        // Three rows: the seeded message plus one for each of the two chosen members.
        assertEquals(3, server.table("messages").rows().size());
        // One email per chosen member; the test expects the second to go to Eli, the member chosen
        // second.
        assertEquals(2, server.outbox().size());
        assertEquals("eli@trx.example", server.outbox().get(1).to);
        assertTrue(server.outbox().get(1).text.contains("The gym is closed on Friday"));

        // Logs in as each chosen member in turn; each one's only contact is the admin, Dana Levi.
        for (String[] member : new String[][]{{"100000003", "member1234"}, {"100000004", "member5678"}}) {
            MessageListActivity chat = openConversation(openMail(logInAgain(member[0], member[1])), "Dana Levi");
            waitUntil(() -> shown(list(chat), R.id.message_text).contains("The gym is closed on Friday"));
            List<String> texts = shown(list(chat), R.id.message_text);
            // The broadcast must be the last message in each member's conversation, after any
            // earlier ones.
            assertEquals("The gym is closed on Friday", texts.get(texts.size() - 1));
        }
    }
}
