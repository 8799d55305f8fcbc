/*
 * Lets an admin or supervisor enroll one group into the event passed in the intent extras.
 * Start-up and each refresh post group_list for that event, and the asynchronous reply is stored
 * in fields. validateCall then either builds GroupList items behind a new GroupPopupListAdapter or
 * shows the error, after which resetData clears the stored status and message. Tapping a row asks
 * for confirmation. Yes posts enroll_group_into_event with the event and the chosen group's ID,
 * closing with RESULT_OK when the server answers success.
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
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.GroupPopupListAdapter;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.lists.GroupList;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GroupsList extends BaseActivity{

    private Bundle bundleData;
    private RecyclerView groupRecyclerView;
    private GroupPopupListAdapter groupPopupAdapter;

    // vars
    private String[][] groupList;
    /**
     * Status and message of the latest list reply and of the latest enrollment; only success
     * counts as success, and resetData empties the list pair after each reply.
     */
    private String groupListStatus, groupListMessage, submitStatus, submitMessage;
    private ArrayList<GroupList> groupListArray = null;
    /**
     * Event read from the extras under events; it is sent with both the list request and the
     * enrollment request.
     */
    private EventList eventList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both roles may use this screen; for anyone else finish() asks the system to close the
        // activity.
        if( !isAdmin() && !isSuperVisor() ){
            finish();
        }
        setContentView(R.layout.manage_groups_popup);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareToolbar(R.string.toolbarSelectGroup);
        prepareRefreshLayout();
        GroupListEvents();
    }

    private void GroupListEvents(){

        bundleData = getIntent().getExtras();
        if(bundleData != null){
            eventList = (EventList) bundleData.getSerializable("events");
        }
        groupRecyclerView = (RecyclerView) findViewById(R.id.groupListView);
        groupRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        groupRecyclerView.setLayoutManager(layoutManager);

        // Each tap looks up the row in groupPopupAdapter and asks to confirm enrollment of that
        // group; long presses do nothing.
        groupRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), groupRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                GroupList groupList = groupPopupAdapter.getItem(position);
                if( groupList != null )
                    confirmGroupEnrollment(groupList);
            }

            @Override public void onLongItemClick(View view, int position) {
            }
        }));

        // The first load starts only once the list view and its tap listener are in place.
        onRefresh();

    }

    @Override
    public void onRefresh(){
        super.onRefresh();
        populateGroupsList();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * An empty adapter after a failed load, so the list shows nothing while groupPopupAdapter
     * stays set for taps.
     */
    private void resetListAdapter() {
        groupListArray = new ArrayList<>();
        groupPopupAdapter = new GroupPopupListAdapter(groupListArray);
        groupPopupAdapter.notifyDataSetChanged();
        groupRecyclerView.setAdapter(groupPopupAdapter);
    }

    /**
     * Runs after every reply, success or not. It redraws the current adapter and clears the list
     * status and message so the next reply starts from empty values, then ends the refresh
     * indicator.
     */
    private void resetData(){

        GroupPopupListAdapter adapter = (GroupPopupListAdapter)this.groupRecyclerView.getAdapter();
        if( adapter != null ){
            adapter.notifyDataSetChanged();
            groupRecyclerView.setAdapter(adapter);
        }
        groupRecyclerView.refreshDrawableState();
        groupRecyclerView.setNestedScrollingEnabled(false);
        setGroupListStatus("");
        setGroupListMessage("");
        onRefreshDone();
    }

    // Success Function
    private void onSuccess(){
        // The old adapter is removed first; with no rows groupPopupAdapter stays null and the list
        // stays empty.
        groupListArray = new ArrayList<>();
        groupPopupAdapter = null;
        groupRecyclerView.setAdapter(groupPopupAdapter);
        if( groupList != null && groupList.length > 0 ){

            // Each row is read by position and needs at least four entries: 0 ID, 1 name, 2
            // details, 3 status; a row of four strings becomes one GroupList.
            for( String[] groupItem : groupList ){
                GroupList gList = new GroupList();
                gList.setGroupID(groupItem[0]);
                gList.setGroupName(groupItem[1]);
                gList.setGroupDetails(groupItem[2]);
                gList.setGroupStatus(groupItem[3]);
                groupListArray.add(gList);
            }
            groupPopupAdapter = new GroupPopupListAdapter(groupListArray);
        }

        groupRecyclerView.setAdapter(groupPopupAdapter);

    }

    @Override
    public void onResultFailed() {
        // An empty adapter goes in before the message is shown; the message is either the server's
        // text or the network error stored by onFailure.
        resetListAdapter();
        setErrMsg(getGroupListMessage());
        super.onResultFailed();
    }

    // Server Request
    private void populateGroupsList() {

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
        // Asks for the groups to offer for the event taken from the extras.
        request.setOperation("group_list");
        request.setEventList(eventList);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();
                // With no body the fields keep their values, which resetData cleared after the
                // last reply, so validateCall takes the failure path.
                if( resp != null ){
                    setGroupList(resp.getGroupList());
                    setGroupListStatus(resp.getResult());
                    setGroupListMessage(resp.getMessage());
                }

                validateCall();

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Only the message is set; the status is still null or the empty string left by
                // resetData, so validateCall reports this error.
                setGroupListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    private void validateCall(){

        // Comparing from the literal also handles a null status, which goes to onResultFailed.
        if( "success".equals(getGroupListStatus()) ){
            onSuccess();
        }else{
            onResultFailed();
        }
        resetData();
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

    public void setGroupList( String[][] groupList ){
        this.groupList = groupList;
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


/* AlertDialog */
    private void confirmGroupEnrollment(final GroupList groupList){
        // Nothing is sent until yes is pressed; no only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage( getString( R.string.confirm_enroll_group ) );
        alertDialogBuilder.setPositiveButton( getString( R.string.confirm_yes ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        enrollment(groupList);
                    }
                });

        alertDialogBuilder.setNegativeButton( getString( R.string.confirm_no ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void enrollment( GroupList groupList ){
        // The dialog stays up until validateEnrollmentCall dismisses it, on success and failure
        // alike.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        enrollmentProcess(groupList);
    }

    private void onSubmitSuccess(){
        Intent intent = new Intent();
        // RESULT_OK with an empty intent tells the caller that the group was enrolled before the
        // screen closes.
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Only params[0] is read; enrollment passes the one confirmed group.
     */
    private void enrollmentProcess( GroupList... params ) {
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

        // A new GroupList carrying only the chosen ID is sent, so the request holds the ID but not
        // the name, details or status.
        GroupList groupList = new GroupList();
        groupList.setGroupID(params[0].getGroupID());

        //Create Object for Model
        ServerRequest request = new ServerRequest();
        request.setOperation("enroll_group_into_event");
        request.setEventList(eventList);
        request.setGroupList(groupList);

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

}
