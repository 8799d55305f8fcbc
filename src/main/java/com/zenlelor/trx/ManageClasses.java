/*
 * Lists classes for an admin and opens an editor, either for a tapped class or with no class from
 * the add action. A refresh sends a "classList" request, and the callback stores the rows, result
 * and message in fields. validateCall then either turns the rows into ClassList objects behind a
 * new adapter or reports the message as an error. resetData runs last on every path: it clears the
 * status and message and stops the refresh indicator. The list that is built is also published to
 * the inherited classListStaticArray. When the editor returns RESULT_OK with "success" under the
 * action_save key, the list reloads.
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
import com.zenlelor.trx.adapters.AdminClassListAdapter;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.ClassList;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManageClasses extends BaseActivity {

    private RecyclerView classRecyclerView;
    /**
     * Holds the server's result only between the callback and resetData, which blanks it again.
     */
    private String classListStatus;
    private String classListMessage;
    /**
     * One row per class, with at least five columns read by position in onClassListSuccess.
     */
    private String[][] classList;
    private ArrayList<ClassList> classListArray;
    private AdminClassListAdapter classAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isAdmin()) {
            finish();
        }
        setContentView(R.layout.manage_classes);

        prepareToolbar(R.string.toolbarClasses);
        appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);
        ButterKnife.inject(this);
        prepareRefreshLayout();
        // classListEvents ends by calling onRefresh, so the first load starts as soon as the
        // recycler view is set up.
        classListEvents();
    }

    protected void classListEvents() {
        classRecyclerView = (RecyclerView) findViewById(R.id.classListView);
        classRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        classRecyclerView.setLayoutManager(layoutManager);

        classRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), classRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                ClassList classList = classListArray.get(position);
                if (classList!= null) {
                    Intent appInfo = new Intent(ManageClasses.this, AdminClassListDetails.class);
                    // The ClassList object travels as an Intent extra, so the editor gets the
                    // tapped class's fields.
                    appInfo.putExtra("classes", classList);
                    // Request code 1 is the value onActivityResult checks before reloading.
                    startActivityForResult(appInfo, 1);
                }
            }

            public void onLongItemClick(View view, int position) {
            }
        }));
        onRefresh();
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
        // The admin menu's search and history items are hidden, leaving close and add as the items
        // this screen acts on.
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
            // Uses the same editor and request code as a tap, but with no "classes" extra.
            Intent classListDetailsIntent = new Intent(this, AdminClassListDetails.class);
            startActivityForResult(classListDetailsIntent, 1);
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
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadClasses();
    }
    protected void resetData() {
        AdminClassListAdapter adapter = (AdminClassListAdapter) classRecyclerView.getAdapter();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The adapter is reattached after the notify; when onClassListSuccess left no adapter,
            // this block is skipped.
            classRecyclerView.setAdapter(adapter);
        }

        classRecyclerView.refreshDrawableState();
        classRecyclerView.setNestedScrollingEnabled(false);
        // Blanking the status and message stops a later call from reading stale values. For
        // example, a refresh that fails after a successful one sets only the message in onFailure,
        // so the status is "" and validateCall reports the failure.
        setClassListStatus("");
        setClassListMessage("");
        onRefreshDone();
    }

    private void loadClasses() {
        // Lenient parsing lets Gson accept JSON that its strict mode would reject.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ServerRequest request = new ServerRequest();
        request.setOperation("classList");
        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                final ServerResponse resp = response.body();
                if (resp != null) {
                    setClassList(resp.getClassList());
                    setClassListStatus(resp.getResult());
                    setClassListMessage(resp.getMessage());
                }
                // Both callbacks end here, so resetData and onRefreshDone run whatever the
                // outcome.
                validateCall();
            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // A transport failure leaves the status as resetData blanked it, so validateCall
                // takes the failure branch and shows this text.
                setClassListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    private void validateCall() {
        // Only the exact string "success" counts; a null status, as on the first load when the
        // body is null, goes to onResultFailed.
        if ("success".equals(getClassListStatus())) {
            onClassListSuccess();
        }
        else {
            onResultFailed();
        }
        resetData();
    }

    private void onClassListSuccess() {
        classListArray = new ArrayList<>();
        // The old adapter is detached first. If the reply has no rows, the list is left with no
        // adapter and classListStaticArray keeps its previous contents.
        classAdapter = null;
        classRecyclerView.setAdapter(classAdapter);
        if ((classList != null) && (classList.length > 0)) {
            for (String classArray[] : classList) {
                ClassList classList = new ClassList();
                // Columns are read by fixed position: the row {"7","Intro","text","img2","1"}
                // gives ID "7", name "Intro", details "text", image "img2" and status "1". A row
                // with fewer than five entries throws ArrayIndexOutOfBoundsException.
                classList.setClassID(classArray[0]);
                classList.setClassName(classArray[1]);
                classList.setClassDetails(classArray[2]);
                classList.setClassIMG(classArray[3]);
                classList.setClassStatus(classArray[4]);
                classListArray.add(classList);
            }
            // The inherited shared list ends up as the very list behind the adapter, so a change
            // made through either one is seen by both.
            classListStaticArray = new ArrayList<>();
            classListStaticArray = classListArray;
            classAdapter = new AdminClassListAdapter(classListArray);
        }

        classRecyclerView.setAdapter(classAdapter);
    }

    @Override
    public void onResultFailed() {
        // The stored message, which is the server's text or the throwable's message, is set as the
        // error before the base class handles the failure.
        setErrMsg(getClassListMessage());
        super.onResultFailed();
    }
    public String getClassListStatus() {
        return classListStatus;
    }

    public void setClassListStatus(String classListStatus) {
        this.classListStatus = classListStatus;
    }

    public String getClassListMessage() {
        return classListMessage;
    }

    public void setClassListMessage(String classListMessage) {
        this.classListMessage = classListMessage;
    }

    public void setClassList(String[][] classList) {
        this.classList = classList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check that it is the details activity with an OK result
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // get String data from Intent
                String returnSave = data.getStringExtra(getString(R.string.action_save));
                // Only a "success" string under the action_save key triggers a reload; any other
                // value or a missing extra leaves the list as it is.
                if ("success".equals(returnSave)) {
                    onRefresh();
                }
            }
        }
    }
}
