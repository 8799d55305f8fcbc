/*
 * Shows administrators a list of users fetched from the server and lets them search it, select
 * users to message, add users or open one user's details. A refresh sends a "userList" request
 * whose status filter comes from shared preferences. The asynchronous reply is stored in fields,
 * and validateCall then either builds User rows into a new adapter or installs an empty one;
 * resetData afterwards updates the count menu and ends the refresh. Search, icon taps and menu
 * rebuilds all read the adapter's selection and filter counts, while saved child screens and
 * preference changes trigger a new refresh.
 */
package com.zenlelor.trx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Filter;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.adapters.UserListAdapter;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManageUsers extends BaseActivity implements
        UserListAdapter.ListItemClickListener {

    /**
     * Assigned once in userListEvents; every later adapter swap goes through this view.
     */
    private RecyclerView userRecyclerView;
    /**
     * Raw rows from the last reply, each expected in the fixed column order that onSuccess reads.
     */
    private String [][] userList;
    /**
     * Result text of the last reply; only the exact value "success" leads to onSuccess, and
     * resetData clears it to "" after each call.
     */
    private String userListStatus;
    private String userListMessage;
    private UserListAdapter userAdapter;
    private MenuItem actionMail;
    private ArrayList<User> userListArray = null;
    private Filter myFilter;
    /**
     * Number of users currently selected in the adapter; above zero it shows the mail action
     * instead of the count title.
     */
    private Integer selectedItems = 0;
    /**
     * Count of rows passing the adapter's current filter, shown as the count menu title.
     */
    private Integer totalItems = 0;
    private MenuItem countMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not stop onCreate, so it returns before the layout and the first refresh.
        if(!isAdmin()){
            finish();
            return;
        }

        setContentView(R.layout.manage_users);
        ButterKnife.inject(this);

        prepareToolbar(R.string.toolbarUsers);

        this.appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        prepareRefreshLayout();

        userListEvents();
    }

    /**
     * Sets up the list view and starts the first load, so it must run after setContentView has
     * inflated the layout.
     */
    private void userListEvents() {
        userRecyclerView = (RecyclerView) findViewById(R.id.userListView);
        userRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        userRecyclerView.setLayoutManager(layoutManager);
        // No item animator, so selection image changes redraw in place without an animation.
        userRecyclerView.setItemAnimator(null);

        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Zeroed because the refresh replaces the adapter, and a new adapter starts with no
        // selected users.
        selectedItems = 0;
        populateUsersList(getDefaultSearchFilter());
    }

    /**
     * Reads the saved user filter and falls back to the string resource for showing all users when
     * nothing is stored. It also assigns the shared sharedPreferences field as a side effect.
     */
    private String getDefaultSearchFilter(){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String defaultUserPref = this.getApplicationContext().getResources().getString(R.string.pref_show_all_users_key);
        String userPref = this.getApplicationContext().getResources().getString(R.string.pref_users_key);
        return sharedPreferences.getString(userPref, defaultUserPref);
    }

    /**
     * Installs an empty adapter so that a failed call shows an empty list rather than stale rows.
     */
    private void resetListAdapter() {
        userListArray = new ArrayList<>();
        userAdapter = new UserListAdapter(userListArray, this);
        userAdapter.notifyDataSetChanged();
        userRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Runs after both the success and failure paths. It recounts, redraws the current adapter,
     * clears status and message, and signals the base class that the refresh is finished.
     */
    private void resetData() {
        updateCount();
        UserListAdapter adapter = (UserListAdapter) userRecyclerView.getAdapter();
        if (adapter != null){
            adapter.notifyDataSetChanged();
            userRecyclerView.setAdapter(adapter);
        }
        userRecyclerView.refreshDrawableState();
        userRecyclerView.setNestedScrollingEnabled(false);

        // Clearing the status means a later call that fails without a reply cannot reuse an
        // earlier "success".
        setUserListStatus("");
        setUserListMessage("");

        onRefreshDone();
    }

    /**
     * Turns the stored rows into User objects. With no rows the adapter stays null, so the list
     * shows nothing and updateCount reports 0.
     */
    private void onSuccess() {
        userListArray = new ArrayList<>();
        userAdapter = null;
        userRecyclerView.setAdapter(userAdapter);

        if (this.userList != null && this.userList.length > 0){
            // Each row must hold at least 15 columns, from index 0 for the unique id to index 14
            // for the coach.
            for (String _user[]: this.userList) {
                User user = new User();
                user.setUnique_id(_user[0]);
                user.setId(_user[1]);
                user.setName(_user[2]);
                user.setEmail(_user[3]);
                user.setPhone(_user[4]);
                user.setWeight(_user[5]);
                user.setHeight(_user[6]);
                user.setAge(_user[7]);
                user.setSex(_user[8]);
                user.setStatus(_user[9]);
                user.setSubID(_user[10]);
                user.setSubName(_user[11]);
                user.setFreeze(_user[12]);
                user.setBirthdate(_user[13]);
                user.setCoach(_user[14]);

                userListArray.add(user);
            }
            // A fresh adapter starts with no selection, which matches selectedItems being zeroed
            // in onRefresh.
            userAdapter = new UserListAdapter(userListArray, this);
        }

        userRecyclerView.setAdapter(userAdapter);
    }

    @Override
    public void onResultFailed() {
        resetListAdapter();
        setErrMsg(this.getUserListMessage());
        super.onResultFailed();
    }

    /**
     * key is the status filter sent to the server as the user's status. The reply arrives on a
     * callback and always ends in validateCall, whether or not it succeeded.
     */
    private void populateUsersList(String key) {
        /**
         * Creating Retrofit Builder
         */
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        /**
         * Using Retrofit to parse json
         */
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        // create user obj carrying the status filter
        User user = new User();
        user.setStatus(key);
        /**
         * create operation obj and set it's operation field
         */
        ServerRequest request = new ServerRequest();
        request.setOperation("userList");
        request.setUser(user);
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // A reply without a body leaves the fields as they were. The status, cleared by
                // resetData, then leads to the failure path.
                if (resp != null) {
                    setUserList(resp.getUserList());
                    setUserListStatus(resp.getResult());
                    setUserListMessage(resp.getMessage());
                }
                validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Only the message is set here, and the status stays non-"success", so
                // validateCall takes the failure branch.
                setUserListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    /**
     * Chooses the success or failure path from the stored status. resetData must follow either one
     * so the count and the refresh indicator are updated.
     */
    private void validateCall() {
        if ("success".equals(getUserListStatus())) {
            onSuccess();
        } else {
            /** error results */
            onResultFailed();
        }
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

    /**
     * Runs again after each invalidateOptionsMenu. It assigns countMenu and actionMail, which
     * updateCount later uses.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin, menu);

        MenuItem historyAction = menu.findItem(R.id.action_history);
        historyAction.setVisible(false);

        MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();
        search.setVisible(true);
        search(searchView);

        MenuItem filterMenu = menu.findItem(R.id.action_filter);
        filterMenu.setVisible(true);

        countMenu = menu.findItem(R.id.action_count);
        countMenu.setVisible(true);

        actionMail = menu.findItem(R.id.action_mail);
        actionMail.setVisible(false);
        // Same rule as updateCount: the mail action shows while users are selected; otherwise the
        // count title is refreshed.
        if (selectedItems > 0){
            actionMail.setVisible(true);
        } else {
            countMenu.setTitle(totalItems.toString());
        }

        return true;
    }

    /**
     * Each text change filters the adapter. Android's Filter publishes its results asynchronously,
     * so the selection and count are read 100 ms later instead of at once.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { return false; }

            @Override
            public boolean onQueryTextChange(String newText) {
                boolean ok = false;
                if (userAdapter != null) {
                    myFilter = userAdapter.getFilter();
                    if (myFilter != null) myFilter.filter(newText);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedItems = userAdapter.getSelectedItems();
                            updateCount();
                        }
                    }, 100);  // 0.1 second delay
                    ok = true;
                }
                // Returns true only when an adapter existed to filter.
                return ok;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        int id = item.getItemId();
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_add){
            Intent userListDetailsIntent = new Intent(this, UsersListDetails.class);
            // Request code 1 is shared by the add, mail and details screens, and onActivityResult
            // checks only that code.
            startActivityForResult(userListDetailsIntent, 1);
        } else if (id == R.id.action_mail){
            Intent messageActivity = new Intent(this, MessageActivity.class);
            messageActivity.putExtra("users", userAdapter.getSelectedUserList());
            startActivityForResult(messageActivity, 1);
        } else if (id == R.id.action_filter){
            // Launched without a result; a change made there comes back through
            // onSharedPreferenceChanged.
            Intent userPrefActivity = new Intent(this, UsersPreferences.class);
            startActivity(userPrefActivity);
        } else {
            ok = super.onOptionsItemSelected(item);
        }
        return ok;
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

    /**
     * Refreshes only when a screen started with code 1 returns OK and its extra, keyed by the
     * action_save string, equals "success".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1 && resultCode == RESULT_OK) {
            String saveStatus = data.getStringExtra(getString(R.string.action_save));

            if ("success".equals(saveStatus)){
                onRefresh();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Refreshes for any key that Constants.isStringEmpty does not reject, so the list follows
        // filter changes.
        if (!Constants.isStringEmpty(key)){
            onRefresh();
        }
    }

    @Override
    public void onListItemClick(int clickedItemIndex, int id) {

        User user = userAdapter.getItem(clickedItemIndex);
        if (user != null){
            if (id == R.id.imageICON){
                userAdapter.changeImage(clickedItemIndex);
                selectedItems = userAdapter.getSelectedItems();
                invalidateOptionsMenu();
            } else {
                Intent appInfo = new Intent(this, UsersListDetails.class);
                appInfo.putExtra("users", user);
                startActivityForResult(appInfo, 1);
            }

        }
    }

    /**
     * Total comes from the adapter's filtered count, or 0 without an adapter. While users are
     * selected, the count title keeps its last value.
     */
    private void updateCount(){
        totalItems = userAdapter != null ? userAdapter.getFilterCount() : 0;
        actionMail.setVisible(false);
        if (selectedItems > 0){
            actionMail.setVisible(true);
        } else {
            countMenu.setTitle(totalItems.toString());
        }
    }
}
