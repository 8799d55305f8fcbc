/*
 * Shows one event passed in the launching intent, offers to enroll, cancel enrolment or join the
 * waiting list, and sends the chosen action to the server. onCreate binds the views, then
 * prepareInputs fills them and sets the counters that onCreateOptionsMenu reads to show at most
 * one action. Picking an action runs validate, then enrollment shows a progress dialog and
 * enrollmentProcess posts the request asynchronously. Both Retrofit callbacks end in validateCall,
 * which either schedules or cancels a reminder and finishes with RESULT_OK, or reports the error.
 * submitStatus and submitMessage carry the server reply from the callback to validateCall.
 */
package com.zenlelor.trx;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.AlarmReceiver;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventMainListDetails extends BaseActivity {
    /**
     * Extras of the launching intent. When there are none, the screen keeps its default counters
     * and shows no action.
     */
    private Bundle bundleData;

    @InjectView(R.id.classIMG) ImageView _classIMG;
    @InjectView(R.id.eventLocation) ImageButton _eventLocation;
    @InjectView(R.id.input_event_date) TextView _eventDate;
    @InjectView(R.id.input_event_availability) TextView _eventAvailability;
    @InjectView(R.id.input_event_start_time) TextView _eventStartTime;
    @InjectView(R.id.input_event_end_time) TextView _eventEndTime;
    @InjectView(R.id.input_event_class) TextView _eventClass;
    @InjectView(R.id.input_event_place) TextView _eventPlace;

    private String _eventID;
    /**
     * Enrolment flag as text. It is parsed as an integer, where 1 means already enrolled and 0
     * means not enrolled.
     */
    private String _eventEnrolled;
    /**
     * Coordinates as text, pasted unchanged into the navigation link.
     */
    private String _placeLatitude;
    private String _placeLongitude;
    /**
     * Result and message of the last server reply, read by validateCall.
     */
    private String submitStatus;
    private String submitMessage;

    /**
     * All counters start at 0. Menu actions need a status above 0, so nothing is offered until
     * prepareInputs sets them.
     */
    private Integer _eventStatus = 0;
    private Integer _expiryStatus = 0;
    private Integer _availability = 0;
    private Integer _enrolledCount = 0;
    /**
     * Free places, computed as availability minus enrolled count without clamping. For example 10
     * - 12 gives -2, which every check treats as full.
     */
    private Integer _enrollLeft = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_details);
        // Binding must happen before prepareInputs, which writes into the bound views.
        ButterKnife.inject(this);

        prepareInputs();
        prepareToolbar(R.string.toolbarEventDetails);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        _eventLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both coordinates must be present, otherwise the button does nothing.
                if(!Constants.isStringEmpty(_placeLatitude) && !Constants.isStringEmpty(_placeLongitude)) {
                    try {
                        // Opens navigation to the coordinates at zoom level 10 through a universal
                        // link.
                        String url = "https://waze.com/ul?ll="+_placeLatitude+","+_placeLongitude+"&z=10&navigate=yes";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch(ActivityNotFoundException ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void prepareInputs()
    {
        // Counters are reset before reading the bundle, so a missing bundle leaves every action
        // hidden.
        _eventStatus = 0;
        _expiryStatus = 0;
        _availability = 0;
        _enrolledCount = 0;
        _enrollLeft = 0;
        bundleData = getIntent().getExtras();
        if(bundleData != null) {
            EventList eventList = (EventList) bundleData.getSerializable("events");
            // The tag keeps the image key alongside the image drawn from it.
            _classIMG.setTag(eventList.getClassIMG());
            setImageResource(eventList.getClassIMG(), this._classIMG);
            _eventID = eventList.getEventID();
            _eventDate.setText( eventList.getEventDate() );
            _eventStartTime.setText( eventList.getEventStartTime() );
            _eventEndTime.setText( eventList.getEventEndTime() );
            _eventEnrolled = eventList.getEventEnrolled();
            String availability = eventList.getEventAvailability();
            String enrolledCount = eventList.getEventEnrolledCount();
            // Free places are shown clamped at zero. For example availability "10" and enrolled
            // "7" show "3/10", while enrolled "12" shows "0/10".
            Integer enrollLeft = Integer.parseInt(availability)-Integer.parseInt(enrolledCount);
            if(enrollLeft < 0) {enrollLeft = 0;}
            _eventAvailability.setText( enrollLeft + "/" +availability );
            _eventClass.setText( eventList.getClassName() );
            _eventPlace.setText( eventList.getPlaceName() );
            _placeLatitude = eventList.getPlaceLatitude();
            _placeLongitude = eventList.getPlaceLongitude();

            _eventStatus = Constants.convertStringToInteger(getApplicationContext(), eventList.getEventStatus() );
            _expiryStatus = Constants.convertStringToInteger(getApplicationContext(), eventList.getExpiryStatus() );
            _availability = Constants.convertStringToInteger(getApplicationContext(), eventList.getEventAvailability() );
            _enrolledCount = Constants.convertStringToInteger(getApplicationContext(), eventList.getEventEnrolledCount() );
            // Unlike the displayed value, this difference is not clamped. Any result of zero or
            // less counts as full in the menu and notification logic.
            _enrollLeft = (_availability-_enrolledCount);
        }
    }

    @Override
    protected void prepareToolbar(int title)
    {
        super.prepareToolbar( title );
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
        {
            // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit transition runs after the activity begins closing.
        overridePendingTransitionExit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enroll, menu);
        // All three actions start hidden, and the if/else chain below reveals at most one.
        MenuItem enrollAction = menu.findItem(R.id.action_enroll);
        enrollAction.setVisible(false);
        MenuItem cancelAction = menu.findItem(R.id.action_unroll);
        cancelAction.setVisible(false);
        MenuItem waitingAction = menu.findItem(R.id.action_waitinglist);
        waitingAction.setVisible(false);

        // An action is offered only when both the event status and the expiry status are above 0.
        if(_eventStatus != null && _expiryStatus != null) {
            if (_eventStatus > 0 && _expiryStatus > 0) {
                if(!Constants.isStringEmpty(_eventEnrolled)) {
                    // Example: flag "0", availability 10 and enrolled 10 give _enrollLeft 0, so
                    // the waiting list is shown. Flag "1" always shows the cancel action.
                    if(Integer.parseInt(_eventEnrolled) == 1) {cancelAction.setVisible(true);} // event enrolled
                    else if (_enrollLeft > 0) {enrollAction.setVisible(true);} // course/event is open for enroll
                    else if(Integer.parseInt(_eventEnrolled) == 0) {waitingAction.setVisible(true);} // course/event is full so enroll to waiting list
                }
                else {
                    // With no enrolled flag, any free place offers enrolling, as above.
                    if (_enrollLeft > 0) {enrollAction.setVisible(true);} // open for enroll
                    else {waitingAction.setVisible(true);} // course/event is full, so enroll to waiting list
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Closing or going up finishes without setting a result.
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            return true;
        }

        // Each of the three actions passes its item ID on, and enrollmentProcess turns that ID
        // into the server operation name.
        if (id == R.id.action_enroll) {
            hideSoftKeyboard();
            enrollment(id);
        }
        else if (id == R.id.action_unroll) {
            hideSoftKeyboard();
            enrollment(id);
        }
        else if (id == R.id.action_waitinglist) {
            hideSoftKeyboard();
            enrollment(id);
        }

        return super.onOptionsItemSelected(item);
    }

    protected boolean validate() {
        boolean valid = true;
        // Both checks always run, so each missing value sets its own error. _uniqueId is
        // inherited.
        if(Constants.isStringEmpty(_eventID)) { setErrMsg(getString(R.string.event_id_is_mandatory)); valid = false; }
        if(Constants.isStringEmpty(_uniqueId)) { setErrMsg(getString(R.string.unique_id_mandatory)); valid = false; }
        return valid;
    }

    private void enrollment(int id)
    {
        // Nothing is sent when validation fails. The error set in validate is reported through
        // onResultFailed.
        if (!validate()) { onResultFailed(); }
        else
        {
            // The dialog is dismissed in validateCall once either callback has finished.
            progressDialog = new ProgressDialog(EventMainListDetails.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            enrollmentProcess(id);
        }
    }

    private void onSubmitSuccess()
    {
        if(sharedPreferences != null) {
            // The notification preference defaults to "1", so reminders are on when it was never
            // set.
            Boolean getStatus = "1".equals(sharedPreferences.getString("notification", "1"));
            if(Boolean.TRUE.equals(getStatus))
            {
                // This repeats the menu's branching on the same flag. Flag 1 means the submitted
                // action was a cancellation, so the reminder is removed. Free places mean it was
                // an enrolment, so a reminder is scheduled. A waiting-list entry leads to neither.
                if(!Constants.isStringEmpty(_eventEnrolled)) {
                    if(Integer.parseInt(_eventEnrolled) == 1) {unrollNotification();} // event enrolled
                    else if (_enrollLeft > 0) {enrollNotification();} // course/event is open for enroll
                }
                else {
                    if (_enrollLeft > 0) {enrollNotification();} // course/event is open for enroll
                }
            }
        }
        // Result extras are keyed by string resources and carry the server message back to the
        // caller.
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.action_save), "success");
        intent.putExtra(getString(R.string.notification), getSubmitMessage());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void enrollNotification()
    {
        StringBuilder notification = new StringBuilder();
        // The reminder text is built from what the views currently display.
        notification.append(getString(R.string.course_name)).append(_eventClass.getText()).append("\n");
        notification.append(getString(R.string.course_begin_at)).append(_eventStartTime.getText()).append("\n");
        String givenDateString = _eventDate.getText() + " " + _eventStartTime.getText();
        // The date and time views must hold text such as yyyy-MM-dd and HH:mm for the parse to
        // succeed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // Lead time comes from the preferences in minutes, with a default constant, and is
            // converted to milliseconds.
            long getInterval = TimeUnit.MINUTES.toMillis(sharedPreferences.getInt("EXTRA_TIMER", Constants.DEFAULT_MINUTES_DURATION));

            Date mDate = sdf.parse(givenDateString);
            long timeInMilliseconds = mDate.getTime();

            Calendar c = Calendar.getInstance();
            // Formatting and re-parsing the current time drops the seconds, so both times compare
            // at minute precision.
            String formattedDate = sdf.format(c.getTime());
            Date cDate = sdf.parse(formattedDate);
            long currentTime = cDate.getTime();

            // The alarm is set only if start minus lead time is still ahead. Example: start 18:00
            // with a 30-minute lead. At 17:45, 18:00 - 18:15 is negative and no alarm is set. At
            // 17:00 the alarm fires at 17:30.
            if((timeInMilliseconds -(currentTime+getInterval)) > 0) {
                Intent alarmIntent = new Intent(this, AlarmReceiver.class);
                alarmIntent.putExtra("EXTRA_MESSAGE", notification.toString());
                alarmIntent.putExtra("NOTIFICATION_ID", Integer.parseInt(_eventID));
                // The event ID is also the request code, so each event keeps its own reminder.
                pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(_eventID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                triggerAlarmManager(timeInMilliseconds - getInterval);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void unrollNotification()
    {
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        // The intent must match the one used when scheduling, same receiver and the event ID as
        // request code, for the stored pendingIntent to refer to that event's alarm.
        pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(_eventID), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        stopAlarmManager(Integer.parseInt(_eventID));
    }

    private void enrollmentProcess(final int id)
    {
        // The lenient parser accepts loosely formed JSON in replies.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL).addConverterFactory(GsonConverterFactory.create(gson)).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        EventList eventList = new EventList();
        eventList.setEventID( _eventID );

        User userList = new User();
        userList.setUnique_id( _uniqueId );

        ServerRequest request = new ServerRequest();
        // Maps the menu item to the operation name the server expects.
        if (id == R.id.action_enroll) { request.setOperation("enroll_event"); }
        else if (id == R.id.action_unroll) { request.setOperation("unroll_event"); }
        else if (id == R.id.action_waitinglist) { request.setOperation("enroll_waiting"); }

        request.setEventList(eventList);
        request.setUser(userList);
        // The call runs in the background. Retrofit delivers the callbacks on the Android main
        // thread, where the dialog and finish can be used.
        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // error responses carry no body
                if (resp != null) {
                    // The reply is stored in fields rather than passed along, because validateCall
                    // reads it through the getters.
                    setSubmitStatus(resp.getResult());
                    setSubmitMessage(resp.getMessage());
                    Log.d(Constants.TAG, "" + resp.getMessage());
                }
                validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure" );
                call.cancel();
                // A network failure also goes through validateCall, which finishes with either
                // success or the error path.
                validateCall();
            }
        });
    }

    private void validateCall()
    {
        // Only the exact result "success" counts as success. Any other value, or null, is reported
        // as an error with the server's message.
        if("success".equals( getSubmitStatus() ))
        {
            onSubmitSuccess();
        }
        else
        {
            setErrMsg( getSubmitMessage() );
            onResultFailed();
        }
        progressDialog.dismiss();
        // The message is cleared after use, but submitStatus keeps its value.
        setSubmitMessage( "" );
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
