/*
 * Admin screen listing the members of a group passed in as a serialized extra. A load sends
 * group_users_list_operation through Retrofit, the callback stores the raw rows with the result
 * and message, and validateCall either rebuilds the adapter from those rows or installs an empty
 * one and shows the message. resetData then updates the count menu item, clears the list reply and
 * ends the refresh. Tapping a row's remove icon asks for confirmation, sends group_remove_user and
 * reloads on success. Other row taps and the add action open child screens with request code 1,
 * and a RESULT_OK from either triggers a reload.
 */
package com.zenlelor.trx;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.GroupUsersListAdapter;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.GroupList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GroupMembers extends BaseActivity implements GroupUsersListAdapter.ListItemClickListener {

    private Bundle bundleData;
    /**
     * Assigned in onCreateOptionsMenu; updateCount writes its title after every load, so the menu
     * must exist by the time a load finishes.
     */
    private MenuItem countMenu;
    private GroupList groupList;
    private String _groupID;
    /**
     * Unique id of the member picked for removal, kept from the tap until the confirmed delete
     * request is built.
     */
    private String userUniqueID;
    /**
     * Reply from the list request, read by validateCall and reset to empty strings in resetData.
     */
    private String userListStatus, userListMessage;

    private RecyclerView userRecyclerView;
    private GroupUsersListAdapter userAdapter;

    /**
     * Raw rows from the server; each row holds at least 13 string columns in the order read by
     * onSuccess.
     */
    private String[][] userList;

    private ArrayList<User> userListArray = null;
    /**
     * Reply from the remove request, kept apart from the list reply so a removal cannot change the
     * list status.
     */
    private String submitStatus, submitMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isAdmin()) {finish();}

        setContentView(R.layout.manage_group_users);
        ButterKnife.inject(this);

        prepareToolbar(R.string.toolbarUsers);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        prepareRefreshLayout();
        // Must come before groupUsersList, which starts the first load and sends groupList in that
        // request; the recycler view must also exist before the callbacks set its adapter.
        prepareInputs();
        groupUsersList();
    }

    private void prepareInputs() {
        bundleData = getIntent().getExtras();
        if (bundleData != null) {
            groupList = (GroupList) bundleData.getSerializable("group");
            _groupID = groupList.getGroupID();
        }
    }

    private void groupUsersList() {
        userRecyclerView = (RecyclerView) findViewById(R.id.groupUsersListView);
        userRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        userRecyclerView.setLayoutManager(layoutManager);

        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Every reload fetches the full list again, whether it comes from the first load, a
        // successful removal or a child screen returning RESULT_OK.
        populateUsersList();
    }

    /**
     * Installs an adapter over a new empty list, so a failed load shows no rows instead of the
     * previous ones.
     */
    private void resetListAdapter() {
        userListArray = new ArrayList<>();
        userAdapter = new GroupUsersListAdapter(userListArray, this);
        userAdapter.notifyDataSetChanged();
        userRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Runs after both outcomes. It refreshes the count title, re-notifies whichever adapter is
     * attached, empties the list reply so the next load starts clean, and ends the refresh through
     * onRefreshDone.
     */
    private void resetData() {
        updateCount();
        GroupUsersListAdapter adapter = (GroupUsersListAdapter) userRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            userRecyclerView.setAdapter(adapter);
        }
        userRecyclerView.refreshDrawableState();
        userRecyclerView.setNestedScrollingEnabled(false);

        setUserListStatus("");
        setUserListMessage("");

        onRefreshDone();
    }

    /**
     * The old adapter is detached first, then one User is built per row. With a null or empty
     * userList no adapter is attached at all, so updateCount shows 0.
     */
    private void onSuccess() {
        userListArray = new ArrayList<>();
        userAdapter = null;
        userRecyclerView.setAdapter(userAdapter);

        if (userList != null && userList.length > 0) {
            for (String[] userItem : userList) {
                // Columns are read by fixed position 0 to 12, so a row with fewer than 13 entries
                // throws ArrayIndexOutOfBoundsException inside the callback.
                User userList = new User();
                userList.setUnique_id(userItem[0]);
                userList.setId(userItem[1]);
                userList.setName(userItem[2]);
                userList.setEmail(userItem[3]);
                userList.setPhone(userItem[4]);
                userList.setWeight(userItem[5]);
                userList.setHeight(userItem[6]);
                userList.setAge(userItem[7]);
                userList.setSex(userItem[8]);
                userList.setStatus(userItem[9]);
                userList.setSubID(userItem[10]);
                userList.setSubName(userItem[11]);
                userList.setFreeze(userItem[12]);

                userListArray.add(userList);
            }
            userAdapter = new GroupUsersListAdapter(userListArray, this);
        }
        userRecyclerView.setAdapter(userAdapter);
    }

    @Override
    public void onResultFailed() {
        resetListAdapter();
        // The message comes from the server reply or from the throwable in onFailure, and may be
        // empty.
        setErrMsg(getUserListMessage());

        super.onResultFailed();
    }

    private void populateUsersList() {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();

        // Sends the whole group object exactly as it arrived in the extra.
        request.setGroupList(groupList);
        request.setOperation("group_users_list_operation");

        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    // On a null body the fields keep what resetData left, an empty status and
                    // message, so validateCall takes the failure path.
                    setUserList(resp.getUserList());
                    setUserListStatus(resp.getResult());
                    setUserListMessage(resp.getMessage());
                }

                validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Only the message is set. The status is still empty from the last resetData (null
                // before any load), so the failure shows the throwable's text.
                setUserListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();

                validateCall();
            }
        });
    }

    private void validateCall() {
        if ("success".equals(getUserListStatus()))
            onSuccess();
        else
            onResultFailed();
        // Runs after either branch, so the count and the refresh state are always settled.
        resetData();
    }

    @Override
    protected void prepareToolbar(int title) {
        super.prepareToolbar(title);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin, menu);

        // The shared admin menu is reused here, with add and count shown and history and search
        // hidden.
        MenuItem addAction = menu.findItem(R.id.action_add);
        addAction.setVisible(true);

        MenuItem historyAction = menu.findItem(R.id.action_history);
        historyAction.setVisible(false);

        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);

        countMenu = menu.findItem(R.id.action_count);
        countMenu.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;

        switch (id) {
            case R.id.action_add:
                Intent groupUsersList = new Intent(this, GroupUsersList.class);
                groupUsersList.putExtra("group", groupList);
                // Request code 1 is matched in onActivityResult to reload the list.
                startActivityForResult(groupUsersList, 1);
                break;
            case R.id.closeMenu:
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    public String getUserListStatus() {
        return userListStatus;
    }

    public void setUserListStatus(String userListStatus) {
        this.userListStatus = userListStatus;
    }

    public String getUserListMessage() {
        return userListMessage;
    }

    public void setUserListMessage(String userListMessage) {
        this.userListMessage = userListMessage;
    }

    public void setUserList(String[][] userList) {
        this.userList = userList;
    }

    @Override
    public void onListItemClick(int clickedItemIndex, int id) {
        // A null from getItem is ignored.
        User userList = userAdapter.getItem(clickedItemIndex);

        if (userList != null) {
            // id identifies the view tapped inside the row. The remove icon starts a removal, and
            // any other view opens that member's details together with this group.
            if(id == R.id.imageRemove) {
                // Stored in a field because the delete request is built later, from the dialog's
                // callback.
                userUniqueID = userList.getUnique_id();
                removeEnrolledUser();
            } else {
                Intent appInfo = new Intent(this, UsersListDetails.class);
                appInfo.putExtra("users", userList);
                appInfo.putExtra("group", groupList);
                startActivityForResult(appInfo, 1);
            }
        }
    }

    protected void removeEnrolledUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(getString(R.string.confirm_remove_group_user));
        alertDialogBuilder.setPositiveButton(getString(R.string.confirm_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeUserDetails();
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.confirm_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void removeUserDetails() {
        // Dismissed in validateDeletionCall whichever way the call ends.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        deleteEnrolledUser();
    }

    private void deleteEnrolledUser() {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ServerRequest request = new ServerRequest();
        // Only the unique id is set on the user sent alongside the group.
        User userList = new User();
        userList.setUnique_id(userUniqueID);

        request.setOperation("group_remove_user");
        request.setGroupList(groupList);
        request.setUser(userList);

        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();

                if (resp != null) {
                    setSubmitStatus(resp.getResult());
                    setSubmitMessage(resp.getMessage());
                    Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                }

                validateDeletionCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // The status is still empty from the last validateDeletionCall (null before any),
                // so the failure is reported with the throwable's text.
                setSubmitMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();

                validateDeletionCall();
            }
        });

    }

    private void validateDeletionCall() {
        if ("success".equals(getSubmitStatus())) {
            // On success the full list is fetched again instead of dropping the row locally.
            onRefresh();
        } else {
            // the list stays as it is; only the reason is shown
            showFailure(getSubmitMessage());
        }

        progressDialog.dismiss();
        // Both reply fields are cleared so the next removal starts with no leftover status or
        // message.
        setSubmitStatus("");
        setSubmitMessage("");
    }

    public String getSubmitStatus() {
        return submitStatus;
    }

    public void setSubmitStatus(String submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getSubmitMessage() {
        return submitMessage;
    }

    public void setSubmitMessage(String submitMessage) {
        this.submitMessage = submitMessage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens are started with request code 1, so a RESULT_OK from either reloads
        // the list; any other result leaves it unchanged.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            onRefresh();
        }
    }

    private void updateCount() {
        // Uses getFilterCount of the current adapter, or 0 when onSuccess left no adapter
        // attached.
        countMenu.setTitle(String.valueOf(userAdapter != null ? userAdapter.getFilterCount() : 0));
    }
}
