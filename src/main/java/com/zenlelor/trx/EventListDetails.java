/*
 * Edits one event record in a form and saves it to the server as an insert or an update. onCreate
 * fills the class, place and coach spinners from shared static lists before prepareInputs copies
 * an EventList passed as the "events" extra into the widgets, so the selections have items to land
 * on. Click listeners open date, time and number dialogs that write their choices straight into
 * the fields. Saving runs validate, then submitProcess posts the values through Retrofit; its
 * callback stores the server's status and message in fields that validateCall reads to either
 * return RESULT_OK or show an error. _eventID decides between insert and update and controls which
 * menu actions appear.
 */
package com.zenlelor.trx;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.ClassSpinnerAdapter;
import com.zenlelor.trx.adapters.CoachSpinnerAdapter;
import com.zenlelor.trx.adapters.PlaceSpinnerAdapter;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.ClassList;
import com.zenlelor.trx.lists.CoachList;
import com.zenlelor.trx.lists.EventList;
import com.zenlelor.trx.lists.PlaceList;
import com.zenlelor.trx.utils.Constants;
import com.zenlelor.trx.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventListDetails extends BaseActivity implements NumberPicker.OnValueChangeListener {
    @InjectView(R.id.input_event_date)
    EditText _eventDate;
    @InjectView(R.id.input_event_availability)
    EditText _eventAvailability;
    @InjectView(R.id.input_event_start_time)
    EditText _eventStartTime;
    @InjectView(R.id.input_event_end_time)
    EditText _eventEndTime;
    @InjectView(R.id.input_event_scheduled_date)
    EditText _eventScheduledDate;
    @InjectView(R.id.input_event_scheduled_time)
    EditText _eventScheduledTime;
    @InjectView(R.id.input_event_status)
    Switch _eventStatus;
    @InjectView(R.id.input_event_class)
    Spinner _eventClass;
    @InjectView(R.id.input_event_place)
    Spinner _eventPlace;
    @InjectView(R.id.input_event_coach)
    Spinner _eventCoach;
    @InjectView(R.id.input_event_private)
    Switch _eventPrivate;

    /**
     * Extras of the launching intent. It is null when the activity was started without any, which
     * leaves the form empty for a new event.
     */
    private Bundle bundleData;
    /**
     * Starts as the event from the "events" extra and is replaced by a freshly built EventList in
     * submitProcess; the registered-members action passes whichever one is current.
     */
    private EventList eventList;
    /**
     * Server ID of the event being edited. Empty or null means the form describes a new event:
     * save sends insert_event, and the duplicate and registered actions stay hidden.
     */
    private String _eventID;
    /**
     * Result of the last server reply, written by the Retrofit callback and read by validateCall.
     * Only the value "success" counts as saved.
     */
    private String submitStatus;
    private String submitMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isAdmin() && !isSuperVisor()) {
            finish();
        }
        setContentView(R.layout.manage_event_overview);
        ButterKnife.inject(this);
        // Adapters are attached before prepareInputs runs, because its setSelection calls need the
        // spinners to hold items already.
        loadSpinners();
        prepareEvents();
        prepareInputs();
        prepareToolbar(R.string.toolbarEventDetails);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }

    /**
     * Without extras nothing is filled and _eventID stays null, so a later save inserts a new
     * event. With extras, the EventList under "events" supplies every field, and its ID marks the
     * form as editing an existing event.
     */
    private void prepareInputs() {
        bundleData = getIntent().getExtras();
        if (bundleData != null) {
            eventList = (EventList) bundleData.getSerializable("events");
            _eventID = eventList.getEventID();
            _eventDate.setText(eventList.getEventDate());
            _eventStartTime.setText(eventList.getEventStartTime());
            _eventEndTime.setText(eventList.getEventEndTime());
            _eventScheduledDate.setText(eventList.getEventScheduledDate());
            _eventScheduledTime.setText(eventList.getEventScheduledTime());
            _eventAvailability.setText(eventList.getEventAvailability());
            // Status and private travel as strings: "1" checks the switch, while "0", null or any
            // other text leaves it off. submit writes them back in the same encoding.
            boolean getStatus = "1".equals(eventList.getEventStatus());
            _eventStatus.setChecked(getStatus);
            // ManageEvents hands the class, place and coach as positions in the shared lists. A
            // non-numeric or null ID throws NumberFormatException.
            _eventClass.setSelection(Integer.parseInt(eventList.getClassID()));
            _eventPlace.setSelection(Integer.parseInt(eventList.getPlaceID()));
            _eventCoach.setSelection(Integer.parseInt(eventList.getCoachID()));
            boolean getPrivate = "1".equals(eventList.getEventPrivate());
            _eventPrivate.setChecked(getPrivate);

        }
        // Rebuilds the menu so onCreateOptionsMenu sees the _eventID just read and shows or hides
        // duplicate and registered to match.
        invalidateOptionsMenu();
    }

    /**
     * A spinner whose shared list is null gets no adapter and so has no selected item. validate
     * then reports that as a missing class or place; a missing coach is not checked.
     */
    private void loadSpinners() {
        if (classListStaticArray != null) {
            loadClassesArray();
        }
        if (placeListStaticArray != null) {
            loadPlacesArray();
        }
        if (coachListStaticArray != null) {
            loadCoachArray();
        }
    }

    /**
     * Installs the click handlers for the pickers. The scheduled-date handler is installed inside
     * prepareEventDate, and place, class, coach and private get no handler here.
     */
    private void prepareEvents() {
        prepareEventDate();
        prepareEventAvailability();
        prepareEventStartTime();
        prepareEventEndTime();
        prepareEventScheduledTime();
        prepareEventStatus();
    }

    /**
     * Turning the status switch on empties the scheduled date and time, and picking either of
     * those turns the switch off again. The user therefore moves between an active status and a
     * scheduled one.
     */
    private void prepareEventStatus() {
        _eventStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_eventStatus.isChecked()) {
                    _eventScheduledDate.setText("");
                    _eventScheduledTime.setText("");
                }
            }
        });
    }

    /**
     * Both date dialogs open on BaseActivity's mYear, mMonth and mDay unless a date is known.
     * currentDate is a BaseActivity field shared by the two dialogs, so a date picked in one
     * becomes the starting date of the other.
     */
    private void prepareEventDate() {
        _eventDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(EventListDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // This is the same dd-MM-yyyy layout that the split below reads back when
                        // the dialog next opens.
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        currentDate = format.format(BaseActivity.getDateFromDatePicker(view));
                        _eventDate.setText(currentDate);
                    }
                }, mYear, mMonth, mDay);
                // With no date remembered yet, the text already in the field is converted by
                // parseDate, so the dialog opens on the stored event date.
                if (Constants.isStringEmpty(currentDate) && !Constants.isStringEmpty(_eventDate.getText().toString())) {
                    currentDate = parseDate(_eventDate.getText().toString(), yyyyMMdd);
                }
                if (!Constants.isStringEmpty(currentDate)) {
                    // The split expects day, month and year separated by dashes: day 5 and month 3
                    // become updateDate(year, 2, 5), since DatePicker counts months from 0. Text
                    // in another shape throws NumberFormatException or
                    // ArrayIndexOutOfBoundsException here.
                    String[] curDateFormat = currentDate.split("-");
                    int day = Integer.parseInt(curDateFormat[0]);
                    int month = Integer.parseInt(curDateFormat[1]);
                    int year = Integer.parseInt(curDateFormat[2]);
                    dpd.updateDate(year, month - 1, day);
                }
                dpd.show();
            }
        });

        _eventScheduledDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(EventListDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        currentDate = format.format(BaseActivity.getDateFromDatePicker(view));
                        _eventScheduledDate.setText(currentDate);
                        // Picking a scheduled date turns the status switch off, which is the other
                        // half of the rule in prepareEventStatus.
                        _eventStatus.setChecked(false);
                    }
                }, mYear, mMonth, mDay);
                // Same seeding as the event-date dialog, read from the scheduled-date field
                // instead.
                if (Constants.isStringEmpty(currentDate) && !Constants.isStringEmpty(_eventScheduledDate.getText().toString())) {
                    currentDate = BaseActivity.parseDate(_eventScheduledDate.getText().toString(), BaseActivity.yyyyMMdd);
                }
                if (!Constants.isStringEmpty(currentDate)) {
                    String[] curDateFormat = currentDate.split("-");
                    int day = Integer.parseInt(curDateFormat[0]);
                    int month = Integer.parseInt(curDateFormat[1]);
                    int year = Integer.parseInt(curDateFormat[2]);
                    dpd.updateDate(year, month - 1, day);
                }
                dpd.show();
            }
        });
    }

    private void prepareEventAvailability() {
        _eventAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberDialog(v);
            }
        });
    }

    /**
     * Opens a dialog with a NumberPicker from 0 to 100, started on the field's current number; an
     * empty field counts as 0. Only the Set button copies the picked value back, so closing the
     * dialog any other way keeps the old text. Text that is not a whole number makes parseInt
     * throw before the dialog appears.
     */
    private void showNumberDialog(View v) {
        String availableNumber = _eventAvailability.getText().toString();
        if (Constants.isStringEmpty(availableNumber)) {
            availableNumber = "0";
        }
        Integer currentAvailability = Integer.parseInt(availableNumber);
        final Dialog d = new Dialog(v.getContext());
        d.setTitle(R.string.number_availability);
        d.setContentView(R.layout.numbers_dialog);
        Button btnSet = (Button) d.findViewById(R.id.btnSet);
        btnSet.setBackgroundResource(R.drawable.button_background);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker);
        // Blocking descendant focus stops the picker's inner text box from taking focus, so the
        // value changes by scrolling rather than by typing.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np.setMaxValue(100);
        np.setMinValue(0);
        if (currentAvailability != null) {
            np.setValue(currentAvailability);
        }
        np.setWrapSelectorWheel(true);
        np.setOnValueChangedListener(this);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _eventAvailability.setText(String.valueOf(np.getValue()));
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Only logs each new value. The form reads np.getValue() when Set is pressed, not from this
     * callback.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Log.i(Constants.TAG, "" + newVal);
    }

    private void prepareEventStartTime() {

        _eventStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each time dialog opens at the current clock time, not at the time already in the
                // field.
                currentTime = Calendar.getInstance();
                int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                int minute = currentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(EventListDetails.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Produces zero-padded 24-hour text: hour 9 and minute 5 give "09:05",
                        // which is the text later passed to validateTimeStamps.
                        _eventStartTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle(R.string.eventStartTime);
                mTimePicker.show();
            }
        });
    }

    private void prepareEventEndTime() {
        _eventEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTime = Calendar.getInstance();
                int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                int minute = currentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(EventListDetails.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        _eventEndTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        // Once a start time exists, the new pair is checked at once. Only a false
                        // result from validateTimeStamps shows the warning, and the end time stays
                        // in the field either way, leaving validate to block the save.
                        if (!(_eventStartTime.getText() == null) && !Constants.isStringEmpty(_eventStartTime.getText().toString()) && Boolean.FALSE.equals(validateTimeStamps(_eventStartTime.getText().toString(), _eventEndTime.getText().toString()))) {
                            ToastUtil.showLongToast(getApplicationContext(), getString(R.string.event_end_time_invalid));
                        }
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle(R.string.eventEndTime);
                mTimePicker.show();
            }
        });
    }

    private void prepareEventScheduledTime() {
        _eventScheduledTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTime = Calendar.getInstance();
                int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                int minute = currentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(EventListDetails.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        _eventScheduledTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        // Picking a scheduled time also turns the status switch off, matching the
                        // scheduled-date dialog.
                        _eventStatus.setChecked(false);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle(R.string.label_scheduled_time);
                mTimePicker.show();
            }
        });
    }

    /**
     * Adds the up arrow to the toolbar built by the base class. The arrow sends android.R.id.home,
     * which closes the activity in onOptionsItemSelected.
     */
    @Override
    protected void prepareToolbar(int title) {
        super.prepareToolbar(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Duplicate and registered hide while _eventID is empty and show once it is set. Supervisors
     * then lose save and duplicate, which leaves them only registered for an existing event. The
     * supervisor check must run after the ID check so that it overrides that check's
     * setVisible(true).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_admin, menu);
        MenuItem saveAction = menu.findItem(R.id.action_save);
        MenuItem duplicateAction = menu.findItem(R.id.action_duplicate);
        MenuItem registeredAction = menu.findItem(R.id.action_registered);
        if (Constants.isStringEmpty(_eventID)) {
            duplicateAction.setVisible(false);
            registeredAction.setVisible(false);
        } else {
            duplicateAction.setVisible(true);
            registeredAction.setVisible(true);
        }
        if (isSuperVisor()) {
            saveAction.setVisible(false);
            duplicateAction.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.closeMenu:
            case android.R.id.home:
                finish();
                break;
            // Save starts submit, whose request runs in the background; the activity closes later
            // from validateCall, not here.
            case R.id.action_save:
                hideSoftKeyboard();
                submit();
                result = super.onOptionsItemSelected(item);
                break;
            // Duplicate keeps every input but clears the ID and the date, so the next save sends
            // insert_event as a copy. validate refuses that save until a new date is picked. The
            // menu is rebuilt to hide duplicate and registered.
            case R.id.action_duplicate:
                _eventID = "";
                _eventDate.setText("");
                invalidateOptionsMenu();
                result = super.onOptionsItemSelected(item);
                break;
            // Hands the current eventList to EventRegisteredMembers under the same "events" key
            // this activity reads, with request code 1.
            case R.id.action_registered:
                Intent registeredMembersIntent = new Intent(this, EventRegisteredMembers.class);
                registeredMembersIntent.putExtra("events", eventList);
                startActivityForResult(registeredMembersIntent, 1);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Builds the save request from the widgets. If validate fails, the message gathered during
     * validation is shown and nothing is sent. Otherwise a progress dialog stays up until
     * validateCall dismisses it.
     */
    protected void submit() {
        if (!validate()) {
            onResultFailed();
        } else {
            progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            String eventDate = _eventDate.getText().toString();
            String eventStartTime = _eventStartTime.getText().toString();
            String eventEndTime = _eventEndTime.getText().toString();
            String eventScheduledDate = _eventScheduledDate.getText().toString();
            String eventScheduledTime = _eventScheduledTime.getText().toString();
            String eventAvailability = _eventAvailability.getText().toString();
            String eventStatus;
            // Switches travel as "1" or "0", the same encoding prepareInputs reads.
            if (_eventStatus.isChecked()) {
                eventStatus = "1";
            } else {
                eventStatus = "0";
            }

            String eventPrivate;
            if (_eventPrivate.isChecked()) {
                eventPrivate = "1";
            } else {
                eventPrivate = "0";
            }
            // Each spinner hands over the ID of its selected list object. With no selection the ID
            // is sent as an empty string, which validate already rules out for class and place but
            // not for coach.
            String eventClass = "";
            if (_eventClass.getSelectedItem() != null) {
                eventClass = ((ClassList) _eventClass.getSelectedItem()).getClassID();
            }
            String eventPlace = "";
            if (_eventPlace.getSelectedItem() != null) {
                eventPlace = ((PlaceList) _eventPlace.getSelectedItem()).getPlaceID();
            }
            String eventCoach = "";
            if (_eventCoach.getSelectedItem() != null) {
                eventCoach = ((CoachList) _eventCoach.getSelectedItem()).getCoachID();
            }
            // Argument order is fixed: submitProcess reads params[0] as the date through
            // params[10] as the coach, so moving one argument here stores it in the wrong
            // EventList field.
            submitProcess(eventDate, eventStartTime, eventEndTime, eventAvailability, eventStatus, eventClass, eventPlace, eventScheduledDate, eventScheduledTime, eventPrivate, eventCoach);
        }
    }

    /**
     * Returns RESULT_OK to the caller with "success" under the key held in the action_save string
     * resource, then closes the form.
     */
    protected void onSubmitSuccess() {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.action_save), "success");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Falls back to the generic save_failed text when no check or server reply left a message,
     * then lets the base class show it.
     */
    @Override
    public void onResultFailed() {
        String tmpErrorMsg = getErrMsg();
        if (Constants.isStringEmpty(tmpErrorMsg)) {
            tmpErrorMsg = getString(R.string.save_failed);
        }
        setErrMsg(tmpErrorMsg);
        super.onResultFailed();
    }

    /**
     * Marks each empty date or time field with an inline error and moves focus to it, while class,
     * place and the start-end check report through setErrMsg instead. Every check runs even after
     * one fails, and each setErrMsg replaces the previous message. With no class and no place
     * selected, for example, the user sees only event_place_mandatory.
     */
    protected boolean validate() {
        boolean valid = true;
        String eventDate = String.valueOf(_eventDate.getText());
        String eventStartTime = String.valueOf(_eventStartTime.getText());
        String eventEndTime = String.valueOf(_eventEndTime.getText());
        // A missing class or place selection gives null, which the checks below refuse.
        String eventClass = _eventClass.getSelectedItem() == null ? null : String.valueOf(_eventClass.getSelectedItem());
        String eventPlace = _eventPlace.getSelectedItem() == null ? null : String.valueOf(_eventPlace.getSelectedItem());
        String eventCoach = String.valueOf(_eventCoach.getSelectedItem());
        String eventScheduledDate = String.valueOf(_eventScheduledDate.getText());
        String eventScheduledTime = String.valueOf(_eventScheduledTime.getText());
        if (Constants.isStringEmpty(eventDate)) {
            _eventDate.setError(getString(R.string.select_valid_event_date));
            _eventDate.requestFocus();
            valid = false;
        } else {
            _eventDate.setError(null);
            _eventDate.clearFocus();
        }
        if (Constants.isStringEmpty(eventStartTime)) {
            _eventStartTime.setError(getString(R.string.select_valid_event_start_time));
            _eventStartTime.requestFocus();
            valid = false;
        } else {
            _eventStartTime.setError(null);
            _eventStartTime.clearFocus();
        }
        // scheduled date and time must be given together or not at all
        if ((!Constants.isStringEmpty(eventScheduledDate) || !Constants.isStringEmpty(eventScheduledTime)) && (Constants.isStringEmpty(eventScheduledDate) || Constants.isStringEmpty(eventScheduledTime))) {
            // Only the empty half of the pair gets the inline error, so a date without a time
            // marks the time field.
            valid = false;
            if (Constants.isStringEmpty(eventScheduledDate)) {
                _eventScheduledDate.setError(getString(R.string.select_valid_event_scheduled_date_time));
                _eventScheduledDate.requestFocus();
            } else {
                _eventScheduledTime.setError(getString(R.string.select_valid_event_scheduled_date_time));
                _eventScheduledTime.requestFocus();
            }
        }

        if (Constants.isStringEmpty(eventEndTime)) {
            _eventEndTime.setError(getString(R.string.select_valid_event_end_time));
            _eventEndTime.requestFocus();
            valid = false;
        } else {
            _eventEndTime.setError(null);
            _eventEndTime.clearFocus();
        }

        if (Constants.isStringEmpty(eventClass)) {
            setErrMsg(getString(R.string.event_class_mandatory));
            valid = false;
        }
        if (Constants.isStringEmpty(eventPlace)) {
            setErrMsg(getString(R.string.event_place_mandatory));
            valid = false;
        }
        // This check runs even when a time is empty; only an explicit false from
        // validateTimeStamps fails the form.
        if (Boolean.FALSE.equals(validateTimeStamps(eventStartTime, eventEndTime))) {
            setErrMsg(getString(R.string.event_end_time_invalid));
            valid = false;
        }
        return valid;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    /**
     * params must follow the order used in submit. Each save builds a new Retrofit client with
     * lenient Gson parsing and copies the form's values into a fresh EventList. The request is
     * then queued, so the reply arrives later in the callback. Retrofit on Android delivers that
     * callback on the main thread, where it can touch the dialog and the activity.
     */
    private void submitProcess(String... params) {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL).addConverterFactory(GsonConverterFactory.create(gson)).build();
        RequestInterface request = retrofit.create(RequestInterface.class);
        eventList = new EventList();
        eventList.setEventDate(params[0]);
        eventList.setEventStartTime(params[1]);
        eventList.setEventEndTime(params[2]);
        eventList.setEventAvailability(params[3]);
        eventList.setEventStatus(params[4]);
        eventList.setClassID(params[5]);
        eventList.setPlaceID(params[6]);
        eventList.setEventScheduledDate(params[7]);
        eventList.setEventScheduledTime(params[8]);
        eventList.setEventPrivate(params[9]);
        eventList.setCoachID(params[10]);
        ServerRequest serverRequest = new ServerRequest();
        // An ID means the record exists and is updated in place; without one, the server is asked
        // to insert a new event.
        if (!Constants.isStringEmpty(_eventID)) {
            eventList.setEventID(_eventID);
            serverRequest.setOperation("update_event");
        } else {
            serverRequest.setOperation("insert_event");
        }
        serverRequest.setEventList(eventList);
        Call<ServerResponse> response = request.operation(serverRequest);
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse serverResponse = response.body();
                // A reply without a body, such as one with a non-2xx status, leaves submitStatus
                // and submitMessage as they were before this call.
                if (serverResponse != null) {
                    setSubmitStatus(serverResponse.getResult());
                    setSubmitMessage(serverResponse.getMessage());
                    Log.d(Constants.TAG, String.valueOf(serverResponse.getMessage()));
                }
                validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                // Network or conversion failures set no status or message before validateCall
                // runs.
                call.cancel();
                validateCall();
            }
        });
    }

    /**
     * Single exit for both callbacks. Success closes the form with a result; anything else shows
     * the server message, or save_failed when that message is empty. The progress dialog is
     * dismissed in both cases, and submitMessage is cleared so that a later failure without a
     * reply does not repeat an old message.
     */
    private void validateCall() {
        if ("success".equals(getSubmitStatus())) {
            onSubmitSuccess();
        } else {
            setErrMsg(getSubmitMessage());
            onResultFailed();
        }
        progressDialog.dismiss();
        setSubmitMessage("");
    }

    public String getSubmitStatus() {
        return submitStatus;
    }

    public void setSubmitStatus(final String submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getSubmitMessage() {
        return submitMessage;
    }

    public void setSubmitMessage(final String submitMessage) {
        this.submitMessage = submitMessage;
    }

    /**
     * Each loader wraps a shared static list in a spinner adapter that uses the spinner_item
     * layout; loadSpinners calls a loader only when its list is non-null.
     */
    private void loadClassesArray() {
        ClassSpinnerAdapter adapter = new ClassSpinnerAdapter(EventListDetails.this, R.layout.spinner_item, R.id.input_event_place, classListStaticArray);
        _eventClass.setAdapter(adapter);
    }

    private void loadPlacesArray() {
        PlaceSpinnerAdapter adapter = new PlaceSpinnerAdapter(EventListDetails.this, R.layout.spinner_item, R.id.input_event_place, placeListStaticArray);
        _eventPlace.setAdapter(adapter);
    }

    private void loadCoachArray() {
        CoachSpinnerAdapter adapter = new CoachSpinnerAdapter(EventListDetails.this, R.layout.spinner_item, R.id.input_event_coach, coachListStaticArray);
        _eventCoach.setAdapter(adapter);
    }
}
