/*
 * Shows admins and supervisors a list of users fetched from the server for one event, and enrolls
 * the user they tap. Each refresh builds a Retrofit call that posts the event. Its callback stores
 * the rows, status and message in fields, then validateCall either turns the rows into User
 * objects for a new UserListAdapter or shows the error; resetData then blanks the status and ends
 * the refresh. Tapping a row shows a progress dialog and posts that user's unique id with the
 * event; on success the activity returns RESULT_OK to its caller and closes. The search view
 * filters whichever adapter is current.
 */
package com.zenlelor.trx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Filter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.adapters.UserListAdapter;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UsersList extends BaseActivity implements UserListAdapter.ListItemClickListener {

    private RecyclerView userRecyclerView;
    /**
     * Event read from the launching intent's "events" extra; it stays null when the intent has no
     * extras and is sent as it is in both the list request and the enrollment request.
     */
    private EventList eventList;
    private ArrayList<User> userListArray = null;
    private UserListAdapter userAdapter;
    private Bundle bundleData;
    /**
     * Raw rows from the last list reply; onSuccess reads each row by position, so every row needs
     * at least twelve entries.
     */
    private String[][] userList;
    /**
     * Result and message of the last list call; resetData blanks both after each reply, so a later
     * network failure, which sets no status, is never read as a stale "success".
     */
    private String userListStatus;
    private String userListMessage;
    /**
     * Result and message of the last enrollment call, set only when the server returns a body.
     */
    private String submitStatus;
    private String submitMessage;
    /**
     * Filter of the current adapter, fetched again on each query change because every refresh
     * replaces the adapter.
     */
    private Filter myFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only queues the close, so onCreate returns before the layout and the first
        // request for other users.
        if (!(isAdmin() || isSuperVisor())) {
            this.finish();
            return;
        }
        setContentView(R.layout.manage_users_popup);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareToolbar(R.string.toolbarSelectUser);
        prepareRefreshLayout();
        // Runs last because it looks up the RecyclerView in the layout set above and starts the
        // first load.
        userListEvents();
    }

    /**
     * Reads the event, sets up a vertical list and loads users through onRefresh, so the first
     * load and later refreshes share one path.
     */
    private void userListEvents() {
        bundleData = getIntent().getExtras();
        if (bundleData != null) {
            eventList = (EventList) bundleData.getSerializable("events");

        }
        userRecyclerView = (RecyclerView) findViewById(R.id.userListView);
        // Tells RecyclerView that item changes never change its own size, so it can skip
        // re-measuring itself.
        userRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        userRecyclerView.setLayoutManager(layoutManager);
        onRefresh();

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        populateUsersList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home shows the close icon set in prepareToolbar, so it acts like Back; the base handler
        // still runs and its result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_admin, menu);
        MenuItem saveItem = menu.findItem(R.id.action_save);
        // Save is hidden on this screen; only the search action is shown.
        saveItem.setVisible(false);

        MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();
        search.setVisible(true);
        // The listener is attached while the menu is built, so it can be called before any list
        // has loaded.
        search(searchView);

        if (isSuperVisor()) {
            saveItem.setVisible(false);
        }
        return true;
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView itself, since filtering already
                // runs on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // userAdapter is null until a load returns at least one row; until then nothing is
                // filtered and false is returned.
                if (userAdapter != null) {
                    myFilter = userAdapter.getFilter();
                    if (myFilter != null) {
                        myFilter.filter(newText);
                    }
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Used after a failed load: a fresh adapter over a new empty array shows an empty list and
     * keeps userAdapter non-null for search.
     */
    private void resetListAdapter() {
        userListArray = new ArrayList<>();
        userAdapter = new UserListAdapter(userListArray, this);
        userAdapter.notifyDataSetChanged();
        userRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Runs after every list reply, success or failure: it re-notifies the current adapter, blanks
     * status and message, and ends the refresh indicator.
     */
    private void resetData() {
        UserListAdapter adapter = (UserListAdapter) userRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            userRecyclerView.setAdapter(adapter);
        }
        userRecyclerView.refreshDrawableState();
        userRecyclerView.setNestedScrollingEnabled(false);
        // Blanking the status here is what makes validateCall treat the next call as failed when
        // onFailure leaves the status unset.
        setUserListStatus("");
        setUserListMessage("");
        onRefreshDone();
    }

    /**
     * Rebuilds the list from userList. The adapter is detached first; with no rows it stays null
     * so the view shows nothing, otherwise every row becomes a User and a new adapter is set.
     */
    private void onSuccess() {
        userListArray = new ArrayList<>();
        userAdapter = null;
        userRecyclerView.setAdapter(userAdapter);

        if (userList != null && userList.length > 0) {
            for (String[] userItem : userList) {
                // Index map: 0 unique id, 1 id, 2 name, 3 email, 4 phone, 5 weight, 6 height, 7
                // age, 8 sex, 9 status, 10 sub id, 11 sub name; a row shorter than twelve entries
                // throws ArrayIndexOutOfBoundsException.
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
                userListArray.add(userList);
            }
            userAdapter = new UserListAdapter(userListArray, this);
        }
        userRecyclerView.setAdapter(userAdapter);
    }


    @Override
    public void onResultFailed() {
        resetListAdapter();
        setErrMsg(getUserListMessage());
        super.onResultFailed();
    }

    private void populateUsersList() {
        // Lenient Gson accepts loosely formed JSON that strict parsing rejects; a new Retrofit
        // instance is built for every load.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL).addConverterFactory(GsonConverterFactory.create(gson)).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();
        // The operation string selects the server action, and the event tells it which event's
        // users to list.
        request.setOperation("userListPopup");
        request.setEventList(eventList);
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // The body is null for unsuccessful HTTP responses; the fields then keep their old
                // values, and because the status is blank or null, validateCall takes the failure
                // path.
                ServerResponse resp = response.body();
                if (resp != null) {
                    setUserList(resp.getUserList());
                    setUserListStatus(resp.getResult());
                    setUserListMessage(resp.getMessage());
                }
                validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // The exception text becomes the error that onResultFailed shows.
                setUserListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    private void validateCall() {
        // Only the exact string "success" counts; null, blank or any other result shows the
        // failure, and resetData runs after either branch.
        if ("success".equals(getUserListStatus())) {
            onSuccess();
        } else {
            onResultFailed();
        }
        resetData();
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
    protected void prepareToolbar(int title) {

        super.prepareToolbar(title);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void enrollment(User userList) {
        // progressDialog comes from the base class; validateEnrollmentCall dismisses it when the
        // reply or failure arrives.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        enrollmentProcess(userList);
    }

    private void onSubmitSuccess() {

        // The result intent carries no extras, so the caller learns only that an enrollment
        // succeeded.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);

        finish();

    }

    /**
     * Only the first argument is used; just its unique id is copied into a fresh User, so the
     * request carries that id plus the event.
     */
    private void enrollmentProcess(User... params) {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL).addConverterFactory(GsonConverterFactory.create(gson)).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        User userList = new User();
        userList.setUnique_id(params[0].getUnique_id());
        ServerRequest request = new ServerRequest();
        request.setOperation("enroll_event_by_admin");
        request.setEventList(eventList);
        request.setUser(userList);
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    setSubmitStatus(resp.getResult());
                    setSubmitMessage(resp.getMessage());
                    Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                }
                validateEnrollmentCall();
            }

            // A network failure sets no status or message, so the outcome depends on the values
            // from the previous reply, or null if there was none.
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateEnrollmentCall();
            }
        });
    }

    private void validateEnrollmentCall() {
        // On success the activity returns RESULT_OK to its caller and closes; else the reason shows.
        if ("success".equals(getSubmitStatus())) {
            onSubmitSuccess();
        } else {
            showFailure(getSubmitMessage());
        }
        // The dialog is dismissed after either branch, even after finish has been queued.
        progressDialog.dismiss();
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
    public void onListItemClick(int clickedItemIndex, int id) {
        // The index is resolved by whatever list the current adapter holds; null items are
        // ignored.
        User userList = userAdapter.getItem(clickedItemIndex);
        if (userList != null) {
            enrollment(userList);
        }
    }
}
