/*
 * Lets an admin pick users to add to the group passed in the intent extras. Start-up and every
 * refresh post the operation group_user_list_popup for that group. The reply arrives
 * asynchronously and is stored in fields. validateCall then either turns the rows into User
 * objects behind a fresh UserListAdapter or shows an error, and resetData clears the stored status
 * and message. Taps and search update the selection count shown in the menu. Save posts
 * group_add_user with the chosen users and closes with RESULT_OK when the server answers success.
 */
package com.zenlelor.trx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.zenlelor.trx.lists.GroupList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Receives row taps from UserListAdapter through onListItemClick, where the id argument tells
 * which view in the row was hit.
 */
public class GroupUsersList extends BaseActivity implements
        UserListAdapter.ListItemClickListener{

    private Bundle bundleData;
    private RecyclerView userRecyclerView;
    private UserListAdapter userAdapter;
    private Filter myFilter;

    // vars
    private String[][] userList;
    /**
     * Status and message of the latest list reply and of the latest submit; only the string
     * success counts as success, and resetData empties the list pair after each reply.
     */
    private String userListStatus, userListMessage, submitStatus, submitMessage;
    private ArrayList<User> userListArray = null;

    //settings
    private GroupList groupList;
    private ArrayList<User> selectedUsers = null;
    //menu items
    private MenuItem actionSave, countMenu;
    /**
     * Number of selected users as reported by the adapter; updateCount shows the save and count
     * items only while it is above zero.
     */
    private Integer selectedItems = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only admins may use this screen; for anyone else finish() asks the system to close the
        // activity.
        if (!isAdmin()){ finish(); }
        setContentView(R.layout.manage_users_popup);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareToolbar(R.string.toolbarSelectUser);
        prepareRefreshLayout();
        groupUsersList();
    }

    private void groupUsersList(){

        bundleData = getIntent().getExtras();
        if(bundleData != null){
            // The group arrives as a Serializable under the key group; without extras groupList
            // stays null and the request carries null.
            groupList = (GroupList) bundleData.getSerializable("group");
        }
        userRecyclerView = (RecyclerView) findViewById(R.id.userListView);
        userRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        userRecyclerView.setLayoutManager(layoutManager);
        // The first load starts only after the list view is ready, because the reply is handed
        // straight to userRecyclerView.
        onRefresh();

    }

    @Override
    public void onRefresh(){
        super.onRefresh();
        // The reloaded list is shown through a new adapter, so the count starts again at zero.
        selectedItems = 0;
        populateUsersList();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }else if( id == R.id.action_save ){
            selectedUsers = new ArrayList<>();
            // The adapter's own list of checked users replaces the empty list, and nothing is sent
            // when that list is null or empty.
            selectedUsers = userAdapter.getSelectedUserList();
            if( selectedUsers != null && selectedUsers.size() > 0 )
                enrollmentList(selectedUsers);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_admin, menu);
        // Kept in fields so updateCount can show or hide them later; updateCount needs both, so it
        // can only run once this method has found them.
        actionSave = menu.findItem(R.id.action_save);
        countMenu = menu.findItem(R.id.action_count);

        MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();
        search.setVisible(true);
        search(searchView);
        // invalidateOptionsMenu rebuilds the menu after each icon tap, and this call is what
        // copies the new selectedItems into it.
        updateCount();
        return true;
    }

    /**
     * Installs an empty adapter after a failed load, so the list shows nothing while userAdapter
     * stays set for search and taps.
     */
    private void resetListAdapter() {
        userListArray = new ArrayList<>();
        userAdapter = new UserListAdapter(userListArray, this);
        userAdapter.notifyDataSetChanged();
        userRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Runs after every reply, success or not. It refreshes the count and redraws the current
     * adapter. It also clears the list status and message so the next reply starts from empty
     * values, then ends the refresh indicator.
     */
    private void resetData(){
        updateCount();
        UserListAdapter adapter = (UserListAdapter)this.userRecyclerView.getAdapter();
        if( adapter != null ){
            adapter.notifyDataSetChanged();
            userRecyclerView.setAdapter(adapter);
        }
        userRecyclerView.refreshDrawableState();
        userRecyclerView.setNestedScrollingEnabled(false);
        setUserListStatus("");
        setUserListMessage("");
        onRefreshDone();
    }

    // Success Function
    private void onSuccess(){
        // The old adapter is removed first; if the reply has no rows, userAdapter stays null and
        // the list stays empty.
        userListArray = new ArrayList<>();
        userAdapter = null;
        userRecyclerView.setAdapter(userAdapter);
        if( this.userList != null && this.userList.length > 0 ){

            // Each row is read by position and needs at least twelve entries: 0 unique id, 1 id, 2
            // name, 3 email, 4 phone, 5 weight, 6 height, 7 age, 8 sex, 9 status, 10 sub id, 11
            // sub name.
            for( String[] userItem : this.userList ){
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
        // An empty adapter goes in before the message is shown; the message is either the server's
        // text or the network error stored by onFailure.
        resetListAdapter();
        setErrMsg(getUserListMessage());
        super.onResultFailed();
    }

    // Server Request
    private void populateUsersList() {
        // Create Retrofit
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Lenient Gson accepts loosely formed JSON in the reply; the client is built anew for each
        // call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Create Service
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        //Create Object for Model
        ServerRequest request = new ServerRequest();
        // Asks the server for the users to offer for the group read in groupUsersList.
        request.setOperation("group_user_list_popup");
        request.setGroupList(groupList);

        Call<ServerResponse> response = requestInterface.operation(request);
        // The reply comes back later on a callback, so results travel through the fields and
        // validateCall instead of a return value.
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();
                // With no body the fields keep their values, which resetData cleared after the
                // last reply, so validateCall takes the failure path.
                if( resp != null ){
                    setUserList(resp.getUserList());
                    setUserListStatus(resp.getResult());
                    setUserListMessage(resp.getMessage());
                }

                validateCall();

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Only the message is set; the status is still null or the empty string left by
                // resetData, so validateCall reports this error.
                setUserListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    private void validateCall(){

        // Comparing from the literal also handles a null status, which goes to onResultFailed.
        if( "success".equals(getUserListStatus()) ){
            onSuccess();
        }else{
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

    public void setUserList( String[][] userList ){
        this.userList = userList;
    }


/* TOOLBAR */
    @Override
    protected void prepareToolbar(int title) {
        super.prepareToolbar(title);
        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ){
            // A close icon replaces the back arrow; pressing it reaches onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }


/* SUBMIT ENROLLMENT */
    private void enrollmentList( ArrayList<User> users ){
        // The dialog stays up until validateEnrollmentCall dismisses it, on success and failure
        // alike.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        enrollmentListProcess(users);
    }

    private void onSubmitSuccess(){
        Intent intent = new Intent();
        // RESULT_OK with an empty intent tells the caller that users were added before the screen
        // closes.
        setResult(RESULT_OK, intent);
        finish();
    }


    private void enrollmentListProcess( ArrayList<User> users ) {
        // Create Retrofit
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Create Service
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        //Create Object for Model
        ServerRequest request = new ServerRequest();
        request.setOperation("group_add_user");
        request.setGroupList(groupList);
        // The request carries the group together with every selected User object.
        request.setUserList(users);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();
                if( resp != null ){
                    setSubmitStatus(resp.getResult());
                    setSubmitMessage(resp.getMessage());
                    Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                }
                validateEnrollmentCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // On a network error only logging happens here; validateEnrollmentCall decides
                // from the stored submit status and message.
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateEnrollmentCall();
            }
        });
    }

    private void validateEnrollmentCall(){
        // Any result other than success shows submitMessage, which keeps its last value when a
        // reply carries none.
        if( "success".equals(getSubmitStatus()) ){
            onSubmitSuccess();
        }else{
            showFailure(getSubmitMessage());
        }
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


/* SEARCH VIEW */
    private void search(SearchView searchView) {

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // userAdapter is null before the first reply and after a success with no rows;
                // then nothing is filtered and false is returned.
                if(userAdapter != null ) {
                    myFilter = userAdapter.getFilter();
                    if( myFilter != null ) {
                        myFilter.filter(newText);
                    }
                    // let the filter finish before reading the selection count
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            selectedItems = userAdapter.getSelectedItems();
                            updateCount();
                        }
                    }, 100);
                    return true;
                }
                return false;
            }
        });
    }

/* Click Listener */
    @Override
    public void onListItemClick(int clickedItemIndex, int id) {
        // Only taps on the row's icon change the selection; taps elsewhere in the row are ignored,
        // as are indexes for which getItem returns null.
        User userList = userAdapter.getItem(clickedItemIndex);
        if( userList != null ){
            if (id == R.id.imageICON){
                userAdapter.changeImage(clickedItemIndex);
                selectedItems = userAdapter.getSelectedItems();
                // Rebuilding the menu runs onCreateOptionsMenu, whose updateCount shows the new
                // count; for example, selecting a third user makes the title 3 and shows save.
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Hides both items and sets the title to 0, then shows them with the count only when
     * selectedItems is above zero; with 2 selected the count item reads 2.
     */
    private void updateCount(){
        actionSave.setVisible(false);
        countMenu.setVisible(false);
        countMenu.setTitle("0");
        if( selectedItems > 0 ){
            actionSave.setVisible(true);
            countMenu.setVisible(true);
            countMenu.setTitle(selectedItems.toString());
        }
    }

}
