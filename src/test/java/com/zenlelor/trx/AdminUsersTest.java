/*
 * Exercises the admin's side of the app against the stub server. It covers the user list with
 * search and filter, adding and editing members, membership plans and a member's membership,
 * freezes and renewals, and the web portal with its role checks. Each test reaches its screens
 * through AppTest helpers and then checks both the visible rows and the server's tables and
 * outbox, so a change has to hold at both ends. Screens with a plan spinner are used only after
 * BaseActivity.membershipListStaticArray is set, a static field shared across screens. Two
 * Robolectric gaps are bridged here: a WebView shadow keeps posted data, and filter dialogs are
 * dismissed by hand.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.zenlelor.trx.lists.MembershipList;
import com.zenlelor.trx.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminUsersTest extends AppTest {

    /** The WebView of Robolectric, keeping what was posted, which it otherwise drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the page posts, so a null here means no post happened.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Records the URL and body instead of loading anything, so the test can read exactly what
         * was posted.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /** Taps the filter and the item of its dialog, which then closes. */
    private static void choose(UsersPreferences filter, int item) {
        // Position 0 of the preference list is the filter entry itself, and clicking it opens the
        // choice dialog.
        ListView list = filter.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        // The item index is passed as both position and id.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        dialog.dismiss(); // as the dialog does through a post to its window, which Robolectric never runs
        // Lets pending work from the choice run, so the caller's row checks see the filtered list.
        idle();
    }

    private static void save(Activity activity) {
        // Taps the screen's save menu item. Callers then wait for the screen to finish or for a
        // toast.
        shadowOf(activity).clickMenuItem(R.id.action_save);
    }

    /**
     * Finds the server's users row by ID number. In contrast, table(...).get(...) in this file
     * takes the unique_id, as "3" does below.
     */
    private Map<String, String> user(String id) {
        return server.table("users").first("id", id);
    }

    /**
     * The seeded members in list order. Row indexes 2 and 3 used below mean the third and fourth
     * entries.
     */
    private static final String[] SEEDED = {"Dana Levi", "Yossi Cohen", "Noa Mizrahi", "Eli Peretz"};

    /** The admin's user list, once it has come in. */
    private ManageUsers users() throws Exception {
        // The awaited rows make sure the list has loaded before any test searches or taps it.
        ManageUsers users = manage(0, ManageUsers.class);
        awaitRows((RecyclerView) users.findViewById(R.id.userListView), R.id.userName, SEEDED);
        return users;
    }

    /** Opens a member of the user list, once the membership plans have come in. */
    private UsersListDetails openUser(ManageUsers users, int row) throws Exception {
        tapRow((RecyclerView) users.findViewById(R.id.userListView), row);
        UsersListDetails details = open(users, UsersListDetails.class);
        // The details screen fills its plan spinner from the static plan array, so the wait is on
        // that array rather than on the screen.
        waitUntil(() -> BaseActivity.membershipListStaticArray != null);
        return details;
    }

    private UserMembershipDetails openMembership(UsersListDetails details) throws Exception {
        shadowOf(details).clickMenuItem(R.id.action_membership);
        UserMembershipDetails membership = open(details, UserMembershipDetails.class);
        // The register date is filled only once the member's membership has arrived, so an empty
        // field means it has not loaded yet.
        waitUntil(() -> !text(membership, R.id.input_register_date).isEmpty());
        return membership;
    }

    private static String plan(Activity activity) {
        // Spinner items are MembershipList objects, not strings. The cast fails if the adapter's
        // item type ever changes.
        return ((MembershipList) ((Spinner) activity.findViewById(R.id.input_membership)).getSelectedItem()).getSubName();
    }

    @Test
    public void usersAreListedFilteredAndSearched() throws Exception {
        ManageUsers users = users();
        RecyclerView list = (RecyclerView) users.findViewById(R.id.userListView);

        SearchView search = (SearchView) menuItem(users, R.id.action_search).getActionView();
        // Search matches part of a phone number, a full ID number, and a surname regardless of
        // case. The empty query then restores all four rows.
        search.setQuery("0503", false);
        awaitRows(list, R.id.userName, "Noa Mizrahi");
        search.setQuery("100000002", false);
        awaitRows(list, R.id.userName, "Yossi Cohen");
        search.setQuery("PERETZ", false);
        awaitRows(list, R.id.userName, "Eli Peretz");
        search.setQuery("", false);
        awaitRows(list, R.id.userName, SEEDED);

        shadowOf(users).clickMenuItem(R.id.action_filter);
        UsersPreferences filter = open(users, UsersPreferences.class);
        ListPreference show = (ListPreference) filter.findPreference(users.getString(R.string.pref_users_key));
        // The filter starts at showing all users.
        assertEquals(users.getString(R.string.pref_show_all_users_key), show.getValue());
        // Item 2 leaves only the fourth seeded member, the one inactive member. Item 1 leaves the
        // other three.
        choose(filter, 2); // inactive users
        awaitRows(list, R.id.userName, "Eli Peretz");
        choose(filter, 1); // active users
        awaitRows(list, R.id.userName, "Dana Levi", "Yossi Cohen", "Noa Mizrahi");
    }

    @Test
    public void adminAddsAndEditsAMember() throws Exception {
        ManageUsers users = users();
        RecyclerView list = (RecyclerView) users.findViewById(R.id.userListView);

        UsersListDetails edit = openUser(users, 2);
        assertEquals("Noa Mizrahi", text(edit, R.id.input_user_name));
        assertTrue(edit.findViewById(R.id.input_user_freeze).isEnabled());
        // Rename, freeze, coach and password reset all go to the server in a single save.
        type(edit, R.id.input_user_name, "Noa Mizrahi-Levi");
        edit.findViewById(R.id.input_user_freeze).performClick();
        edit.findViewById(R.id.input_user_coach).performClick();
        edit.findViewById(R.id.input_user_reset).performClick();
        save(edit);
        confirm(); // the freeze
        waitUntil(edit::isFinishing);
        returnResult(edit, users);
        awaitRows(list, R.id.userName, "Dana Levi", "Yossi Cohen", "Noa Mizrahi-Levi", "Eli Peretz");
        assertEquals(0.5f, list.getChildAt(2).findViewById(R.id.cardViewId).getAlpha(), 0.01f); // inactive
        // Freezing also set status to 0. The birthdate stays in the server's year-month-day form
        // even though the screen shows day-month-year.
        Map<String, String> noa = user("100000003");
        assertEquals("1", noa.get("freeze"));
        assertEquals("0", noa.get("status"));
        assertEquals("1", noa.get("coach"));
        assertEquals("1995-02-20", noa.get("birthdate"));
        assertEquals("noa@trx.example", server.outbox().get(0).to);
        // The reset replaced the seeded password, and the new one appears in the mail sent to the
        // member.
        assertFalse("member1234".equals(noa.get("password")));
        assertTrue(server.outbox().get(0).text.contains(noa.get("password")));

        shadowOf(users).clickMenuItem(R.id.action_add);
        UsersListDetails add = open(users, UsersListDetails.class);
        waitUntil(() -> BaseActivity.membershipListStaticArray != null);
        type(add, R.id.input_user_id, "200000007");
        type(add, R.id.input_user_name, "Gil Amar");
        type(add, R.id.input_user_email, "gil@trx.example");
        type(add, R.id.input_user_phone, "0507777777");
        type(add, R.id.input_user_weight, "70");
        add.findViewById(R.id.input_user_age).performClick();
        // The zero-based month 6 is stored as 07. The age column below holds the birth year, not a
        // count of years.
        pickDate(1991, 6, 3);
        ((Spinner) add.findViewById(R.id.input_user_sex)).setSelection(1);
        save(add);
        confirm(); // a new member starts inactive
        waitUntil(add::isFinishing);
        returnResult(add, users);
        // The new member is appended after the seeded rows.
        awaitRows(list, R.id.userName, "Dana Levi", "Yossi Cohen", "Noa Mizrahi-Levi", "Eli Peretz", "Gil Amar");
        Map<String, String> gil = user("200000007");
        assertEquals("1991-07-03", gil.get("birthdate"));
        assertEquals("1991", gil.get("age"));
        assertEquals("1", gil.get("sex"));
        assertEquals("0", gil.get("status"));
        // This is outbox index 1 because the edit above already sent index 0.
        assertEquals("gil@trx.example", server.outbox().get(1).to);
    }

    @Test
    public void anEmptyFieldIsRefusedByTheScreenAndATakenIdByTheServer() throws Exception {
        ManageUsers users = users();
        shadowOf(users).clickMenuItem(R.id.action_add);
        UsersListDetails add = open(users, UsersListDetails.class);
        waitUntil(() -> BaseActivity.membershipListStaticArray != null);
        type(add, R.id.input_user_id, "100000003");
        type(add, R.id.input_user_name, "Someone");
        type(add, R.id.input_user_email, "someone@trx.example");
        add.findViewById(R.id.input_user_age).performClick();
        pickDate(1990, 0, 1);
        save(add);
        // An empty phone is refused on save with an error on the field.
        assertNotNull(((TextView) add.findViewById(R.id.input_user_phone)).getError());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog); // nothing asked

        type(add, R.id.input_user_phone, "0508888888");
        ShadowToast.reset(); // what the screens behind said
        save(add);
        confirm();
        // The taken ID number passes the screen and is refused by the server after the
        // confirmation. The unchanged name, four rows and empty outbox show nothing was written or
        // mailed.
        assertEquals("A user with this ID number already exists", awaitToast());
        assertFalse(add.isFinishing());
        assertEquals("Noa Mizrahi", user("100000003").get("name"));
        assertEquals(4, server.table("users").rows().size());
        assertTrue(server.outbox().isEmpty());
    }

    @Test
    public void aMemberWithoutASexIsListedAndOpensWithTheDefaultPicture() throws Exception {
        // Blanks the sex of the member with unique_id 3 before the list loads, so the list and
        // details must cope with an empty value.
        server.table("users").get("3").put("sex", "");
        UsersListDetails noa = openUser(users(), 2);
        ImageView picture = (ImageView) noa.findViewById(R.id.profile);
        // The picture must end up as the default profile drawable, which checks the empty-sex
        // case.
        waitUntil(() -> picture.getDrawable() != null && imageResource(picture) == R.drawable.profile);
    }

    @Test
    public void aMemberWhoOpensTheUserListsIsSentAwayBeforeTheyAreRequested() throws Exception {
        // Settling and waiting until every request is answered clears earlier traffic, so the hold
        // below catches only requests from the two screens.
        settled(logInAsMember());
        waitUntil(server::answeredAll);
        // Held operations stay unanswered, so answeredAll turns false if either screen asks for a
        // list.
        server.holdOperations("userList", "userListPopup");
        Activity users = Robolectric.buildActivity(ManageUsers.class).create().get();
        Activity popup = Robolectric.buildActivity(UsersList.class).create().get();
        // A fixed pause gives the screens time to start any request before the check.
        Thread.sleep(300);
        assertTrue(users.isFinishing() && popup.isFinishing());
        assertTrue("a user list was requested", server.answeredAll());
        // Releases the hold, so later tests are not affected.
        server.holdOperations();
    }

    @Test
    public void adminSetsAMembershipThatTheMemberSees() throws Exception {
        ManageUsers users = users();
        UsersListDetails details = openUser(users, 2);
        UserMembershipDetails membership = openMembership(details);
        assertEquals("Monthly", plan(membership));
        assertEquals("01-12-2026", text(membership, R.id.input_register_date));
        ((Spinner) membership.findViewById(R.id.input_membership)).setSelection(2);
        membership.findViewById(R.id.input_register_date).performClick();
        pickDate(2027, 0, 15);
        // The two-argument save is the inherited helper, not the local one-argument one. It
        // returns to the details screen.
        save(membership, details);
        // The member's single membership row is updated in place rather than added to.
        assertEquals(1, server.table("userMemberships").rows().size());
        assertEquals("2", server.table("userMemberships").get("1").get("subID"));

        UserMembershipDetails again = openMembership(details);
        assertEquals("Yearly", plan(again));
        assertEquals("15-01-2027", text(again, R.id.input_register_date));
        // The period shown, 12, belongs to the plan at spinner index 2.
        assertEquals("12", text(again, R.id.input_sub_period));

        logOut();
        ScrollingActivity main = logInAsMember();
        // Row 0 of the member's settings list is the profile, whose menu opens their own read-only
        // membership.
        SettingsProfile profile = openRow(openSettings(main), R.id.settingsListView, 0, SettingsProfile.class);
        shadowOf(profile).clickMenuItem(R.id.action_membership);
        MembershipDetails mine = open(profile, MembershipDetails.class);
        waitUntil(() -> "Yearly".equals(text(mine, R.id.input_sub_name)));
        assertEquals("15-01-2027", text(mine, R.id.input_register_date));
    }

    @Test
    public void freezingAMemberRecordsTheFreezeOnHerMembership() throws Exception {
        ManageUsers users = users();
        UsersListDetails noa = openUser(users, 2);
        noa.findViewById(R.id.input_user_freeze).performClick();
        save(noa);
        confirm(); // the freeze
        waitUntil(noa::isFinishing);
        returnResult(noa, users);
        waitUntil(() -> loaded(users));

        UsersListDetails frozen = openUser(users, 2);
        UserMembershipDetails membership = openMembership(frozen);
        // Freezing writes today as the freeze start on the membership. While frozen, the start
        // stays editable and the end is disabled.
        assertEquals(day(0, "dd-MM-yyyy"), text(membership, R.id.input_start_freeze));
        assertTrue(membership.findViewById(R.id.input_start_freeze).isEnabled());
        assertFalse(membership.findViewById(R.id.input_end_freeze).isEnabled());

        // ten days on, the admin unfreezes her
        server.table("userMemberships").get("1").put("startFreezeDate", day(-10, "dd-MM-yyyy"));
        // This tap clears the freeze. The start was backdated in the table just above, so the
        // unfreeze spans a known number of days.
        frozen.findViewById(R.id.input_user_freeze).performClick();
        save(frozen);
        waitUntil(frozen::isFinishing);
        assertEquals("0", user("100000003").get("freeze"));

        logOut();
        SettingsProfile profile = openRow(openSettings(logInAsMember()), R.id.settingsListView, 0, SettingsProfile.class);
        shadowOf(profile).clickMenuItem(R.id.action_membership);
        MembershipDetails mine = open(profile, MembershipDetails.class);
        // The freeze length is counted from the backdated start to today's end date, 10 days here.
        waitUntil(() -> "10".equals(text(mine, R.id.input_sub_freeze)));
        assertEquals(day(-10, "dd-MM-yyyy"), text(mine, R.id.input_start_freeze));
        assertEquals(day(0, "dd-MM-yyyy"), text(mine, R.id.input_end_freeze));
    }

    @Test
    public void aFirstMembershipNeedsAPlanAndARenewalStartsANewPeriod() throws Exception {
        ManageUsers users = users();
        UsersListDetails details = openUser(users, 3);
        ShadowToast.reset(); // what the screens behind said
        shadowOf(details).clickMenuItem(R.id.action_membership);
        UserMembershipDetails first = open(details, UserMembershipDetails.class);
        // A member with no membership gets a toast, and renew is hidden because there is nothing
        // to renew.
        assertEquals("This member has no membership", awaitToast());
        assertFalse(menuItem(first, R.id.action_renew).isVisible());
        // Saving with the please-specify entry still selected is refused with the mandatory-plan
        // toast.
        save(first);
        assertEquals(first.getString(R.string.user_membership_mandatory), awaitToast());
        ((Spinner) first.findViewById(R.id.input_membership)).setSelection(1);
        save(first);
        waitUntil(first::isFinishing);
        List<Map<String, String>> eli = server.table("userMemberships").where("unique_id", "4");
        assertEquals("1", eli.get(0).get("subID"));
        // A first membership starts on the day it is saved.
        assertEquals(day(0, "dd-MM-yyyy"), eli.get(0).get("subDate"));

        returnResult(first, details);
        UserMembershipDetails renew = openMembership(details);
        assertEquals("Monthly", plan(renew));
        renew.findViewById(R.id.input_register_date).performClick();
        pickDate(2030, 5, 1);
        // Renewal adds a second row starting at the picked date rather than changing the first.
        shadowOf(renew).clickMenuItem(R.id.action_renew);
        confirm();
        waitUntil(renew::isFinishing);
        eli = server.table("userMemberships").where("unique_id", "4");
        assertEquals(2, eli.size());
        assertEquals("01-06-2030", eli.get(1).get("subDate"));
    }

    @Test
    public void aSaveAfterAFailedRenewalUpdatesTheMembership() throws Exception {
        UserMembershipDetails membership = openMembership(openUser(users(), 2));
        membership.findViewById(R.id.input_register_date).performClick();
        pickDate(2027, 0, 1);
        // With the renewal dropped by the stub, the screen must stay open once its dialog closes.
        server.dropOperations("renew_user_membership");
        shadowOf(membership).clickMenuItem(R.id.action_renew);
        confirm();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(membership.isFinishing());

        server.dropOperations();
        // The next save still updates the one existing row, using the date picked for the failed
        // renewal.
        save(membership);
        waitUntil(membership::isFinishing);
        List<Map<String, String>> noa = server.table("userMemberships").where("unique_id", "3");
        assertEquals(1, noa.size());
        assertEquals("01-01-2027", noa.get(0).get("subDate"));
    }

    @Test
    public void plansAreListedAddedAndEditedAndOfferedForMembers() throws Exception {
        ManageMembership plans = manage(4, ManageMembership.class);
        RecyclerView list = (RecyclerView) plans.findViewById(R.id.memberShipListView);
        // Only the two seeded plans exist at the start.
        awaitRows(list, R.id.subName, "Monthly", "Yearly");

        shadowOf(plans).clickMenuItem(R.id.action_add);
        MembershipListDetails add = open(plans, MembershipListDetails.class);
        type(add, R.id.input_sub_name, "Ten entries");
        type(add, R.id.input_sub_details, "Ten classes");
        type(add, R.id.input_sub_period, "3");
        type(add, R.id.input_sub_bank, "Cash");
        // On a new plan this tap makes it active, status 1. On an existing active plan, the same
        // tap below makes it inactive, status 0.
        add.findViewById(R.id.input_sub_status).performClick();
        save(add, plans);
        awaitRows(list, R.id.subName, "Monthly", "Yearly", "Ten entries");

        tapRow(list, 1);
        MembershipListDetails edit = open(plans, MembershipListDetails.class);
        assertEquals("Credit card", text(edit, R.id.input_sub_bank));
        type(edit, R.id.input_sub_bank, "Bank transfer");
        edit.findViewById(R.id.input_sub_status).performClick();
        save(edit, plans);
        // Three rows show the list reloaded, and the edited plan's card drops below full opacity
        // once it is inactive.
        waitUntil(() -> list.getChildCount() == 3 && list.getChildAt(1).findViewById(R.id.cardViewId).getAlpha() < 1f);
        Map<String, String> yearly = server.table("memberships").get("2");
        assertEquals("Bank transfer", yearly.get("subBank"));
        assertEquals("0", yearly.get("subStatus"));
        Map<String, String> ten = server.table("memberships").get("3");
        assertEquals("1", ten.get("subStatus"));
        assertEquals("Cash", ten.get("subBank"));

        ManageUsers users = users();
        Spinner offered = (Spinner) openUser(users, 2).findViewById(R.id.input_membership);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < offered.getAdapter().getCount(); i++) {
            names.add(((MembershipList) offered.getAdapter().getItem(i)).getSubName());
        }
        // The member's spinner starts with the please-specify entry and then offers every plan,
        // including the one just made inactive.
        assertEquals(Arrays.asList(users.getString(R.string.please_specify), "Monthly", "Yearly", "Ten entries"), names);
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void thePortalGetsTheAdminsIdsAndTheInfoPageOpens() throws Exception {
        ScrollingActivity main = logInAsAdmin();
        shadowOf(main).clickMenuItem(R.id.action_manage);
        AdminActivity portal = open(main, AdminActivity.class);
        // Shadow.extract returns the PostingWebView because the test's Config installs it for
        // WebView.
        PostingWebView web = Shadow.extract(portal.findViewById(R.id.webInfoView));
        assertEquals(Constants.SERVER_URL + "app/controller/login.php", web.postedUrl);
        // The portal posts form-encoded data with the admin's ID number in the email field, the
        // unique_id and lang=he.
        assertEquals("email=100000001&unique_id=1&lang=he", new String(web.postedData, StandardCharsets.UTF_8));

        assertTrue(menuItem(portal, R.id.action_info).isVisible());
        shadowOf(portal).clickMenuItem(R.id.action_info);
        InfoActivity info = open(portal, InfoActivity.class);
        // The info page loads the widgets path under the server URL.
        assertEquals(Constants.SERVER_URL + "app/widgets/", shadowOf((WebView) info.findViewById(R.id.webInfoView)).getLastLoadedUrl());
    }

    @Test
    public void onlyAdminsAndSupervisorsReachThePortalAndOnlyAdminsTheInfo() throws Exception {
        ScrollingActivity member = logInAsMember();
        // Members do not see the portal item. A coach does, and gets the portal without the info
        // item.
        assertFalse(menuItem(member, R.id.action_manage).isVisible());
        logOut();
        ScrollingActivity coach = logInAsCoach();
        assertTrue(menuItem(coach, R.id.action_manage).isVisible());
        shadowOf(coach).clickMenuItem(R.id.action_manage);
        AdminActivity portal = open(coach, AdminActivity.class);
        assertFalse(portal.isFinishing());
        assertFalse(menuItem(portal, R.id.action_info).isVisible());
    }
}
