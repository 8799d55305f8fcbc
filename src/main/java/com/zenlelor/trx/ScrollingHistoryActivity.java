/*
 * Shows the event history of the user identified by _uniqueId for one day, fetched from the
 * server. The list view is set up once at creation. Every resume, refresh or date picked from the
 * menu sends an eventHistoryList request carrying the selected date and that id. The asynchronous
 * reply stores raw rows, a result code and a message in fields, and validateCall reads them: a
 * "success" result turns the rows into list items, and anything else shows the message and empties
 * the list. resetData then clears the result code and message, so each reply is judged on its own.
 */
package com.zenlelor.trx;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.EventHistoryListAdapter;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScrollingHistoryActivity extends BaseActivity {
    private RecyclerView eventRecyclerView;
    private EventHistoryListAdapter eventAdapter;
    private ArrayList<EventList> eventListArray = null;
    private String eventListStatus;
    private String eventListMessage;
	/**
	 * Raw rows from the last reply that had a body. Each row is read by position as id, date,
	 * start time, end time, class id, class name, class image, place id and place name, so every
	 * row needs at least nine entries.
	 */
	private String[][] eventList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling_history);

        prepareToolbar(R.string.toolbarEventsHistory);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareRefreshLayout();

        // Only the list is configured here; the first request is sent from onResume, which runs
        // after onCreate.
        eventListEvents();

    }

    protected void eventListEvents() {
        eventRecyclerView = (RecyclerView) findViewById(R.id.classListHistoryView);
        eventRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        eventRecyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close item and the toolbar's up arrow, enabled in prepareToolbar, both end the
        // activity.
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            return true;
        }else if (id == R.id.action_history) {
            // The picker opens on mYear, mMonth and mDay unless a date was already chosen. Picking
            // a date stores it as dd-MM-yyyy text and reloads the list for that day.
            DatePickerDialog dpd = new DatePickerDialog(ScrollingHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                    currentDate = format.format(getDateFromDatePicker(view));
                    onRefresh();
                }
            }, mYear, mMonth, mDay);
            // Turns the stored dd-MM-yyyy text back into numbers so the picker reopens on the
            // chosen day. The picker counts months from zero, so a stored month of 03 is passed as
            // 2.
            if(!Constants.isStringEmpty(currentDate)) {
                String[] curDateFormat = currentDate.split("-");
                int day = Integer.parseInt(curDateFormat[0]);
                int month = Integer.parseInt(curDateFormat[1]);
                int year = Integer.parseInt(curDateFormat[2]);
                dpd.updateDate(year, month - 1, day);
            }
            dpd.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void prepareToolbar(int titleID) {
        super.prepareToolbar(titleID);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, including the first display after onCreate, so
        // the list follows the current date selection.
        populateEventList();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        populateEventList();
    }

    /**
     * Runs after every reply, successful or not. Clearing the status and message means a later
     * reply with no body fails in validateCall instead of reusing an old "success". onRefreshDone
     * is called whatever the outcome.
     */
    protected void resetData() {
        EventHistoryListAdapter eventAdapter = (EventHistoryListAdapter) eventRecyclerView.getAdapter();
        if (eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
            eventRecyclerView.setAdapter(eventAdapter);
        }
        eventRecyclerView.refreshDrawableState();
        eventRecyclerView.setNestedScrollingEnabled(false);
        setEventListStatus("");
        setEventListMessage("");
        onRefreshDone();
    }

    private void populateEventList() {

        // Lenient Gson accepts replies that are not strict JSON. A new Retrofit client is built
        // for each request against Constants.SERVER_URL.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();
        request.setOperation("eventHistoryList");
        EventList eventList = new EventList();
        // The date chosen in the picker, in dd-MM-yyyy form, selects which day the server returns.
        eventList.setEventDate(currentDate);
        User user = new User();
        user.setUnique_id(_uniqueId);
        request.setUser(user);
        request.setEventList(eventList);
        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new Callback<ServerResponse>() {
                             @Override
                             public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                                 // A reply without a body leaves the fields as they were. After
                                 // resetData that means an empty status, so validateCall takes the
                                 // failure path.
                                 ServerResponse resp = response.body();
                                 if (resp != null) {
                                     setEventList(resp.getEventList());
                                     setEventListStatus(resp.getResult());
                                     setEventListMessage(resp.getMessage());
                                 }
                                 validateCall();
                             }

                             @Override
                             public void onFailure(Call<ServerResponse> call, Throwable t) {
                                 // The throwable's message becomes the error text used by
                                 // validateCall. No status is set here, so the failure path is
                                 // taken.
                                 setEventListMessage(t.getMessage());
                                 Log.d(Constants.TAG, "failure");
                                 call.cancel();
                                 validateCall();
                             }
                         }

        );
    }

    /**
     * Uses the fields the callback has just set to decide between building the list and showing
     * the error; resetData runs last in both cases.
     */
    private void validateCall() {
        if ("success".equals(getEventListStatus()))
            onEventListSuccess();
        else {
            String tmpErrorMsg = getEventListMessage();
            setErrMsg(tmpErrorMsg);
            onResultFailed();
            resetEventList();
        }
        resetData();
    }

    /**
     * Attaches an adapter over an empty list, so a failed load shows no stale events.
     */
    private void resetEventList() {

        eventListArray = new ArrayList<>();
        eventAdapter = new EventHistoryListAdapter(eventListArray);
        eventAdapter.notifyDataSetChanged();
        eventRecyclerView.setAdapter(eventAdapter);
    }

    /**
     * The adapter is detached first. When the reply has no rows, the list is left with no adapter.
     * Otherwise a new adapter over freshly built items is attached, one item per row in reply
     * order; for example, two rows give two items.
     */
    private void onEventListSuccess() {
        eventListArray = new ArrayList<>();
        eventAdapter = null;
        eventRecyclerView.setAdapter(eventAdapter);
        if (eventList != null && eventList.length > 0) {
            for (String[] eventItem : eventList) {
                EventList eventList = new EventList();
                eventList.setEventID(eventItem[0]);
                eventList.setEventDate(eventItem[1]);
                eventList.setEventStartTime(eventItem[2]);
                eventList.setEventEndTime(eventItem[3]);
                eventList.setClassID(eventItem[4]);
                eventList.setClassName(eventItem[5]);
                eventList.setClassIMG(eventItem[6]);
                eventList.setPlaceID(eventItem[7]);
                eventList.setPlaceName(eventItem[8]);
                eventListArray.add(eventList);
            }
            eventAdapter = new EventHistoryListAdapter(eventListArray);
        }
        eventRecyclerView.setAdapter(eventAdapter);
    }

    public String getEventListStatus() {
        return eventListStatus;
    }

    public void setEventListStatus(String eventListStatus) {
        this.eventListStatus = eventListStatus;
    }

    public String getEventListMessage() {
        return eventListMessage;
    }

    public void setEventListMessage(String eventListMessage) {
        this.eventListMessage = eventListMessage;
    }

    public void setEventList(String[][] eventList) {
        this.eventList = eventList;
    }
}
