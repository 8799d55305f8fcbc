/*
 * Admin screen that fetches membership plans from the server, shows them in a RecyclerView and
 * opens a detail screen for a tapped or new plan. Setup in onCreate ends with
 * memberShipListEvents, which attaches the tap handler and calls onRefresh to post a
 * "memberShipList" request. The Retrofit callback fills the raw table, status and message fields,
 * and validateCall chooses between building rows and showing the error. resetData then wipes
 * status and message and signals that refreshing is done. When the detail screen returns a
 * successful save, the list is fetched again.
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
import com.zenlelor.trx.adapters.MemberShipListAdapter;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.MembershipList;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManageMembership extends BaseActivity {

    private MemberShipListAdapter memberShipAdapter;
    private RecyclerView memberRecyclerView ;
    /**
     * Backing list for the adapter; tap positions are looked up here, so it must match what the
     * adapter displays.
     */
    private ArrayList<MembershipList> memberShipListArray;
    /**
     * Server rows of six strings each: id, name, details, period, status, bank at indexes 0 to 5.
     */
    private String[][] memberShipList;
    /**
     * Holds "success" only after a good reply; it is cleared to an empty string after each reply
     * is handled.
     */
    private String memberShipListStatus;
    private String memberShipListMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a return after finish(), the rest of onCreate still runs for non-admin users.
        if(!isAdmin())
            finish();
        setContentView(R.layout.manage_membership);

        ButterKnife.inject(this);
        prepareToolbar(R.string.toolbarMembership);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareRefreshLayout();
        memberShipListEvents();
    }

    private void memberShipListEvents() {
        memberRecyclerView= (RecyclerView) findViewById(R.id.memberShipListView);
        memberRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        memberRecyclerView.setLayoutManager(layoutManager);

        // A tap sends the plan at the same index to MembershipListDetails under the "membership"
        // key, using request code 1 so onActivityResult can recognise the reply.
        memberRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), memberRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        MembershipList membershipList =memberShipListArray.get(position);
                        if(membershipList!=null){
                            Intent appInfo = new Intent(ManageMembership.this, MembershipListDetails.class);
                            appInfo.putExtra("membership", membershipList);
                            startActivityForResult(appInfo,1);
                        }
                    }

                    @Override public void onLongItemClick(View view, int position) {

                    }
                }));

        // Triggers the first fetch right after the list is configured.
        onRefresh();

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        populateMembershipList();
    }

    /**
     * Called once per reply on both paths: refreshes the attached adapter, resets status and
     * message so stale values cannot pass the next check, and calls onRefreshDone to stop the
     * spinner.
     */
    private void resetData() {
        MemberShipListAdapter adapter=(MemberShipListAdapter) memberRecyclerView.getAdapter();
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
            memberRecyclerView.setAdapter(adapter);
        }
        memberRecyclerView.refreshDrawableState();
        memberRecyclerView.setNestedScrollingEnabled(false);
        setMemberShipListStatus("");
        setMemberShipListMessage("");
        onRefreshDone();
    }


    /**
     * Clears the view, then rebuilds from memberShipList. The shared membershipListStaticArray
     * starts with a placeholder whose id is "0", name is please_specify and other fields are
     * empty. It is followed by every server row, so 2 rows give 3 entries there and 2 in the
     * adapter. The adapter is left null when no rows arrived.
     */
    private void onSuccess() {

        memberShipListArray = new ArrayList<>();
        memberShipAdapter=null;
        memberRecyclerView.setAdapter(memberShipAdapter);
        if(memberShipList!=null && memberShipList.length>0){
            membershipListStaticArray=new ArrayList<>();
            MembershipList membership=new MembershipList();
            membership.setSubID("0");
            membership.setSubName(getString(R.string.please_specify));
            membership.setSubDetails("");
            membership.setSubPeriod("");
            membership.setSubBank("");
            membership.setSubStatus("");
            membershipListStaticArray.add(membership);
            for	(String[] strings : memberShipList) {
                membership=new MembershipList();
                membership.setSubID(strings[0]);
                membership.setSubName(strings[1]);
                membership.setSubDetails(strings[2]);
                membership.setSubPeriod(strings[3]);
                // Note the order: index 4 is status and index 5 is bank, while the placeholder
                // above sets bank before status.
                membership.setSubStatus(strings[4]);
                membership.setSubBank(strings[5]);
                memberShipListArray.add(membership);
                membershipListStaticArray.add(membership);
            }

            memberShipAdapter = new MemberShipListAdapter(memberShipListArray);
        }
        memberRecyclerView.setAdapter(memberShipAdapter);
    }

    @Override
    public void onResultFailed() {
        setErrMsg(getMemberShipListMessage());
        super.onResultFailed();
    }

    protected void populateMembershipList() {
        // Lenient parsing relaxes the JSON rules the converter applies; Retrofit is rebuilt each
        // time this runs.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();
        request.setOperation("memberShipList");
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();
                // A reply with no body skips these setters, so the status is still not "success"
                // and the error path runs.
                if (resp != null) {
                    setMemberShipList(resp.getMemberShipList());
                    setMemberShipListStatus(resp.getResult());
                    setMemberShipListMessage(resp.getMessage());
                }

                validateCall();
            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Network or conversion failure: the throwable's message becomes the text shown by
                // onResultFailed through validateCall.
                setMemberShipListMessage(t.getMessage());
                Log.d(Constants.TAG,"failure");
                call.cancel();
                validateCall();
            }
        });

    }


    private void validateCall() {

        // A null or empty status is not "success", so it goes to onResultFailed.
        if ("success".equals(getMemberShipListStatus()))
            onSuccess();
        else
            onResultFailed();

        // Always runs last, so every reply ends the refresh and leaves status and message empty.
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

        // Search and history from the shared admin menu are hidden on this screen.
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
            // Opening the details screen without a "membership" extra is how a new plan is added;
            // request code 1 is shared with taps.
            Intent memberShipListDetailsIntent = new Intent(this, MembershipListDetails.class);
            startActivityForResult(memberShipListDetailsIntent,1);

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

    public String getMemberShipListStatus() {
        return memberShipListStatus;
    }

    public void setMemberShipListStatus(String memberShipListStatus) {
        this.memberShipListStatus = memberShipListStatus;
    }

    public String getMemberShipListMessage() {
        return memberShipListMessage;
    }

    public void setMemberShipListMessage(String memberShipListMessage) {
        this.memberShipListMessage = memberShipListMessage;
    }

    public void setMemberShipList(String[][] memberShipList) {
        this.memberShipList = memberShipList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the request code is same as what is passed, here it is 1
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The save outcome is read from an extra named by the action_save string. Only the
            // exact value "success" triggers onRefresh.
            String saveStatus = data.getStringExtra(getString(R.string.action_save));
            if("success".equals(saveStatus))
                onRefresh();
        }

    }
}
