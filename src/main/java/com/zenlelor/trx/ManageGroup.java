/*
 * Admin screen that loads groups from the server into a RecyclerView and opens a detail screen to
 * view or add one. onCreate sets up the toolbar and refresh layout, then groupListEvents wires the
 * list and calls onRefresh, which posts a "group_list" request through Retrofit. Both callbacks
 * store the reply in the table, status and message fields and call validateCall. That method
 * builds rows on "success" or shows the message otherwise, then resetData clears status and
 * message and ends the refresh. A successful save reported back by the detail screen starts the
 * cycle again.
 */
package com.zenlelor.trx;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.GroupListAdapter;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.GroupList;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManageGroup extends BaseActivity {

    private GroupListAdapter groupAdapter;
    private RecyclerView groupRecyclerView ;
    /**
     * Rows that the adapter shows and that tap positions index into; it is replaced on each
     * successful load.
     */
    private ArrayList<GroupList> groupListArray;
    /**
     * Raw server table with one inner array per group: id, name, details and status at indexes 0
     * to 3.
     */
    private String[][] groupList;
    /**
     * Result text of the last reply; only "success" rebuilds rows, and resetData sets it back to
     * an empty string.
     */
    private String groupListStatus;
    private String groupListMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not return, so a non-admin still gets the layout built and the first
        // request sent.
        if(!isAdmin())
            finish();

        setContentView(R.layout.manage_group);

        ButterKnife.inject(this);
        prepareToolbar(R.string.toolbarGroup);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareRefreshLayout();
        groupListEvents();
    }

    private void groupListEvents() {
        groupRecyclerView= (RecyclerView) findViewById(R.id.groupListView);
        groupRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        groupRecyclerView.setLayoutManager(layoutManager);

        // The adapter position is used directly as an index into groupListArray, so the adapter
        // must be built from that same list; the tapped group is passed under the "group" key with
        // request code 1.
        groupRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), groupRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        GroupList groupList =groupListArray.get(position);
                        if(groupList!=null){
                            Intent appInfo = new Intent(ManageGroup.this, GroupListDetails.class);
                            appInfo.putExtra("group", groupList);
                            startActivityForResult(appInfo,1);
                        }
                    }

                    @Override public void onLongItemClick(View view, int position) {

                    }
                }));

        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The reply arrives later on the Retrofit callback, not before this method returns.
        populateGroupList();
    }

    /**
     * Runs after every reply, success or not: redraws the current adapter, clears status and
     * message so the next reply is judged on its own, and ends the refresh indicator.
     */
    private void resetData() {
        GroupListAdapter adapter=(GroupListAdapter) groupRecyclerView.getAdapter();
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
            groupRecyclerView.setAdapter(adapter);
        }
        groupRecyclerView.refreshDrawableState();
        groupRecyclerView.setNestedScrollingEnabled(false);

        setGroupListStatus("");
        setGroupListMessage("");

        onRefreshDone();
    }


    /**
     * Rebuilds both lists from groupList. groupListStaticArray gets a leading placeholder with id
     * "0" and the please_specify text, so 3 server rows give it 4 entries while groupListArray and
     * the adapter hold 3. A null or empty table leaves the adapter null and the list blank.
     */
    private void onSuccess() {

        groupListArray = new ArrayList<>();
        groupAdapter=null;
        groupRecyclerView.setAdapter(groupAdapter);
        if(groupList!=null && groupList.length>0){
            groupListStaticArray=new ArrayList<>();
            GroupList group=new GroupList();
            group.setGroupID("0");
            group.setGroupName(getString(R.string.please_specify));
            group.setGroupDetails("");
            group.setGroupStatus("");
            groupListStaticArray.add(group);
            for (String[] strings : groupList) {
                group = new GroupList();
                group.setGroupID(strings[0]);
                group.setGroupName(strings[1]);
                group.setGroupDetails(strings[2]);
                group.setGroupStatus(strings[3]);
                groupListArray.add(group);
                groupListStaticArray.add(group);
            }

            groupAdapter = new GroupListAdapter(groupListArray);
        }
        groupRecyclerView.setAdapter(groupAdapter);
    }

    @Override
    public void onResultFailed() {
        setErrMsg(getGroupListMessage());
        super.onResultFailed();
    }

    protected void populateGroupList() {
        // Lenient Gson lets the converter accept JSON that strict parsing rejects; a new Retrofit
        // instance is built on every refresh.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();
        request.setOperation("group_list");
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();
                // With a null body the fields keep their earlier values (null, or the empty
                // strings from resetData), so validateCall takes the failure path.
                if (resp != null) {
                    setGroupList(resp.getGroupList());
                    setGroupListStatus(resp.getResult());
                    setGroupListMessage(resp.getMessage());
                }

                validateCall();
            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Only the message changes here, so validateCall treats this as a failure and
                // shows the throwable's text.
                setGroupListMessage(t.getMessage());
                Log.d(Constants.TAG,"failure");
                call.cancel();
                validateCall();
            }
        });

    }


    private void validateCall() {

        // Putting the constant first makes a null status fall to onResultFailed instead of
        // throwing.
        if ("success".equals(getGroupListStatus()))
            onSuccess();
        else
            onResultFailed();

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

        // Reuses the admin menu but hides search and history.
        getMenuInflater().inflate(R.menu.menu_admin, menu);
        MenuItem searchAction = menu.findItem(R.id.action_search);
        searchAction.setVisible(false);
        MenuItem historyAction = menu.findItem(R.id.action_history);
        historyAction.setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();


        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_add) {
            // With no group extra, the detail screen is opened for adding, under the same request
            // code 1 as a tap.
            Intent groupListDetailsIntent = new Intent(this, GroupListDetails.class);
            startActivityForResult(groupListDetailsIntent,1);

        } else {
            result =super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    public String getGroupListStatus() {
        return groupListStatus;
    }

    public void setGroupListStatus(String groupListStatus) {
        this.groupListStatus = groupListStatus;
    }

    public String getGroupListMessage() {
        return groupListMessage;
    }

    public void setGroupListMessage(String groupListMessage) {
        this.groupListMessage = groupListMessage;
    }

    public void setGroupList(String[][] groupList) {
        this.groupList = groupList;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the request code is same as what is passed, here it is 1
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The detail screen reports its outcome in an extra keyed by the action_save string.
            // Only "success" reloads the list; any other value or a missing extra leaves it
            // unchanged.
            String saveStatus = data.getStringExtra(getString(R.string.action_save));
            if("success".equals(saveStatus))
                onRefresh();
        }

    }
}
