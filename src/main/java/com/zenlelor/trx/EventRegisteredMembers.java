/*
 * Shows the members registered for one event, which arrives in the launching intent, and lets an
 * admin or supervisor remove a member, mark attendance for selected members, or open screens to
 * add users or groups. Every server exchange follows one path: a Retrofit call posts a
 * ServerRequest naming an operation, the callback copies the reply's result and message into
 * fields, and a validate method branches on the literal "success". The list load stores a string
 * table that onSuccess turns into User rows for the adapter. The remove and attendance calls share
 * submitStatus and submitMessage, and reload the list through onRefresh when they succeed. The
 * toolbar count and the attendance action follow the adapter's selection through
 * invalidateOptionsMenu and updateCount.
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
import com.zenlelor.trx.adapters.EventUsersListAdapter;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventRegisteredMembers extends BaseActivity implements
        EventUsersListAdapter.ListItemClickListener{

    private EventUsersListAdapter userAdapter;
    private  RecyclerView userRecyclerView;
    private EventList eventList;
    private String _eventID;
    private String userListStatus;
    private String userListMessage;
    /**
     * Raw rows of the last list reply; onSuccess reads each row by position and needs at least 15
     * columns.
     */
    private String[][] userList;
    private String submitStatus;
    private String submitMessage;
    /**
     * Set when a row's remove icon is clicked and read later by deleteEnrolledUser, once the user
     * confirms.
     */
    private String userUniqueID;
    private ArrayList<User> userListArray = null;
    private ArrayList<User>selectedUsers = null;
    private Bundle bundleData;
    /**
     * Number of checked rows; onCreateOptionsMenu shows the attendance action only while this is
     * above 0, and onRefresh sets it back to 0.
     */
    private Integer selectedItems = 0;
    /**
     * Active member count shown as the title of the count menu item.
     */
    private Integer totalItems = 0;
    private MenuItem countMenu;
    private MenuItem actionAttendance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Users who are neither admin nor supervisor get the screen closed.
        if(!isAdmin() && !isSuperVisor()){
            finish();
        }

        setContentView(R.layout.manage_event_users);
        ButterKnife.inject(this);
        prepareToolbar(R.string.toolbarUsers);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareRefreshLayout();
        // Must run before userListEvents, because the first load started there sends eventList.
        prepareInputs();
        userListEvents();
    }

    private void prepareInputs() {
        // Without extras, eventList and _eventID stay null.
        bundleData = getIntent().getExtras();
        if (bundleData != null) {
            eventList = (EventList) bundleData.getSerializable("events");
            _eventID = eventList.getEventID();
        }
    }

    private void userListEvents() {
        userRecyclerView = (RecyclerView) findViewById(R.id.eventUsersListView);
        userRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        userRecyclerView.setLayoutManager(layoutManager);
        userRecyclerView.setItemAnimator(null);

        // Starts the first load.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        selectedItems = 0;
        populateUsersList();
    }

    /**
     * Installs a new, empty adapter, so a failed load shows no rows instead of the previous list.
     */
    private void resetListAdapter(){
        userListArray = new ArrayList<>();
        userAdapter = new EventUsersListAdapter(userListArray , this);
        userAdapter.notifyDataSetChanged();
        userRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Re-attaches whichever adapter is current, then clears the list status and message so the
     * next load's reply decides on its own, and ends the refresh indicator.
     */
    private void resetData(){
        EventUsersListAdapter adapter = (EventUsersListAdapter) userRecyclerView.getAdapter();
        if( adapter != null) {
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
     * Builds a fresh User list from the stored table; for example, a row of 15 strings maps column
     * 0 to the unique id, 1 to the id, 2 to the name and so on up to 14, the event attendance.
     * When the table is null or empty the adapter stays null, the list shows no rows, and
     * updateCount reports 0.
     */
    private void onSuccess() {
        userListArray = new ArrayList<>();
        // The old adapter is detached first, so the view never shows the previous rows while the
        // new list is built.
        userAdapter = null;
        userRecyclerView.setAdapter(userAdapter);
        User userList;
        if( this.userList != null &&  this.userList.length > 0  ) {
            for (String[] aUserList : this.userList) {
                userList = new User();
                userList.setUnique_id(aUserList[0]);
                userList.setId(aUserList[1]);
                userList.setName(aUserList[2]);
                userList.setEmail(aUserList[3]);
                userList.setPhone(aUserList[4]);
                userList.setWeight(aUserList[5]);
                userList.setHeight(aUserList[6]);
                userList.setAge(aUserList[7]);
                userList.setSex(aUserList[8]);
                userList.setStatus(aUserList[9]);
                userList.setSubID(aUserList[10]);
                userList.setSubName(aUserList[11]);
                userList.setFreeze(aUserList[12]);
                userList.setEnrollment(aUserList[13]);
                userList.setEventAttendance(aUserList[14]);
                userListArray.add(userList);
            }
            userAdapter = new EventUsersListAdapter(userListArray , this);
        }

        userRecyclerView.setAdapter(userAdapter);
    }

    @Override
    public void onResultFailed() {
        resetListAdapter();
        setErrMsg(getUserListMessage());
        super.onResultFailed();
    }

    /**
     * Builds a Retrofit client with lenient Gson for this call alone and sends operation
     * "userEventList" for the current event; both callback branches end in validateUsersCall.
     */
    private void populateUsersList() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface request = retrofit.create(RequestInterface.class);
        ServerRequest serverRequest = new ServerRequest();
        serverRequest.setEventList(eventList);
        serverRequest.setOperation("userEventList");
        Call<ServerResponse> response = request.operation(serverRequest);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // A missing body leaves the status as resetData cleared it, or null before the
                // first reply, so validateUsersCall takes the failure path.
                if(resp != null) {
                    setUserList(resp.getUserList());
                    setUserListStatus(resp.getResult());
                    setUserListMessage(resp.getMessage());
                }
                EventRegisteredMembers.this.validateUsersCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Kept so onResultFailed can show why the call failed.
                setUserListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                EventRegisteredMembers.this.validateUsersCall();
            }
        });
    }

    /**
     * Order matters: the success or failure branch installs the adapter, updateCount then reads
     * it, and only after that resetData clears the status and message.
     */
    private void validateUsersCall() {
        if ("success".equals(getUserListStatus())) {
            onSuccess();
        } else {
            onResultFailed();
        }
        updateCount();
        resetData();
    }

    @Override
    protected void prepareToolbar(int title){
        super.prepareToolbar(title);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin, menu);
        MenuItem addAction = menu.findItem(R.id.action_add);
        addAction.setVisible(true);
        MenuItem addGroupAction = menu.findItem(R.id.action_add_group);
        addGroupAction.setVisible(true);
        MenuItem historyAction = menu.findItem(R.id.action_history);
        historyAction.setVisible(false);
        MenuItem searchAction = menu.findItem(R.id.action_search);
        searchAction.setVisible(false);

        countMenu = menu.findItem(R.id.action_count);
        countMenu.setVisible(true);

        actionAttendance = menu.findItem(R.id.action_attendance);
        actionAttendance.setVisible(false);

        if( selectedItems > 0 ) {
            actionAttendance.setVisible(true);
        }
        else{
            countMenu.setTitle(totalItems.toString());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.closeMenu:
            case android.R.id.home:
                finish();
                return true;
            // The add and group screens start with request code 1, and onActivityResult reloads
            // the list when they return RESULT_OK.
            case R.id.action_add:
                Intent usersList = new Intent(this, UsersList.class);
                usersList.putExtra("events", eventList);
                startActivityForResult(usersList, 1);
                return true;
            case R.id.action_add_group:
                Intent groupsList = new Intent(this, GroupsList.class);
                groupsList.putExtra("events", eventList);
                startActivityForResult(groupsList, 1);
                return true;

            case R.id.action_attendance:
                selectedUsers = new ArrayList<>();
                // The new list is replaced by the adapter's selection; attendance is sent only
                // when that selection is non-null and non-empty.
                selectedUsers = userAdapter.getSelectedUserList();
                if(selectedUsers != null && selectedUsers.size() > 0){
                    attendanceList(selectedUsers);
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog that validateAttendanceCall dismisses after the reply.
     */
    private void attendanceList(ArrayList<User> selectedUsers) {

        progressDialog = new ProgressDialog(this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        attendanceListProcess(selectedUsers);
    }

    /**
     * Sends operation "enroll_attendance_user" with the event and the selected users; both
     * callback branches end in validateAttendanceCall.
     */
    private void attendanceListProcess(ArrayList<User> selectedUsers) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface request = retrofit.create(RequestInterface.class);
        ServerRequest serverRequest = new ServerRequest();
        serverRequest.setOperation("enroll_attendance_user");
        serverRequest.setEventList(eventList);
        serverRequest.setUserList(selectedUsers);

        Call<ServerResponse> response = request.operation(serverRequest);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    EventRegisteredMembers.this.setSubmitStatus(resp.getResult());
                    EventRegisteredMembers.this.setSubmitMessage(resp.getMessage());
                    Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                }
                EventRegisteredMembers.this.validateAttendanceCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                // validateAttendanceCall cleared the status after the last call, so this counts as
                // a failure.
                call.cancel();
                EventRegisteredMembers.this.validateAttendanceCall();
            }
        });
    }

    /**
     * A reload resets the selection and the count. On failure the reason is shown and the list
     * stays as it is.
     */
    private void validateAttendanceCall() {
        if ("success".equals(getSubmitStatus())) {
            onRefresh();
        } else {
            showFailure(getSubmitMessage());
        }

        progressDialog.dismiss();
        setSubmitStatus("");
        setSubmitMessage("");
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
        User userList = userAdapter.getItem(clickedItemIndex);
        if(userList != null){
            if(id == R.id.imageRemove ){
                userUniqueID = userList.getUnique_id();
                removeEnrolledUser();
            }
            else if(id == R.id.imageICON ){
                userAdapter.changeImage(clickedItemIndex);
                // The menu reads this count when invalidateOptionsMenu rebuilds it.
                selectedItems = userAdapter.getSelectedItems();
                invalidateOptionsMenu();
            }
            else if(!isSuperVisor()) {
                Intent appInfo = new Intent(this, UsersListDetails.class);
                appInfo.putExtra("users", userList);
                appInfo.putExtra("events", eventList);
                startActivityForResult(appInfo, 1);
            }
        }
    }

    /**
     * Only the Yes button goes on to removal; No just closes the dialog.
     */
    protected void removeEnrolledUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(getString(R.string.confirm_unroll));
        alertDialogBuilder
                .setPositiveButton(getString(R.string.confirm_yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        removeUserDetails();
                    }
                });

        alertDialogBuilder
                .setNegativeButton(getString(R.string.confirm_no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void removeUserDetails() {
        progressDialog = new ProgressDialog(this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        deleteEnrolledUser();
    }

    /**
     * Sends operation "unroll_event_by_admin" with the event and a User that carries only the
     * unique id saved at click time.
     */
    private void deleteEnrolledUser() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface request = retrofit.create(RequestInterface.class);

        ServerRequest serverRequest = new ServerRequest();
        User userList = new User();
        userList.setUnique_id(userUniqueID);
        serverRequest.setOperation("unroll_event_by_admin");
        serverRequest.setEventList(eventList);
        serverRequest.setUser(userList);

        Call<ServerResponse> response = request.operation(serverRequest);
        response.enqueue(new Callback<ServerResponse>() {
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    EventRegisteredMembers.this.setSubmitStatus(resp.getResult());
                    EventRegisteredMembers.this.setSubmitMessage(resp.getMessage());
                    Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                }
                EventRegisteredMembers.this.validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Kept so validateCall can show why the call failed.
                setSubmitMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                EventRegisteredMembers.this.validateCall();
            }
        });
    }


    /**
     * On failure the server message is shown and the list stays as it is.
     */
    private void validateCall() {
        if ("success".equals(getSubmitStatus())) {
            onRefresh();
        } else {
            showFailure(getSubmitMessage());
        }

        progressDialog.dismiss();
        // Status and message are cleared, so a later call decides on its own reply.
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
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1 && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    private void updateCount() {
        // Both menu items must exist; this depends on the options menu having been created before
        // the first response. An empty list leaves no adapter, and a count of 0.
        totalItems = userAdapter != null ? userAdapter.getActiveCount() : 0;
        countMenu.setTitle(totalItems.toString());
        // Hidden because each list load brings a new adapter with nothing selected.
        actionAttendance.setVisible(false);
    }
}
