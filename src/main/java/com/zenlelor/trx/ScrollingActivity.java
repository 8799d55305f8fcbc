/*
 * Shows the list of scheduled events for one selected date, loaded from the server. The date
 * changes by swiping the list or through a date dialog, and tapping an event opens its details.
 * onCreate sets currentDate to today and calls onRefresh, which posts an async request; its
 * callback stores the raw rows and status in fields, and validateCall either builds the adapter or
 * clears the list. The shared swipeIndicator flag blocks date swipes while a list request is
 * pending. A barcode path (scanBarCode, onActivityResult, enrollEvent, validateEnrollCall) enrolls
 * scanned ids and then relaunches the scanner.
 */
package com.zenlelor.trx;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;
import com.zenlelor.trx.adapters.EventMainListAdapter;
import com.zenlelor.trx.adapters.OnSwipeTouchListener;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;
import com.zenlelor.trx.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScrollingActivity extends BaseActivity {

    private RecyclerView eventRecyclerView;
    /**
     * Stays null until the first list response; afterwards it is rebuilt on every response and
     * backs the adapter that click positions index into.
     */
    private ArrayList<EventList> eventListArray = null;
    private EventMainListAdapter eventAdapter;
    private IntentIntegrator qrScan;
    /**
     * Raw rows from the server response; onEventListSuccess reads columns 0 to 19 of each row, so
     * every row must have at least 20 entries.
     */
    private String[][] eventList;
    private String eventListStatus;
    private String eventListMessage;

    private String enrollStatus;
    private String enrollMessage;
    private TextView myDate;
    private RecyclerView layoutSwipe;

    /**
     * True from the start of onRefresh until validateCall runs, so a second swipe cannot change
     * currentDate while the previous date's list is still loading.
     */
    private boolean swipeIndicator = false;

    private ImageView backgroundImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling);
        prepareToolbar(R.string.toolbarTraining);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareFloatingAction(getString(R.string.contact_us));
        prepareMainPicture();
        prepareRefreshLayout();
        eventListEvents();
        qrScan = new IntentIntegrator(this);
        // The scanner path adds keep-screen-on; clearing it here and in onRefresh means it only
        // stays on while scanning.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // populateCurrentDate must run before onRefresh because the request sends currentDate,
        // which is only set there.
        populateCurrentDate();
        onRefresh();
    }

    /**
     * Date handling
     */
    private void populateCurrentDate() {
        this.myDate = (TextView) findViewById(R.id.currentDate);
        this.layoutSwipe = (RecyclerView) findViewById(R.id.classListView);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        final Calendar c = Calendar.getInstance();
        // The DatePicker is never shown; it only holds today's date so getDateFromDatePicker can
        // turn it into a Date for formatting.
        DatePicker datePicker = new DatePicker(getApplicationContext());
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), null);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        currentDate = simpleDateFormat.format(getDateFromDatePicker(datePicker));
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the 0
        // to 6 index passed to getLocaleDayOfWeek.
        this.myDate.setText(getLocaleDayOfWeek(dayOfWeek - 1) + "  " + simpleDateFormat.format(getDateFromDatePicker(datePicker)));

        // The swipe listener is attached to the same RecyclerView that shows the events, so
        // horizontal swipes on the list move the date.
        this.layoutSwipe.setOnTouchListener(new OnSwipeTouchListener(ScrollingActivity.this) {
            public void onSwipeTop() {

            }

            // Moves one day forward and reloads; Calendar.add rolls over month and year ends, so
            // the last day of a month becomes the first of the next.
            public void onSwipeRight() {
                if (Boolean.FALSE.equals(swipeIndicator)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar c = Calendar.getInstance();
                    try {
                        // If currentDate cannot be parsed, c keeps the current time, so the new
                        // date becomes tomorrow.
                        c.setTime(simpleDateFormat.parse(currentDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    c.add(Calendar.DATE, 1);  // number of days to add
                    currentDate = simpleDateFormat.format(c.getTime());
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    myDate.setText(getLocaleDayOfWeek(dayOfWeek - 1) + "  " + currentDate);
                    onRefresh();
                }
            }

            public void onSwipeLeft() {
                if (Boolean.FALSE.equals(swipeIndicator)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar c = Calendar.getInstance();
                    DatePicker datePicker = new DatePicker(getApplicationContext());
                    datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH), null);
                    // The picker only stores the lower bound, one second before now, which the
                    // check below compares against.
                    datePicker.setMinDate(System.currentTimeMillis() - 1000);
                    try {
                        c.setTime(simpleDateFormat.parse(currentDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // never go back before today
                    if (c.getTimeInMillis() >= datePicker.getMinDate()) {
                        c.add(Calendar.DATE, -1);  // number of days to subtract
                        currentDate = simpleDateFormat.format(c.getTime());
                        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                        myDate.setText(getLocaleDayOfWeek(dayOfWeek - 1) + "  " + currentDate);
                        onRefresh();
                    }
                }
            }

            public void onSwipeBottom() {

            }


        });
    }

    /**
     * Prepare UI
     */
    private void prepareMainPicture() {
        backgroundImage = (ImageView) findViewById(R.id.background);
        // Picasso loads the image asynchronously; the black background with image alpha 50 out of
        // 255 dims it behind the list.
        Picasso.with(getApplicationContext()).load(Constants.SERVER_URL + "app/images/background_main_image.jpg")
                .into(backgroundImage);
        backgroundImage.setBackgroundColor(Color.BLACK);
        backgroundImage.setImageAlpha(50);
    }

    /**
     * List all events available
     */
    protected void eventListEvents() {
        // This is the same view stored as layoutSwipe, so item clicks and date swipes share one
        // list.
        eventRecyclerView = (RecyclerView) findViewById(R.id.classListView);
        eventRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager eventLayoutManager = new LinearLayoutManager(this);
        eventRecyclerView.setLayoutManager(eventLayoutManager);

        eventRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), eventRecyclerView,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Clicks only come from rows shown by an adapter built from
                                // eventListArray, so position indexes it directly.
                                EventList eventList = eventListArray.get(position);
                                if (eventList != null) {
                                    Integer eventStatus = Constants.convertStringToInteger(getApplicationContext(), eventList.getEventStatus());
                                    // Only events whose status converts to a positive integer open
                                    // details; a null, zero or negative status ignores the tap.
                                    if (eventStatus != null && eventStatus > 0) {
                                        Intent appInfo = new Intent(ScrollingActivity.this, EventMainListDetails.class);
                                        appInfo.putExtra("events", eventList);
                                        // Request code 1 is shared with the mail screen, so
                                        // returning from either one takes the same refresh path in
                                        // onActivityResult.
                                        startActivityForResult(appInfo, 1);
                                    }
                                }
                            }

                            @Override
                            public void onLongItemClick(View view, int position) {
                            }
                        })
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ZXing returns a result only for its own scan request code, so a null here means the
        // result belongs to another screen.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String barCodeResult = result.getContents();
            // A cancelled scan gives empty contents, so no enrollment runs and the scan-enroll
            // loop ends.
            if (!Constants.isStringEmpty(barCodeResult)) {
                enrollEvent(barCodeResult);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {    //request was successful, refresh list
                    Bundle bundleData = data.getExtras();
                    if (bundleData != null) {
                        // The returned notification text is keyed by the notification string
                        // resource and passed on before the list reloads.
                        setNotification(bundleData.getString(getString(R.string.notification)));
                    }
                    onNotification();
                    loadPrefData();
                    // Reloads the list for the date still held in currentDate, so changes made on
                    // the detail screen appear.
                    onRefresh();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);

        MenuItem manageItem = menu.findItem(R.id.action_manage);
        MenuItem barcodeItem = menu.findItem(R.id.action_barcode);
        MenuItem mailItem = menu.findItem(R.id.action_mail);

        mailItem.setVisible(true);
        manageItem.setVisible(false);
        barcodeItem.setVisible(false);

        if (isAdmin() || isSuperVisor()) {
            manageItem.setVisible(true);
        }
        // The barcode action needs both an admin or supervisor role and a stored "barcode"
        // preference, kept as a string, that parses to a positive number; the default "0" hides
        // it.
        if ((isAdmin() || isSuperVisor()) && Integer.parseInt(sharedPreferences.getString("barcode", "0")) > 0) {
            barcodeItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(ScrollingActivity.this, SettingsActivity.class);
            ScrollingActivity.this.startActivity(myIntent);
            return true;
        } else if (id == R.id.action_history) {
            // The dialog opens on mYear, mMonth and mDay, then moves to currentDate below when one
            // is set.
            DatePickerDialog dpd = new DatePickerDialog(ScrollingActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    // currentDate comes from the picker itself; the Calendar built next is only
                    // used to find the weekday.
                    currentDate = simpleDateFormat.format(BaseActivity.getDateFromDatePicker(view));
                    Calendar c = Calendar.getInstance();
                    c.set(year, monthOfYear, dayOfMonth);
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    myDate.setText(getLocaleDayOfWeek(dayOfWeek - 1) + "  " + currentDate);
                    onRefresh();
                }
            }, mYear, mMonth, mDay);
            if (!Constants.isStringEmpty(currentDate)) {
                // currentDate is in dd-MM-yyyy form, so the parts are day, month and year; the
                // month is reduced by 1 because the picker counts months from 0, so "03" becomes
                // 2.
                String[] curDateFormat = currentDate.split("-");
                int day = Integer.parseInt(curDateFormat[0]);
                int month = Integer.parseInt(curDateFormat[1]);
                int year = Integer.parseInt(curDateFormat[2]);
                dpd.updateDate(year, month - 1, day);
            }
            // Blocks picking any day before today, the same limit the left swipe keeps.
            dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dpd.show();
            return true;
        } else if (id == R.id.action_barcode) {
            // There is no return here, so after starting the scan the item also goes to
            // super.onOptionsItemSelected.
            scanBarCode();
        } else if (id == R.id.action_manage) {
            Intent myIntent = new Intent(ScrollingActivity.this, AdminActivity.class);
            ScrollingActivity.this.startActivity(myIntent);
            return true;
        } else if (id == R.id.action_mail) {
            Intent userMessagesDetailsIntent = new Intent(ScrollingActivity.this, MessageMainListActivity.class);
            startActivityForResult(userMessagesDetailsIntent, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Scan code bar for event enrollment
     */
    private void scanBarCode() {
        //configure ZXing scanner
        qrScan.setPrompt(getString(R.string.pass_bar_code));
        qrScan.setBeepEnabled(true);
        // The camera id is stored as a string preference and defaults to "1".
        qrScan.setCameraId(Integer.parseInt(sharedPreferences.getString("camera", "1")));
        qrScan.setBarcodeImageEnabled(true);
        qrScan.setOrientationLocked(false);
        qrScan.setCaptureActivity(CaptureActivityPortrait.class);
        qrScan.initiateScan();
        // Keeps the screen on during scanning; onRefresh clears it once the list reloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces onCreateOptionsMenu to run again, so role or barcode preference changes made
        // elsewhere show on return.
        invalidateOptionsMenu();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        swipeIndicator = true;
        // Without a unique id no request is sent, so validateCall never runs and swipeIndicator
        // stays true.
        if (!Constants.isStringEmpty(_uniqueId)) {
            populateEventList();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void resetData() {
        // Re-setting the current adapter after the change notice redraws the list; when no events
        // came back the adapter is null and this step is skipped.
        EventMainListAdapter adapter = (EventMainListAdapter) eventRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            eventRecyclerView.setAdapter(adapter);
        }
        eventRecyclerView.refreshDrawableState();
        eventRecyclerView.setNestedScrollingEnabled(false);
        // Clearing status and message matters because a response with no body leaves them
        // untouched, and a stale "success" would otherwise be reused.
        setEventListStatus("");
        setEventListMessage("");
        onRefreshDone();
    }

    /**
     * Load Event List information from server
     */
    private void populateEventList() {
        // A lenient Gson accepts loosely formatted JSON; a new Retrofit client is built for each
        // request.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // prepare call
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();
        // Sends operation "eventMainList" with the selected date and the user's unique id.
        request.setOperation("eventMainList");
        EventList eventList = new EventList();
        eventList.setEventDate(currentDate);
        User user = new User();
        user.setUnique_id(_uniqueId);
        request.setUser(user);
        request.setEventList(eventList);
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, so the status stays
                // cleared and validateCall takes the failure branch.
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
                // Only the message is set here; the status is still empty from the last reset,
                // which sends validateCall to the error path.
                setEventListMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    /**
     * Check for call state
     */
    private void validateCall() {
        // Unblocks swipes whatever the outcome, once the response has been handled.
        swipeIndicator = false;
        if ("success".equals(getEventListStatus())) {
            backgroundImage.setVisibility(View.INVISIBLE);
            onEventListSuccess();
        } else {
            // The background image is shown only when no list is displayed.
            backgroundImage.setVisibility(View.VISIBLE);
            setErrMsg(getEventListMessage());
            onResultFailed();
            resetEventList();
        }
        resetData();
    }

    private void resetEventList() {
        eventListArray = new ArrayList<>();
        eventAdapter = new EventMainListAdapter(eventListArray);
        eventAdapter.notifyDataSetChanged();
        ScrollingActivity.this.eventRecyclerView.setAdapter(eventAdapter);
    }

    /**
     * Parse Call response
     */
    private void onEventListSuccess() {
        eventListArray = new ArrayList<>();
        // The old adapter is removed first; if the rows are null or empty the adapter stays null
        // and a successful response shows an empty list.
        eventAdapter = null;
        eventRecyclerView.setAdapter(eventAdapter);
        if (eventList != null && eventList.length > 0) {
            for (String[] eventItem : eventList) {
                // This local EventList hides the String[][] field of the same name inside the
                // loop; eventItem is the raw row, and a row with fewer than 20 entries throws
                // ArrayIndexOutOfBoundsException.
                EventList eventList = new EventList();
                eventList.setEventID(eventItem[0]);
                eventList.setEventDate(eventItem[1]);
                eventList.setEventStartTime(eventItem[2]);
                eventList.setEventEndTime(eventItem[3]);
                eventList.setEventAvailability(eventItem[4]);
                eventList.setEventStatus(eventItem[5]);
                eventList.setClassID(eventItem[6]);
                eventList.setClassName(eventItem[7]);
                eventList.setClassIMG(eventItem[8]);
                eventList.setPlaceID(eventItem[9]);
                eventList.setPlaceName(eventItem[10]);
                eventList.setPlaceLatitude(eventItem[11]);
                eventList.setPlaceLongitude(eventItem[12]);
                eventList.setEventEnrolled(eventItem[13]);
                eventList.setEventEnrolledCount(eventItem[14]);
                eventList.setExpiryStatus(eventItem[15]);
                eventList.setEventScheduledDate(eventItem[16]);
                eventList.setEventScheduledTime(eventItem[17]);
                eventList.setCoachID(eventItem[18]);
                eventList.setCoachName(eventItem[19]);
                eventListArray.add(eventList);
            }
            eventAdapter = new EventMainListAdapter(eventListArray);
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

    /**
     * Enroll User into event
     *
     * @param userId
     */
    protected void enrollEvent(String userId) {
        // The scanned barcode contents are used as the user id; the large spinner stays until
        // validateEnrollCall calls onRefreshDone.
        if (!Constants.isStringEmpty(userId)) {
            swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
            swipeRefreshLayout.setRefreshing(true);
            enrollEventDetails(userId);
        }
    }

    /**
     * Confirm parsing call
     */
    private void onEnrollSuccess() {
        ToastUtil.showShortImage(getApplicationContext(), "success");
    }

    private void onEnrollFailed() {
        ToastUtil.showShortImage(getApplicationContext(), "failure");
    }

    /**
     * Enroll User into event
     *
     * @param userId
     */
    private void enrollEventDetails(String userId) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        EventList eventList = new EventList();
        // A fixed event id of "-1" is sent instead of any event from the list, with operation
        // "enroll_gym".
        eventList.setEventID("-1");
        User userList = new User();
        userList.setUnique_id(userId);
        ServerRequest request = new ServerRequest();
        request.setOperation("enroll_gym");
        request.setEventList(eventList);
        request.setUser(userList);
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    setEnrollStatus(resp.getResult());
                    setEnrollMessage(resp.getMessage());
                }
                validateEnrollCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                setEnrollMessage(t.getMessage());
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateEnrollCall();
            }
        });
    }

    /**
     * Shows a success or failure toast; enrollMessage is stored but not shown here.
     */
    private void validateEnrollCall() {
        if ("success".equals(getEnrollStatus())) {
            onEnrollSuccess();
        } else {
            onEnrollFailed();
        }
        // Cleared so the next scan's result is judged on its own response and not on this one's
        // status.
        setEnrollStatus("");
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // Relaunches the scanner after each enrollment, so ids can be scanned one after another
        // until a scan returns empty.
        scanBarCode();
        onRefreshDone();
    }

    public String getEnrollStatus() {
        return enrollStatus;
    }

    public void setEnrollStatus(String enrollStatus) {
        this.enrollStatus = enrollStatus;
    }

    public String getEnrollMessage() {
        return enrollMessage;
    }

    public void setEnrollMessage(String enrollMessage) {
        this.enrollMessage = enrollMessage;
    }
}
