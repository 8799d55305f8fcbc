/*
 * Shows one day's events, with the date as dd-MM-yyyy, to admins and supervisors, and fetches them
 * from the server through Retrofit. The date changes by a horizontal swipe on the list or by a
 * date picker dialog, and each change calls onRefresh, which sends a new request. Class, place and
 * coach lists are loaded into shared static arrays only when those arrays are null. Each
 * successful lookup rebuilds the rows from the last event response, so their class, place and
 * coach fields become positions in those arrays. A tapped row opens EventListDetails with request
 * code 1, and a returned save status of "success" refreshes the day.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.EventListAdapter;
import com.zenlelor.trx.adapters.OnSwipeTouchListener;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.ClassList;
import com.zenlelor.trx.lists.CoachList;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.lists.PlaceList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManageEvents extends BaseActivity {
    /**
     * Raw rows from the last event response; onSuccess reads columns 0 to 14 of each row.
     */
    private String[][] eventList;
    /**
     * Rows built from eventList; the click handler uses the adapter position as an index into this
     * list, so both must come from the same rebuild.
     */
    private ArrayList<EventList> eventListArray = null;
    private String eventListStatus;
    private String eventListMessage;
    private RecyclerView eventRecyclerView;
    private EventListAdapter eventAdapter;
    private TextView myDate;
    /**
     * Scratch counter shared by the three retrieve methods; each one resets it to 0 before its
     * search.
     */
    private int index = 0;
    private String[][] classList;
    private String classListStatus;
    private String[][] placeList;
    private String placeListStatus;
    private String[][] coachList;
    private String coachListStatus;
    /**
     * Swipes change the date only while this is false.
     */
    private boolean swipeIndicator = false;
    /**
     * Same view as eventRecyclerView (both are R.id.eventsListView); it carries the swipe
     * listener, while eventRecyclerView carries the item click listener.
     */
    private RecyclerView layoutSwipe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // finish() only schedules the close, so the rest of onCreate still runs for other users.
        if(!(isAdmin() || isSuperVisor())) {
            finish();
        }

        setContentView(R.layout.manage_events);
        ButterKnife.inject(this);

        prepareToolbar(R.string.toolbarEvents);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        prepareRefreshLayout();

        // The lookup requests are enqueued before the first event request.
        loadSpinners();

        // currentDate is set here, before eventListEvents sends the first request for that date.
        populateCurrentDate();

        // The lookup lists load asynchronously, so the first event list may arrive before them; each
        // list, once in, rebuilds the day's list from the events already received.
        eventListEvents();
    }

    /**
     * Today's date comes from a DatePicker set to the Calendar's year, month and day and is read
     * back through getDateFromDatePicker. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday, so dayOfWeek - 1 gives getLocaleDayOfWeek 0 for Sunday and 6 for Saturday.
     */
    private void populateCurrentDate() {
        myDate = (TextView) findViewById(R.id.currentDate);
        layoutSwipe = (RecyclerView) findViewById(R.id.eventsListView);
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        final Calendar c = Calendar.getInstance();
        DatePicker datePicker = new DatePicker(getApplicationContext());
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        currentDate = sdf.format(getDateFromDatePicker(datePicker));
        myDate.setText(getLocaleDayOfWeek(dayOfWeek - 1) + "  " + sdf.format(getDateFromDatePicker(datePicker)));
        // Only horizontal swipes act; the top and bottom handlers do nothing.
        layoutSwipe.setOnTouchListener(new OnSwipeTouchListener(this){
            public void onSwipeTop() {

            }

            // Moves forward one day: parse currentDate, add one day, reformat, update the label,
            // then reload. Calendar.add rolls over month and year ends.
            public void onSwipeRight() {
                if(Boolean.FALSE.equals(swipeIndicator)) {
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar c = Calendar.getInstance();
                    try {
                        // If parsing fails, the stack trace is printed and c still holds the
                        // current time, so the step starts from now.
                        c.setTime(sdf.parse(currentDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    c.add(Calendar.DATE, 1);
                    currentDate = sdf.format(c.getTime());
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    myDate.setText(getLocaleDayOfWeek(dayOfWeek-1) +   "  " + currentDate);
                    onRefresh();
                }
            }

            // Moves back one day, but only while the shown date is not earlier than the minimum
            // date of a DatePicker built for today.
            public void onSwipeLeft() {
                if(Boolean.FALSE.equals(swipeIndicator)) {
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar c = Calendar.getInstance();
                    DatePicker datePicker = new DatePicker(getApplicationContext());
                    datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
                    try {
                        c.setTime(sdf.parse(currentDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The parsed date is midnight of that day, compared in milliseconds with the
                    // picker's minimum. The check runs before subtracting, so the day after the
                    // minimum can still step back once.
                    if(c.getTimeInMillis() >= datePicker.getMinDate()) {
                        c.add(Calendar.DATE, -1);
                        currentDate = sdf.format(c.getTime());
                        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                        myDate.setText(getLocaleDayOfWeek(dayOfWeek-1) +   "  " + currentDate);
                        onRefresh();
                    }
                }
            }

            public void onSwipeBottom() {

            }

        });
    }

    /**
     * Each list is requested only while its shared array is null, so a loaded list is reused on
     * later openings. The three requests run concurrently and may finish in any order.
     */
    private void loadSpinners() {
        if(classListStaticArray == null) {
            loadClasses();
        }
        if(placeListStaticArray == null) {
            loadPlaces();
        }
        if(coachListStaticArray == null) {
            loadCoach();
        }
    }

    /**
     * Sets up the list and its click listener once, then sends the first request for currentDate.
     */
    private void eventListEvents() {
        eventRecyclerView = (RecyclerView) findViewById(R.id.eventsListView);
        eventRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(ManageEvents.this);
        eventRecyclerView.setLayoutManager(recyclerLayoutManager);

        eventRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), eventRecyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes the eventListArray from the latest rebuild.
                        EventList events = eventListArray.get(position);
                        if(events != null) {
                            Intent appInfo = new Intent(ManageEvents.this, EventListDetails.class);
                            appInfo.putExtra("events", events);
                            // Request code 1 is the one onActivityResult checks before refreshing.
                            startActivityForResult(appInfo, 1);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );

        onRefresh();
    }

    /**
     * Called by the swipes, the date picker and a successful save; each call sends a new request
     * for the current currentDate.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        populateEventList();
    }

    /**
     * Installs an empty adapter, so the list shows no rows after a failed request.
     */
    private void resetListAdapter() {
        eventListArray  = new ArrayList<>();
        eventAdapter = new EventListAdapter(eventListArray);
        eventAdapter.notifyDataSetChanged();
        eventRecyclerView.setAdapter(eventAdapter);
    }

    /**
     * Runs after every event response, whatever its outcome. Clearing the status means that a
     * later response with a null body keeps status "" and counts as failed.
     */
    private void resetData() {
        EventListAdapter eventAdapter = ((EventListAdapter) eventRecyclerView.getAdapter());
        if(eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
            eventRecyclerView.setAdapter(eventAdapter);
        }
        eventRecyclerView.refreshDrawableState();
        eventRecyclerView.setNestedScrollingEnabled(false);
        setEventListStatus("");
        setEventListMessage("");
        // Ends the refresh that onRefresh started in the base class.
        onRefreshDone();
    }

    /**
     * Rebuilds all rows from eventList. It runs after each event success and after each lookup
     * success, so a lookup that arrives after the events maps their IDs again. With eventList null
     * or empty, the adapter stays null and the list is blank.
     */
    private void onSuccess() {
        eventListArray  = new ArrayList<>();
        eventAdapter=null;
        eventRecyclerView.setAdapter(eventAdapter);
        if(eventList != null && eventList.length>0) {
            for(String[] eventItem: eventList) {
                EventList events = new EventList();
                // Column order: 0 id, 1 date, 2 and 3 start and end time, 4 availability, 5
                // status, 6 and 7 class, 8 and 9 place, 10 and 11 scheduled date and time, 12
                // private flag, 13 and 14 coach.
                events.setEventID(eventItem[0]);
                events.setEventDate(eventItem[1]);
                events.setEventStartTime(eventItem[2]);
                events.setEventEndTime(eventItem[3]);
                events.setEventAvailability(eventItem[4]);
                events.setEventStatus(eventItem[5]);
                // Only the class, place and coach id columns pass through a lookup; every other
                // column is copied as is.
                events.setClassID(retrieveClassID(eventItem[6]));
                events.setClassName(eventItem[7]);
                events.setPlaceID(retrievePlaceID(eventItem[8]));
                events.setPlaceName(eventItem[9]);
                events.setEventScheduledDate(eventItem[10]);
                events.setEventScheduledTime(eventItem[11]);
                events.setEventPrivate(eventItem[12]);
                events.setCoachID(retrieveCoachID(eventItem[13]));
                events.setCoachName(eventItem[14]);
                eventListArray.add(events);
            }
            eventAdapter  = new EventListAdapter(eventListArray);
        }
        eventRecyclerView.setAdapter(eventAdapter);
    }

    /**
     * Linear search of the shared class list. It returns the matching position as a string, or the
     * input unchanged when there is no match or the list is null. With class IDs "7", "3", "9",
     * input "3" gives "1", and input "5" gives "5".
     */
    private String retrieveClassID(String eventItem) {
        String selectedClass = eventItem;
        index = 0;
        if(classListStaticArray != null) {
            for(ClassList classList : classListStaticArray) {
                if (classList.getClassID().equals(selectedClass)) {
                    selectedClass = String.valueOf(index);
                    break;
                }
                index++;
            }
        }
        return selectedClass;
    }

    /**
     * Same search as retrieveClassID, over the shared place list and matching on getPlaceID.
     */
    private String retrievePlaceID(String eventItem) {
        String selectedPlace = eventItem;
        index = 0;
        if(placeListStaticArray != null) {
            for(PlaceList placeList : placeListStaticArray) {
                if (placeList.getPlaceID().equals(selectedPlace)) {
                    selectedPlace = String.valueOf(index);
                    break;
                }
                index++;
            }
        }
        return selectedPlace;
    }

    /**
     * Same search over the shared coach list. That list starts with the "0" placeholder, so real
     * coaches map to positions from 1 upward.
     */
    private String retrieveCoachID(String eventItem) {
        String selectedCoach = eventItem;
        index = 0;
        if(coachListStaticArray != null) {
            for(CoachList coachList : coachListStaticArray) {
                if (coachList.getCoachID().equals(selectedCoach)) {
                    selectedCoach = String.valueOf(index);
                    break;
                }
                index++;
            }
        }
        return selectedCoach;
    }

    /**
     * A failed event request clears the event list and shows eventListMessage.
     */
    public void onResultFailed(){
        resetListAdapter();
        // The message is the server's message, or the Throwable's message after a network failure.
        setErrMsg(getEventListMessage());
        super.onResultFailed();
    }

    /**
     * Builds a new Retrofit client on each call, with lenient Gson. The date is attached only when
     * currentDate is not empty. Supervisors send their own unique id with operation
     * "eventCoachList"; everyone else sends "eventList". Both callback paths end in validateCall.
     */
    private void populateEventList(){
        Gson gson = new  GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        ServerRequest eventRequest = new ServerRequest();

        if(!Constants.isStringEmpty(currentDate)) {
            EventList eventList = new EventList();
            eventList.setEventDate(currentDate);
            eventRequest.setEventList(eventList);
        }

        if(isSuperVisor()) {
            User superVisorUser = new User();
            superVisorUser.setUnique_id(_uniqueId);
            eventRequest.setUser(superVisorUser);
            eventRequest.setOperation("eventCoachList");
        }else {
            eventRequest.setOperation("eventList");
        }
        Call<ServerResponse> response = request.operation(eventRequest);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // A null body sets no fields, so the status stays as resetData left it and
                // validateCall takes the failure branch.
                if (resp != null) {
                    setEventList(resp.getEventList());
                    setEventListStatus(resp.getResult());
                    setEventListMessage(resp.getMessage());
                }
                validateCall();

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // The status is not set here, so it still holds the null or "" left from earlier,
                // and validateCall reports the failure with this message.
                setEventListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    /**
     * Only the exact string "success" counts. resetData runs after either branch, so the status
     * and message never carry over to the next response.
     */
    private void validateCall() {
        if("success".equals(getEventListStatus())) {
            onSuccess();
        } else {
            onResultFailed();
        }
        resetData();
    }

    /**
     * Adds the up arrow to the action bar, when there is one; onOptionsItemSelected handles it
     * with android.R.id.home.
     */
    @Override
    protected void prepareToolbar(int title) {
        super.prepareToolbar(title);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin, menu);
        // Search is always hidden here; Add is hidden only for supervisors.
        MenuItem menuSearch = menu.findItem(R.id.action_search);
        menuSearch.setVisible(false);

        MenuItem menuAdd = menu.findItem(R.id.action_add);
        if(isSuperVisor()) {
            menuAdd.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close item and the up arrow both finish the activity. Add opens EventListDetails
        // without an "events" extra, and History opens a date picker.
        if(id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            return true;
        } if (id == R.id.action_add) {
            Intent eventListDetailsIntent = new Intent(ManageEvents.this, EventListDetails.class);
            startActivityForResult(eventListDetailsIntent,1);
            return true;
        } else if(id == R.id.action_history) {
            // The dialog starts at mYear, mMonth and mDay from the base class; the block below
            // moves it to currentDate when that is set.
            DatePickerDialog dpd = new DatePickerDialog(this,  new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    // currentDate comes from the picker view, and the weekday comes from a
                    // Calendar set to the chosen year, month and day.
                    currentDate = sdf.format(BaseActivity.getDateFromDatePicker(view));
                    Calendar c = Calendar.getInstance();
                    c.set(year,monthOfYear,dayOfMonth);
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    myDate.setText(getLocaleDayOfWeek(dayOfWeek - 1) + "  " + currentDate);
                    onRefresh();
                }
            } , mYear, mMonth, mDay);
            if(!Constants.isStringEmpty(currentDate)) {
                // Splits dd-MM-yyyy into day, month and year; month - 1 is needed because
                // DatePicker months start at 0. "05-03-…" gives day 5 and month index 2.
                String[] curDateFormat = currentDate.split("-");
                int day = Integer.parseInt(curDateFormat[0]);
                int month = Integer.parseInt(curDateFormat[1]);
                int year = Integer.parseInt(curDateFormat[2]);
                dpd.updateDate(year, month-1, day);
            }
            dpd.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit transition after the base back handling.
        overridePendingTransitionExit();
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

    /**
     * Refreshes only when request code 1 returns RESULT_OK and the extra keyed by the action_save
     * string equals "success"; any other result leaves the list as it is.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data);
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                String saveStatus = data.getStringExtra(getString(R.string.action_save));
                if("success".equals(saveStatus)) {
                    onRefresh();
                }
            }
        }
    }

    //load Classes

    private void loadClasses() {
        // Same request pattern as populateEventList, with operation "classList"; both callback
        // paths end in validateClassesCall.
        Gson gson = new  GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        ServerRequest classRequest = new ServerRequest();
        classRequest.setOperation("classList");
        Call<ServerResponse> response = request.operation(classRequest);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    setClassList(resp.getClassList());
                    setClassListStatus(resp.getResult());
                }
                validateClassesCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateClassesCall();
            }
        });
    }

    /**
     * On success, fills the shared class list and then rebuilds the rows so their class columns
     * become positions. Calling super.onResultFailed directly skips this class's override, with
     * its resetListAdapter and setErrMsg.
     */
    private void validateClassesCall() {
        // A class list failure leaves the day's list as it is, unlike an event list failure.
        if("success".equals(getClassListStatus())) {
            onClassListSuccess();
            onSuccess();
        } else {
            super.onResultFailed();
        }
    }

    public String getClassListStatus() {
        return classListStatus;
    }

    public void setClassListStatus(String classListStatus) {
        this.classListStatus = classListStatus;
    }

    public void setClassList(String[][] classList) {
        this.classList = classList;
    }


    /**
     * Replaces the shared class list, reading columns 0 to 4: id, name, details, image and status.
     * An empty server list leaves an empty, non-null array, so loadSpinners does not request it
     * again.
     */
    private void onClassListSuccess() {
        classListStaticArray  = new ArrayList<>();
        ClassList classes;
        if(classList.length>0) {
            for(String[] classItem: classList) {
                classes = new ClassList();
                classes.setClassID(classItem[0]);
                classes.setClassName(classItem[1]);
                classes.setClassDetails(classItem[2]);
                classes.setClassIMG(classItem[3]);
                classes.setClassStatus(classItem[4]);
                classListStaticArray.add(classes);
            }
        }
    }

    //load Places

    private void loadPlaces() {
        // Uses the default Gson converter, not a lenient one; validatePlacesCall runs on both
        // callback paths.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        ServerRequest placeRequest = new ServerRequest();
        placeRequest.setOperation("placeList");
        Call<ServerResponse> response = request.operation(placeRequest);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    setPlaceList(resp.getPlaceList());
                    setPlaceListStatus(resp.getResult());
                }
                validatePlacesCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validatePlacesCall();
            }
        });
    }

    /**
     * Same handling as validateClassesCall, for the place list.
     */
    private void validatePlacesCall() {
        if("success".equals(getPlaceListStatus())) {
            onPlaceListSuccess();
            onSuccess();
        } else {
            super.onResultFailed();
        }
    }

    public String getPlaceListStatus() {
        return placeListStatus;
    }

    public void setPlaceListStatus(String placeListStatus) {
        this.placeListStatus = placeListStatus;
    }

    public void setPlaceList(String[][] placeList) {
        this.placeList = placeList;
    }

    /**
     * Replaces the shared place list, reading columns 0 to 2: id, name and status.
     */
    private void onPlaceListSuccess() {
        placeListStaticArray  = new ArrayList<>();
        PlaceList places;
        if(placeList.length>0) {
            for(String[] placeItem: placeList) {
                places = new PlaceList();
                places.setPlaceID(placeItem[0]);
                places.setPlaceName(placeItem[1]);
                places.setPlaceStatus(placeItem[2]);
                placeListStaticArray.add(places);
            }
        }
    }


    // loadCoaches

    private void loadCoach() {
        // Operation "coach_list", with the default Gson converter; validateCoachCall runs on both
        // callback paths.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        ServerRequest coachRequest = new ServerRequest();
        coachRequest.setOperation("coach_list");
        Call<ServerResponse> response = request.operation(coachRequest);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    setCoachList(resp.getCoachList());
                    setCoachListStatus(resp.getResult());
                }
                validateCoachCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCoachCall();

            }
        });
    }

    /**
     * Same handling as validateClassesCall, for the coach list.
     */
    private void validateCoachCall() {
        if("success".equals(getCoachListStatus())) {
            onCoachListSuccess();
            onSuccess();
        } else {
            super.onResultFailed();
        }
    }
    public String getCoachListStatus() {
        return coachListStatus;
    }

    public void setCoachListStatus(String coachListStatus) {
        this.coachListStatus = coachListStatus;
    }

    public void setCoachList(String[][] coachList) {
        this.coachList = coachList;
    }

    /**
     * Replaces the shared coach list, reading columns 0 to 2: id, name and status. The placeholder
     * is added only when the server returns rows. With server IDs "4" and "8", the list becomes
     * "0", "4", "8", so retrieveCoachID("8") gives "2" and "0" gives "0".
     */
    private void onCoachListSuccess() {
        coachListStaticArray  = new ArrayList<>();
        CoachList coaches;
        if(coachList.length>0) {
            // placeholder entry at the top of the shared list, as ManageCoach puts it
            coaches = new CoachList();
            coaches.setCoachID("0");
            coaches.setCoachName(getString(R.string.please_specify));
            coaches.setCoachDetails("");
            coaches.setCoachStatus("");
            coachListStaticArray.add(coaches);
            for(String[] coachItem: coachList) {
                coaches = new CoachList();
                coaches.setCoachID(coachItem[0]);
                coaches.setCoachName(coachItem[1]);
                coaches.setCoachStatus(coachItem[2]);
                coachListStaticArray.add(coaches);
            }
        }
    }

}
