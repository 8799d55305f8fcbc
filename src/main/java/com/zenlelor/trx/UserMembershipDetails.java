/*
 * Lets an admin view and change one user's membership, read from and saved to the server through
 * Retrofit. onCreate binds the spinner to membershipListStaticArray and reads the user from the
 * intent extras. It then selects that user's membership and fetches the details with
 * "get_membership". The response callback fills the text fields and only then attaches the date
 * pickers. The save and renew menu actions validate, then post the selected membership and dates,
 * with the operation chosen from renewIndicator and _subID. Each request stores status and message
 * in fields that validateCall or validateMembershipCall then read, and each shares the
 * progressDialog field, which those methods dismiss.
 */
package com.zenlelor.trx;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.MembershipSpinnerAdapter;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.MembershipList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserMembershipDetails extends BaseActivity {

    /**
     * Assigned by the generated injector when ButterKnife.inject(this) runs in onCreate; null
     * before that.
     */
    @InjectView(R.id.input_membership)
    Spinner _userMembership;
    @InjectView(R.id.input_sub_details)
    TextView _subDetails;
    @InjectView(R.id.input_sub_period)
    TextView _subPeriod;
    @InjectView(R.id.input_sub_bank)
    TextView _subBank;
    @InjectView(R.id.input_register_date)
    TextView _registerDate;
    @InjectView(R.id.input_sub_freeze)
    TextView _freezeDays;
    @InjectView(R.id.input_start_freeze)
    TextView _subStartFreeze;
    @InjectView(R.id.input_end_freeze)
    TextView _subEndFreeze;

    /**
     * Written by the submit response callback and read by validateCall.
     */
    private String submitStatus, submitMessage;
    /**
     * Rows of the get_membership response, or null before it arrives or when the server sends no
     * list.
     */
    private String[][] membershipList;
    private String membershipListStatus, membershipListMessage;
    private Bundle bundleData;
    /**
     * _subID is the user's current membership id from the extras, where "0" or empty means none.
     * It decides whether renew is offered and whether a save updates or creates. _userID is sent
     * as the user's unique id in every request.
     */
    private String _subID, _userID;
    /**
     * Set to true only by the Yes button of the renew dialog, and reset to false by the next save
     * or renew menu action.
     */
    private boolean renewIndicator = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the close; the rest of onCreate still runs.
        if(!isAdmin()){
            finish();
        }

        setContentView(R.layout.manage_user_membership_overview);
        // Must run before loadMembershipArray, which skips setting the adapter while the spinner
        // field is still null.
        ButterKnife.inject(this);

        // The adapter must be in place before prepareInputs calls setSelection.
        loadMembershipArray();
        prepareInputs();
        prepareToolbar(R.string.toolbarMembershipDetails);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }

    /**
     * Called only after a successful details load, so until then tapping these fields does
     * nothing. All three pickers read and write the same currentDate. A date picked in one field
     * becomes the starting date of the next picker opened.
     */
    private void prepareEventDate() {

        _registerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dpd = new DatePickerDialog(UserMembershipDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        currentDate = format.format(BaseActivity.getDateFromDatePicker(view));
                        _registerDate.setText(currentDate);
                    }
                }, mYear, mMonth, mDay);

                // The stored text is dd-MM-yyyy with a 1-based month, while DatePicker months are
                // 0-based. For example, "07-03-yyyy" gives day 7 and month index 2.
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

        _subStartFreeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dpd = new DatePickerDialog(UserMembershipDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        currentDate = format.format(BaseActivity.getDateFromDatePicker(view));
                        _subStartFreeze.setText(currentDate);
                    }
                }, mYear, mMonth, mDay);

                if (!Constants.isStringEmpty(currentDate)) {
                    String[] curDateFormat = currentDate.split("-");
                    int day = Integer.parseInt(curDateFormat[0]);
                    int month = Integer.parseInt(curDateFormat[1]);
                    int year = Integer.parseInt(curDateFormat[2]);
                    dpd.updateDate(year, month - 1, day);
                }

                // A freeze start cannot be later than the current time; the register date picker
                // has no such limit.
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();
            }
        });

        _subEndFreeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dpd = new DatePickerDialog(UserMembershipDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        currentDate = format.format(BaseActivity.getDateFromDatePicker(view));
                        _subEndFreeze.setText(currentDate);
                    }
                }, mYear, mMonth, mDay);

                if (!Constants.isStringEmpty(currentDate)) {
                    String[] curDateFormat = currentDate.split("-");
                    int day = Integer.parseInt(curDateFormat[0]);
                    int month = Integer.parseInt(curDateFormat[1]);
                    int year = Integer.parseInt(curDateFormat[2]);
                    dpd.updateDate(year, month - 1, day);
                }

                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();
            }
        });
    }

    /**
     * Without extras nothing is loaded, and the IDs stay null.
     */
    private void prepareInputs() {

        bundleData = getIntent().getExtras();

        if (bundleData != null) {

            User userList = (User) bundleData.getSerializable("users");
            _userID = userList.getUnique_id();
            _subID = userList.getSubID();

            // Selects the spinner entry with the user's membership id, or the first entry when
            // none matches.
            _userMembership.setSelection(retrieveSubListID(_subID));

            loadMembership();
        }
    }

    private void loadMembershipArray() {

        MembershipSpinnerAdapter adapter = new MembershipSpinnerAdapter(this, R.layout.spinner_item, R.id.input_membership, membershipListStaticArray);
        if (_userMembership != null) {
            _userMembership.setAdapter(adapter);
        }

    }

    /**
     * Linear scan that returns the position of the first entry whose sub id equals subID. It
     * returns 0 when the list is null or nothing matches.
     */
    private int retrieveSubListID(String subID) {

        int index = 0;

        if (membershipListStaticArray != null) {
            for (MembershipList membershipList : membershipListStaticArray) {
                if (membershipList.getSubID().equals(subID)) {
                    return index;
                }

                index++;
            }
        }

        return 0;
    }

    /**
     * Treats the spinner's selected item id as an index into membershipListStaticArray.
     */
    private String retrieveSubListIndex(long position) {

        return membershipListStaticArray.get((int) position).getSubID();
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

        getMenuInflater().inflate(R.menu.menu_edit_admin, menu);

        MenuItem renewAction =  menu.findItem(R.id.action_renew);

        // Renew is offered only when the user already has a membership, that is a non-empty _subID
        // other than "0".
        if (!Constants.isStringEmpty(_subID) && !_subID.equals("0")) {
            renewAction.setVisible(true);
        }
        else {
            renewAction.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_save) {
            // A save is never a renewal, even after a renewal that failed.
            renewIndicator = false;
            hideSoftKeyboard();
            submit();
        } else if (id == R.id.action_renew) {
            // Cleared first so that choosing No leaves no renewal pending.
            renewIndicator = false;
            hideSoftKeyboard();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.confirm_renew));
            alertDialogBuilder.setPositiveButton(getString(R.string.confirm_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            renewIndicator = true;
                            submit();
                        }
                    });
            alertDialogBuilder.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    //nothing need to be done
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        // Save and renew also fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    protected void submit() {
        // validate stores the reason with setErrMsg, and onResultFailed shows it.
        if (!validate()) {
            onResultFailed();
            //yield submission, tell user why
            return;
        }

        progressDialog = new ProgressDialog(UserMembershipDetails.this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        String userMembership = "";

        // With no selection, an empty sub id is sent.
        if (_userMembership.getSelectedItem() != null) {
            MembershipList membershipList = (MembershipList) _userMembership.getSelectedItem();
            userMembership = membershipList.getSubID();
        }

        String subDate = _registerDate.getText().toString();
        String subStartFreeze = _subStartFreeze.getText().toString();
        String subEndFreeze = _subEndFreeze.getText().toString();

        // submitProcess reads these by position: 0 sub id, 1 register date, 2 freeze start, 3
        // freeze end.
        submitProcess(userMembership, subDate, subStartFreeze, subEndFreeze);
    }

    /**
     * Returns the selected sub id to the calling activity under the subId key, together with the
     * save marker.
     */
    protected void onSubmitSuccess() {

        Intent intent = new Intent();
        intent.putExtra(getString(R.string.action_save), "success");
        intent.putExtra(getString(R.string.subId), retrieveSubListIndex(_userMembership.getSelectedItemId()));
        setResult(RESULT_OK, intent);
        //pass back response to initial activity
        finish();
    }

    @Override
    public void onResultFailed() {

        // Falls back to the generic save failure text when nothing set a message.
        String tmpErrorMsg = getErrMsg();
        if (Constants.isStringEmpty(tmpErrorMsg)) {
            tmpErrorMsg = getString(R.string.save_failed);
        }

        setErrMsg(tmpErrorMsg);
        super.onResultFailed();
    }

    /**
     * Rejects only the entry whose sub id is "0"; a null selection passes.
     */
    protected boolean validate() {

        boolean valid = true;
        MembershipList userMembership = (MembershipList) _userMembership.getSelectedItem();

        if (userMembership != null && "0".equals(userMembership.getSubID())) {
            setErrMsg(getString(R.string.user_membership_mandatory));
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
     * Builds a new Retrofit client on each call. The operation is chosen in order: renew if
     * confirmed, otherwise update when _subID is set and not "0", otherwise submit. For example,
     * _subID "3" without renewal sends update_user_membership, and _subID "0" sends
     * submit_user_membership.
     */
    private void submitProcess(String ... params){

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        //Create retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        //Creating object for our interface
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        //Defining the ServerRequest object
        ServerRequest request = new ServerRequest();

        User user = new User();
        user.setSubID(params[0]);
        user.setUnique_id(_userID);
        user.setSubDate(params[1]);
        user.setStartFreezeDate(params[2]);
        user.setEndFreezeDate(params[3]);
        if(Boolean.TRUE.equals(renewIndicator)){
            request.setOperation("renew_user_membership");
        }
        else if (!Constants.isStringEmpty(_subID) && !_subID.equals("0")){
            request.setOperation("update_user_membership");
        }
        else {
            request.setOperation("submit_user_membership");
        }
        request.setUser(user);

        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {

                // On a null body the status and message fields are left as they were.
                ServerResponse resp = response.body();
                // no body on an unsuccessful HTTP status
                if (resp == null) {
                    validateCall();
                    return;
                }
                setSubmitStatus(resp.getResult());
                setSubmitMessage(resp.getMessage());
                Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    /**
     * Only the exact status "success" counts; any other value, including null, shows the server
     * message as a notification. Runs on every outcome, so the progress dialog is always dismissed
     * here.
     */
    private void validateCall() {
        if ("success".equals(getSubmitStatus())) {
            onSubmitSuccess();
        } else {

            setNotification(getSubmitMessage());
            onNotification();
        }

        progressDialog.dismiss();
        // Only the message is cleared; the status keeps its value for the next call.
        setSubmitMessage("");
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

    /**
     * validateMembershipCall dismisses the dialog created here once the request ends.
     */
    protected void loadMembership() {

        progressDialog = new ProgressDialog(UserMembershipDetails.this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        loadMembershipProcess();
    }

    /**
     * Each row's fields are, by index: 1 details, 2 period, 3 bank, 4 register date, 5 freeze
     * days, 6 freeze start, 7 freeze end. If there are several rows, the last one wins. The freeze
     * fields are editable only when the server sends a date for them. A null response list leaves
     * the fields as they are.
     */
    private void onMembershipDetailsSuccess() {

        // A null or empty list leaves the fields unchanged and the date pickers unattached.
        if(membershipList != null && membershipList.length > 0){

            // Both freeze fields start disabled, and a row with a date enables them.
            _subStartFreeze.setEnabled(false);
            _subEndFreeze.setEnabled(false);

            for(String[] item : membershipList){

                _subDetails.setText(item[1]);
                _subPeriod.setText(item[2]);
                _subBank.setText(item[3]);
                _registerDate.setText(item[4]);
                // Seeds the shared picker date with the register date, so the pickers open on it.
                currentDate = item[4];
                _freezeDays.setText(item[5]);

                if(item[6] != null) {
                    _subStartFreeze.setEnabled(true);
                    _subStartFreeze.setText(item[6]);
                }
                else {
                    // A space, not empty text, is shown when no freeze date is sent.
                    _subStartFreeze.setText(" ");
                }
                if(item[7] != null) {
                    _subEndFreeze.setEnabled(true);
                    _subEndFreeze.setText(item[7]);
                }
                else {
                    _subEndFreeze.setText(" ");
                }
            }


            // Attached after the fields are filled, so currentDate already holds the register
            // date.
            prepareEventDate();
        }
    }

    /**
     * Sends only the user's unique id with the get_membership operation.
     */
    private void loadMembershipProcess(String ... params){

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        //Create retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        //Creating object for our interface
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        //Defining the ServerRequest object
        User userList = new User();
        userList.setUnique_id(_userID);

        ServerRequest request = new ServerRequest();
        request.setOperation("get_membership");
        request.setUser(userList);

        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {

                ServerResponse resp = response.body();
                // no body on an unsuccessful HTTP status
                if (resp == null) {
                    validateMembershipCall();
                    return;
                }
                // The list may be null, which onMembershipDetailsSuccess then ignores.
                setMembershipList(resp.getMemberShipList());
                setMembershipListMessage(resp.getMessage());
                setMembershipListStatus(resp.getResult());
                Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                validateMembershipCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateMembershipCall();
            }
        });
    }

    /**
     * On a status other than "success" the server message becomes the error. onResultFailed falls
     * back to the save failure text when that message is empty.
     */
    private void validateMembershipCall() {

        if ("success".equals(getMembershipListStatus())) {
            onMembershipDetailsSuccess();
        } else {
            setErrMsg(getMembershipListMessage());
            onResultFailed();
        }

        progressDialog.dismiss();
    }

    public String getMembershipListStatus() {
        return membershipListStatus;
    }

    public void setMembershipListStatus(String membershipListStatus) {
        this.membershipListStatus = membershipListStatus;
    }

    public void setMembershipList(String[][] membershipList) {
        this.membershipList = membershipList;
    }

    public String getMembershipListMessage() {
        return membershipListMessage;
    }

    public void setMembershipListMessage(String membershipListMessage) {
        this.membershipListMessage = membershipListMessage;
    }
}
