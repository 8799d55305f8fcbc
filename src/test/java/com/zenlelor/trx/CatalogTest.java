/*
 * Drives the admin's catalog screens against the server, which is reset to its seed data before
 * each test: groups and their members, classes, coaches and places. Each screen is opened from the
 * settings' management list through manage(...), which logs the admin in once per test and reuses
 * that settings screen for later calls. Each test acts as the user does, through menu clicks,
 * typing and row taps. It then waits with awaitRows or awaitToast for the server's replies and
 * checks both what the lists show and the rows in the server's tables. save(...) hands a details
 * screen's result back to its list screen, which then reloads, and saveFailing makes one named
 * server operation fail and then restores normal replies.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zenlelor.trx.lists.CoachList;
import com.zenlelor.trx.lists.PlaceList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends AppTest {

    /** The event screen's new event, opened from the settings as the admin does. */
    private EventListDetails newEvent() throws Exception {
        // Position 1 of the admin list must open ManageEvents, since open(...) fails on any other
        // started class.
        ManageEvents events = manage(1, ManageEvents.class);
        // The event form fills its coach and place spinners from these static lists, which
        // startServer clears before each test, so the form is opened only once both have been
        // loaded again.
        waitUntil(() -> BaseActivity.coachListStaticArray != null && BaseActivity.placeListStaticArray != null);
        shadowOf(events).clickMenuItem(R.id.action_add);
        return open(events, EventListDetails.class);
    }

    @Test
    public void groupsAreListedAddedAndEdited() throws Exception {
        // The seed data holds one group, so the list first shows a single row.
        ManageGroup groups = manage(2, ManageGroup.class);
        RecyclerView list = (RecyclerView) groups.findViewById(R.id.groupListView);
        awaitRows(list, R.id.groupName, "Morning group");

        shadowOf(groups).clickMenuItem(R.id.action_add);
        GroupListDetails add = open(groups, GroupListDetails.class);
        // On the add form the members item is hidden, while openMembers checks that it is visible
        // for an existing group.
        assertFalse(menuItem(add, R.id.action_members).isVisible());
        // Saving with an empty name is refused with a toast and an error on the name field, and
        // the server's groups table still holds only its one seed row.
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.save_failed), awaitToast());
        assertEquals(add.getString(R.string.enter_valid_group_name),
                ((TextView) add.findViewById(R.id.input_group_name)).getError().toString());
        assertEquals(1, server.table("groups").rows().size());

        type(add, R.id.input_group_name, "Evening group");
        type(add, R.id.input_group_details, "After work");
        save(add, groups);
        // The new group is listed after the seed group, in the order of the server's rows.
        awaitRows(list, R.id.groupName, "Morning group", "Evening group");

        // Row 1 is the group just added, and its details field is filled from what the server
        // stored.
        tapRow(list, 1);
        GroupListDetails edit = open(groups, GroupListDetails.class);
        assertEquals("After work", text(edit, R.id.input_group_details));
        type(edit, R.id.input_group_name, "Late group");
        ((Switch) edit.findViewById(R.id.input_group_status)).setChecked(true);
        save(edit, groups);
        awaitRows(list, R.id.groupName, "Morning group", "Late group");
        // The added group got id 2, after the one seed group, and the checked switch is stored as
        // "1".
        Map<String, String> group = server.table("groups").get("2");
        assertEquals("Late group", group.get("groupName"));
        assertEquals("After work", group.get("groupDetails"));
        assertEquals("1", group.get("groupStatus"));
    }

    private GroupMembers openMembers(int position) throws Exception {
        ManageGroup groups = manage(2, ManageGroup.class);
        RecyclerView list = (RecyclerView) groups.findViewById(R.id.groupListView);
        // tapRow asserts that the row exists, so the list must first show more rows than the
        // position.
        waitUntil(() -> shown(list, R.id.groupName).size() > position);
        tapRow(list, position);
        GroupListDetails group = open(groups, GroupListDetails.class);
        assertTrue(menuItem(group, R.id.action_members).isVisible());
        shadowOf(group).clickMenuItem(R.id.action_members);
        return open(group, GroupMembers.class);
    }

    @Test
    public void groupMembersAreAddedAndRemoved() throws Exception {
        GroupMembers members = openMembers(0);
        RecyclerView list = (RecyclerView) members.findViewById(R.id.groupUsersListView);
        awaitRows(list, R.id.userName, "Noa Mizrahi", "Eli Peretz");
        // The toolbar count follows the number of members the list shows.
        assertEquals("2", menuCount(members));

        shadowOf(members).clickMenuItem(R.id.action_add);
        GroupUsersList choose = open(members, GroupUsersList.class);
        RecyclerView others = (RecyclerView) choose.findViewById(R.id.userListView);
        // The chooser offers only users outside the group: two here, and all four for the empty
        // group in a later test.
        awaitRows(others, R.id.userName, "Dana Levi", "Yossi Cohen");
        row(others, 0).findViewById(R.id.imageICON).performClick();
        row(others, 1).findViewById(R.id.imageICON).performClick();
        // Each icon tap selects a user, and the wait covers the menu being rebuilt with the new
        // count and a visible save item.
        waitUntil(() -> "2".equals(menuCount(choose)) && menuItem(choose, R.id.action_save).isVisible());
        save(choose, members);
        // The picked users are appended after the existing members, and the count rises from 2 to
        // 4.
        awaitRows(list, R.id.userName, "Noa Mizrahi", "Eli Peretz", "Dana Levi", "Yossi Cohen");
        assertEquals("4", menuCount(members));

        row(list, 1).findViewById(R.id.imageRemove).performClick();
        // Removing a member asks for confirmation first, and only the yes answer sends the
        // removal.
        confirm();
        awaitRows(list, R.id.userName, "Noa Mizrahi", "Dana Levi", "Yossi Cohen");
        assertEquals("3", menuCount(members));
        // The server no longer has a groupUsers row for unique_id 4, and group 1 keeps three rows.
        assertTrue(server.table("groupUsers").where("unique_id", "4").isEmpty());
        assertEquals(3, server.table("groupUsers").where("groupID", "1").size());
    }

    @Test
    public void removingAMemberWhoLeftMeanwhileSaysSoAndKeepsTheList() throws Exception {
        GroupMembers members = openMembers(0);
        RecyclerView list = (RecyclerView) members.findViewById(R.id.groupUsersListView);
        awaitRows(list, R.id.userName, "Noa Mizrahi", "Eli Peretz");
        server.table("groupUsers").remove("2"); // another admin removed Eli
        // The reset ensures that awaitToast sees only the toast from the removal's reply.
        ShadowToast.reset();
        row(list, 1).findViewById(R.id.imageRemove).performClick();
        confirm();
        // The server's refusal is shown, and the list keeps both rows and the count 2 instead of
        // dropping the row locally.
        assertEquals("This user is not in the group", awaitToast());
        awaitRows(list, R.id.userName, "Noa Mizrahi", "Eli Peretz");
        assertEquals("2", menuCount(members));
    }

    @Test
    public void anEmptyGroupSaysSoAndTakesItsFirstMember() throws Exception {
        Map<String, String> group = new java.util.LinkedHashMap<>();
        group.put("groupName", "Empty group");
        group.put("groupDetails", "");
        group.put("groupStatus", "1");
        // The inserted group becomes row 1 of the group list, after the seed group, with no rows
        // in groupUsers.
        server.table("groups").insert(group);
        GroupMembers members = openMembers(1);
        // The empty reply is shown as a custom toast, which showedCustomToast matches by its text
        // in the view with the message id.
        waitUntil(() -> ShadowToast.showedCustomToast("This group has no members yet", R.id.message));
        assertEquals("0", menuCount(members));

        shadowOf(members).clickMenuItem(R.id.action_add);
        GroupUsersList choose = open(members, GroupUsersList.class);
        RecyclerView others = (RecyclerView) choose.findViewById(R.id.userListView);
        // With no members, every user is offered, so row 2 is one of the seed group's members, who
        // can belong to this group as well.
        awaitRows(others, R.id.userName, "Dana Levi", "Yossi Cohen", "Noa Mizrahi", "Eli Peretz");
        row(others, 2).findViewById(R.id.imageICON).performClick();
        save(choose, members);
        RecyclerView list = (RecyclerView) members.findViewById(R.id.groupUsersListView);
        awaitRows(list, R.id.userName, "Noa Mizrahi");
        assertEquals("1", menuCount(members));
    }

    @Test
    public void aClassIsAddedWithAGalleryImageAndEdited() throws Exception {
        ManageClasses classes = manage(3, ManageClasses.class);
        RecyclerView list = (RecyclerView) classes.findViewById(R.id.classListView);
        // The seed data holds three classes.
        awaitRows(list, R.id.className, "TRX", "Yoga", "Spinning");

        shadowOf(classes).clickMenuItem(R.id.action_add);
        AdminClassListDetails add = open(classes, AdminClassListDetails.class);
        type(add, R.id.input_class_name, "Pilates");
        type(add, R.id.input_class_details, "Core strength");
        shadowOf(add).clickMenuItem(R.id.action_save);
        // Without a picture the save is refused with a toast, and the screen stays open.
        assertEquals(add.getString(R.string.select_picture), awaitToast());
        assertFalse(add.isFinishing());

        add.findViewById(R.id.classIMG).performClick();
        ImagesListActivity gallery = open(add, ImagesListActivity.class);
        RecyclerView images = (RecyclerView) gallery.findViewById(R.id.imageListView);
        // The gallery's adapter is set only after its images have arrived, so the test waits for
        // it before counting the four images.
        waitUntil(() -> images.getAdapter() != null);
        assertEquals(4, images.getAdapter().getItemCount());
        tapRow(images, 0);
        // Tapping an image finishes the gallery at once, and returnResult delivers the choice,
        // which the details screen keeps as the image view's tag.
        assertTrue(gallery.isFinishing());
        returnResult(gallery, add);
        assertEquals("pilates.jpg", add.findViewById(R.id.classIMG).getTag());
        save(add, classes);
        awaitRows(list, R.id.className, "TRX", "Yoga", "Spinning", "Pilates");
        // the row shows the server's 96-pixel image, in place of the 48-pixel default icon
        ImageView image = (ImageView) row(list, 3).findViewById(R.id.classIMG);
        // The wait allows for the server's image arriving after the row is first drawn.
        waitUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 96);

        tapRow(list, 3);
        AdminClassListDetails edit = open(classes, AdminClassListDetails.class);
        assertEquals("Core strength", text(edit, R.id.input_class_details));
        type(edit, R.id.input_class_name, "Mat pilates");
        save(edit, classes);
        awaitRows(list, R.id.className, "TRX", "Yoga", "Spinning", "Mat pilates");
        // The new class is the server's row 4, and renaming it kept its image and details.
        Map<String, String> added = server.table("classes").get("4");
        assertEquals("pilates.jpg", added.get("classIMG"));
        assertEquals("Core strength", added.get("classDetails"));
    }

    /** Saves with the server failing, which the screen reports and stays open after. */
    private String saveFailing(Activity details, String operation) throws Exception {
        // Only the named operation fails, and failOperations() with no names at the end clears it
        // so that later saves succeed.
        server.failOperations(operation);
        ShadowToast.reset();
        shadowOf(details).clickMenuItem(R.id.action_save);
        String message = awaitToast();
        assertFalse(details.isFinishing());
        // The latest dialog, shown while saving, must be closed once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.failOperations();
        return message;
    }

    @Test
    public void aServerErrorOnSavingACoachAClassOrAPlanIsReportedAndTheScreenStays() throws Exception {
        ManageCoach coaches = manage(5, ManageCoach.class);
        awaitRows((RecyclerView) coaches.findViewById(R.id.coachListView), R.id.coachName, "Yossi Cohen", "Maya Katz");
        shadowOf(coaches).clickMenuItem(R.id.action_add);
        CoachListDetails coach = open(coaches, CoachListDetails.class);
        type(coach, R.id.input_coach_name, "Avi Gold");
        assertEquals(coach.getString(R.string.save_failed), saveFailing(coach, "insert_coach"));
        // The retry on the same form succeeds, and the coach gets id 3, so the failed insert left
        // no row in the coaches table.
        save(coach, coaches);
        assertEquals("Avi Gold", server.table("coaches").get("3").get("coachName"));

        // manage reuses the admin's settings screen, so no second login happens.
        ManageClasses classes = manage(3, ManageClasses.class);
        RecyclerView classList = (RecyclerView) classes.findViewById(R.id.classListView);
        awaitRows(classList, R.id.className, "TRX", "Yoga", "Spinning");
        tapRow(classList, 0);
        AdminClassListDetails trx = open(classes, AdminClassListDetails.class);
        // A failed update of an existing class is reported the same way as a failed insert.
        assertEquals(trx.getString(R.string.save_failed), saveFailing(trx, "update_class"));

        ManageMembership plans = manage(4, ManageMembership.class);
        RecyclerView planList = (RecyclerView) plans.findViewById(R.id.memberShipListView);
        awaitRows(planList, R.id.subName, "Monthly", "Yearly");
        tapRow(planList, 0);
        MembershipListDetails monthly = open(plans, MembershipListDetails.class);
        assertEquals(monthly.getString(R.string.save_failed), saveFailing(monthly, "update_membership"));
    }

    @Test
    public void coachesAreAddedEditedAndOfferedForEvents() throws Exception {
        ManageCoach coaches = manage(5, ManageCoach.class);
        RecyclerView list = (RecyclerView) coaches.findViewById(R.id.coachListView);
        awaitRows(list, R.id.coachName, "Yossi Cohen", "Maya Katz");

        shadowOf(coaches).clickMenuItem(R.id.action_add);
        CoachListDetails add = open(coaches, CoachListDetails.class);
        type(add, R.id.input_coach_name, "Avi Gold");
        ((Switch) add.findViewById(R.id.input_coach_status)).setChecked(true);
        save(add, coaches);
        // The new coach is listed after the two seed coaches.
        awaitRows(list, R.id.coachName, "Yossi Cohen", "Maya Katz", "Avi Gold");

        tapRow(list, 2);
        CoachListDetails edit = open(coaches, CoachListDetails.class);
        assertEquals("Avi Gold", text(edit, R.id.input_coach_name));
        type(edit, R.id.input_coach_name, "Avi Goldman");
        type(edit, R.id.input_coach_details, "Boxing");
        save(edit, coaches);
        awaitRows(list, R.id.coachName, "Yossi Cohen", "Maya Katz", "Avi Goldman");
        // The edit changed the server's row 3 instead of adding a new one.
        assertEquals("Boxing", server.table("coaches").get("3").get("coachDetails"));

        Spinner spinner = (Spinner) newEvent().findViewById(R.id.input_event_coach);
        @SuppressWarnings("unchecked")
        ArrayAdapter<CoachList> offered = (ArrayAdapter<CoachList>) spinner.getAdapter();
        // The spinner's last entry is the renamed coach with the server's id 3, so the static
        // coach list was loaded again from the server.
        assertEquals("Avi Goldman", offered.getItem(offered.getCount() - 1).getCoachName());
        assertEquals("3", offered.getItem(offered.getCount() - 1).getCoachID());
    }

    @Test
    public void placesAreAddedEditedAndOfferedForEvents() throws Exception {
        ManagePlaces places = manage(6, ManagePlaces.class);
        RecyclerView list = (RecyclerView) places.findViewById(R.id.placesListView);
        awaitRows(list, R.id.placeName, "Main hall", "Studio B");

        shadowOf(places).clickMenuItem(R.id.action_add);
        PlacesListDetails add = open(places, PlacesListDetails.class);
        type(add, R.id.input_place_name, "Park");
        save(add, places);
        awaitRows(list, R.id.placeName, "Main hall", "Studio B", "Park");

        tapRow(list, 2);
        PlacesListDetails edit = open(places, PlacesListDetails.class);
        type(edit, R.id.input_place_name, "City park");
        type(edit, R.id.input_place_latitude, "32.1");
        type(edit, R.id.input_place_longitude, "34.8");
        save(edit, places);
        awaitRows(list, R.id.placeName, "Main hall", "Studio B", "City park");
        // The coordinates are stored in the place's row exactly as they were typed.
        assertEquals("32.1", server.table("places").get("3").get("placeLatitude"));
        assertEquals("34.8", server.table("places").get("3").get("placeLongitude"));

        tapRow(list, 2);
        PlacesListDetails again = open(places, PlacesListDetails.class);
        // Opening the place again fills the form from the stored coordinates.
        assertEquals("32.1", text(again, R.id.input_place_latitude));
        assertEquals("34.8", text(again, R.id.input_place_longitude));

        Spinner spinner = (Spinner) newEvent().findViewById(R.id.input_event_place);
        @SuppressWarnings("unchecked")
        ArrayAdapter<PlaceList> offered = (ArrayAdapter<PlaceList>) spinner.getAdapter();
        // All three places are offered, with the renamed one last.
        assertEquals(3, offered.getCount());
        assertEquals("City park", offered.getItem(2).getPlaceName());
    }
}
