/*
 * Lists coaches for an admin and opens CoachListDetails, either for a tapped coach or with no
 * coach from the add action. A refresh posts a "coach_list" request, and the callback stores the
 * rows, result and message. validateCall then turns a "success" result into CoachList objects
 * behind a new adapter, or shows the message as an error. Afterwards resetData always clears that
 * state and stops the indicator. Beside the adapter's list it also fills the inherited
 * coachListStaticArray, which begins with an extra placeholder coach. A saved edit reported as
 * "success" triggers a reload.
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
import com.zenlelor.trx.adapters.CoachListAdapter;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.CoachList;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManageCoach extends BaseActivity {

    private RecyclerView coachRecyclerView;
    private String coachListStatus;
    private String coachListMessage;
    /**
     * Rows of at least four columns, read by position in onSuccess.
     */
    private String[][] coachList;
    private ArrayList<CoachList> coachListArray;
    private CoachListAdapter coachAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isAdmin()) {
            finish();
        }
        setContentView(R.layout.manage_coach);

        ButterKnife.inject(this);
        prepareToolbar(R.string.toolbarCoach);
        appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);
        prepareRefreshLayout();
        // coachListEvents ends with onRefresh, so the first request goes out once the recycler
        // view has its layout manager and touch listener.
        coachListEvents();
    }

    private void coachListEvents() {
        coachRecyclerView = (RecyclerView) findViewById(R.id.coachListView);
        coachRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        coachRecyclerView.setLayoutManager(layoutManager);

        coachRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), coachRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                // Positions index coachListArray, the list without the placeholder, so each row
                // maps to the coach the adapter drew there.
                CoachList coachList = coachListArray.get(position);
                if (coachList!= null) {
                    Intent appInfo = new Intent(ManageCoach.this, CoachListDetails.class);
                    appInfo.putExtra("coach", coachList);
                    // Request code 1 matches the check in onActivityResult.
                    startActivityForResult(appInfo, 1);
                }
            }

            public void onLongItemClick(View view, int position) {
            }
        }));
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        populateCoachList();
    }

    private void resetData() {
        CoachListAdapter adapter = (CoachListAdapter) coachRecyclerView.getAdapter();

        if (adapter != null) {
            // The notify is followed by reattaching the same adapter; with no adapter set, the
            // block is skipped.
            adapter.notifyDataSetChanged();
            coachRecyclerView.setAdapter(adapter);
        }

        coachRecyclerView.refreshDrawableState();
        coachRecyclerView.setNestedScrollingEnabled(false);
        // Clearing the status and message means the next response is judged only on what it sets
        // itself. A later onFailure sets just the message, so validateCall sees "" and reports a
        // failure.
        setCoachListStatus("");
        setCoachListMessage("");
        onRefreshDone();
    }

    private void onSuccess() {
        coachListArray = new ArrayList<>();
        coachAdapter = null;
        // The old adapter is detached before rebuilding. A null or empty row array leaves no
        // adapter, and the shared list keeps what the previous load put there.
        coachRecyclerView.setAdapter(coachAdapter);
        if ((coachList != null) && (coachList.length > 0)) {
            // The shared list is rebuilt on each successful load and is one entry longer than
            // coachListArray. With three rows from the server it holds four entries: the
            // placeholder with ID "0" at index 0 and the coaches at indexes 1 to 3.
            coachListStaticArray = new ArrayList<>();
            // placeholder entry at the top of the shared list
            CoachList coach = new CoachList();
            coach.setCoachID("0");
            coach.setCoachName(getString(R.string.please_specify));
            // The placeholder's details and status are empty strings rather than null.
            coach.setCoachDetails("");
            coach.setCoachStatus("");
            coachListStaticArray.add(coach);
            for (String coachArray[] : coachList) {
                CoachList coachList = new CoachList();
                // Columns are fixed: the row {"4","name1","notes","1"} gives ID "4", name "name1",
                // details "notes" and status "1". A row with fewer than four entries throws
                // ArrayIndexOutOfBoundsException.
                coachList.setCoachID(coachArray[0]);
                coachList.setCoachName(coachArray[1]);
                coachList.setCoachDetails(coachArray[2]);
                coachList.setCoachStatus(coachArray[3]);
                coachListArray.add(coachList);
                // Each coach object is added to both lists, so the two lists share the same
                // CoachList instances.
                coachListStaticArray.add(coachList);
            }
            coachAdapter = new CoachListAdapter(coachListArray);
        }

        coachRecyclerView.setAdapter(coachAdapter);
    }

    @Override
    public void onResultFailed() {
        // The stored message, either the server's text or the throwable's message, becomes the
        // error before the base class handles the failure.
        setErrMsg(getCoachListMessage());
        super.onResultFailed();
    }

    protected void populateCoachList() {
        // Lenient parsing lets Gson accept JSON that strict mode would reject.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ServerRequest request = new ServerRequest();
        request.setOperation("coach_list");
        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                final ServerResponse resp = response.body();
                if (resp != null) {
                    setCoachList(resp.getCoachList());
                    setCoachListStatus(resp.getResult());
                    setCoachListMessage(resp.getMessage());
                }
                // Both callbacks end in validateCall, so the indicator is stopped on every
                // outcome.
                validateCall();
            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // On failure only the message is set, so the status stays as resetData last left
                // it and validateCall takes the failure branch.
                setCoachListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    private void validateCall() {
        // Only the exact string "success" counts; a null status, as when the first response has no
        // body, goes to onResultFailed.
        if ("success".equals(getCoachListStatus())) {
            onSuccess();
        }
        else {
            onResultFailed();
        }
        resetData();
    }

    @Override
    protected void prepareToolbar(int resnId) {
        super.prepareToolbar(resnId);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin, menu);
        MenuItem searchAction = menu.findItem(R.id.action_search);
        // Search and history are hidden, leaving close and add as the items this screen handles.
        searchAction.setVisible(false);
        MenuItem historyAction = menu.findItem(R.id.action_history);
        historyAction.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean processed = false;

        //noinspection SimplifiableIfStatement
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            processed = true;
        }
        else if (id == R.id.action_add) {
            // Uses the same editor and request code as a tap, but with no "coach" extra.
            Intent coachListDetailsIntent = new Intent(this, CoachListDetails.class);
            startActivityForResult(coachListDetailsIntent, 1);
            processed = true;
        }
        else {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    public String getCoachListStatus() {
        return coachListStatus;
    }

    public void setCoachListStatus(String coachListStatus) {
        this.coachListStatus = coachListStatus;
    }

    public String getCoachListMessage() {
        return coachListMessage;
    }

    public void setCoachListMessage(String coachListMessage) {
        this.coachListMessage = coachListMessage;
    }

    public void setCoachList(String[][] coachList) {
        this.coachList = coachList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check that it is the details activity with an OK result
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // get String data from Intent
                String returnSave = data.getStringExtra(getString(R.string.action_save));
                // Only "success" under the action_save key reloads the list; any other value or a
                // missing extra leaves it unchanged.
                if ("success".equals(returnSave)) {
                    onRefresh();
                }
            }
        }
    }
}
