/*
 * Shows an admin form for one user's profile and saves it to the server with a Retrofit
 * "update_user" or "insert_user" request. The form is filled from a User passed in the launching
 * intent under "users", or left blank for a new user. onCreate binds the views, then loadSpinners
 * either fetches the membership list asynchronously or reuses the cached
 * membershipListStaticArray, and prepareInputs fills the form. When the fetch ends, prepareInputs
 * runs again; because userList is set by then, it only re-selects the membership and the freeze
 * state. Saving runs validate, optional confirmation dialogs, proceedSubmission and submitProcess,
 * and validateCall then either returns RESULT_OK or shows the server message.
 */
package com.zenlelor.trx;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.zenlelor.trx.adapters.MembershipSpinnerAdapter;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.adapters.SpinnerItemAdapter;
import com.zenlelor.trx.lists.MembershipList;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.spinners.SpinnerItem;
import com.zenlelor.trx.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UsersListDetails extends BaseActivity {

    /**
     * These are filled by ButterKnife.inject in onCreate, so each id must be found in the content
     * view set just before.
     */
    @InjectView(R.id.input_user_name) TextView _userName;
    @InjectView(R.id.input_user_phone) TextView _userPhone;
    @InjectView(R.id.input_user_email) TextView _userEmail;
    @InjectView(R.id.input_user_weight) TextView _userWeight;
    @InjectView(R.id.input_user_height) TextView _userHeight;
    /**
     * This holds the birthdate text, typed in or picked through the date dialog. It shows a bare
     * year when the record carries only the age value.
     */
    @InjectView(R.id.input_user_age) TextView _userBirthdate;
    @InjectView(R.id.ageTextInputLayout) TextInputLayout _ageTextInputLayout;
    @InjectView(R.id.input_user_sex) Spinner _userSex;
    /**
     * Status and freeze are tied together by loadSwitches. The reset switch is unchecked again
     * before every save request.
     */
    @InjectView(R.id.input_user_status) Switch _userStatus;
    @InjectView(R.id.input_user_freeze) Switch _userFreeze;
    @InjectView(R.id.input_user_reset) Switch _userResetPassword;
    /**
     * This spinner is kept disabled, so the membership only changes through the membership screen
     * opened from the menu.
     */
    @InjectView(R.id.input_membership) Spinner _userMembership;
    @InjectView(R.id.input_user_id) TextView _user_id;
    @InjectView(R.id.profile) ImageView _profile;
    @InjectView(R.id.input_user_coach) Switch _userCoach;


    /**
     * The user being edited, read from the "users" extra. Once it is non-null, prepareInputs takes
     * its short refresh branch.
     */
    private User userList;
    /**
     * The server unique id of the edited user. When it is non-empty the screen is in edit mode:
     * update_user is sent and the membership and mail actions are shown.
     */
    private String _userID;
    private Bundle bundleData;
    /**
     * Result of the last save response, read by validateCall. It and submitMessage keep their
     * earlier values when the body is null or the call fails.
     */
    private String submitStatus;
    private String submitMessage;
    private String membershipListStatus;
    /**
     * Raw membership rows from the server. onMembershipListSuccess reads each row as six columns.
     */
    private String[][] membershipList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!isAdmin()) {
            finish();
        }
        setContentView(R.layout.manage_users_overview);
        // Injection has to come before the setup calls below, since each of them touches the bound
        // views.
        ButterKnife.inject(this);
        loadSpinners();
        loadSwitches();
        prepareBirthdate();
        prepareToolbar(R.string.toolbarUserDetails);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }


    /**
     * Opens a date dialog seeded with the current birthdate and writes the picked date back into
     * the field as dd-MM-yyyy.
     */
    private void prepareBirthdate() {
        _userBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dpd = new DatePickerDialog(UsersListDetails.this
                        , android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                        // The picked date is kept in the inherited currentDate, so reopening the
                        // dialog starts from the last pick.
                        currentDate = format.format(BaseActivity.getDateFromDatePicker(view));
                        _userBirthdate.setText(currentDate);

                    }
                }, mYear, mMonth, mDay);

                // If nothing has been picked yet, currentDate is seeded from the field's text
                // through BaseActivity.parseDate.
                if (Constants.isStringEmpty(currentDate) && !Constants.isStringEmpty(_userBirthdate.getText().toString())) {
                    currentDate = BaseActivity.parseDate(_userBirthdate.getText().toString(), BaseActivity.yyyyMMdd);
                }

                if (!Constants.isStringEmpty(currentDate)) {
                    // This expects day, month and year split by dashes, the format onDateSet
                    // writes. Day 7, month 3, year Y becomes updateDate(Y, 2, 7), because
                    // DatePicker months start at zero.
                    String[] curDateFormat = currentDate.split("-");
                    int day = Integer.parseInt(curDateFormat[0]);
                    int month = Integer.parseInt(curDateFormat[1]);
                    int year = Integer.parseInt(curDateFormat[2]);
                    dpd.updateDate(year, month-1, day);
                }

                // Selection is limited to between 100 years ago and one second before now, so no
                // future date can be picked.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, -100);
                dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

                dpd.show();
            }
        });
    }

    /**
     * This either starts the asynchronous fetch, whose handler calls prepareInputs later, or sets
     * the adapter from the cache. prepareInputs runs at once either way, so with no cache the
     * membership selection falls back to index 0 until the fetch returns.
     */
    private void loadSpinners() {

        if (membershipListStaticArray == null) {
            loadMembership();
        } else {
            loadMembershipArray();
        }

        prepareInputs();
        disableSpinner();

    }

    /**
     * Turning status on clears freeze, and each freeze click sets status to the opposite of
     * freeze. Turning status off leaves freeze as it is, which is the state submit asks to confirm
     * as disabling the account.
     */
    private void loadSwitches() {
        _userStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_userStatus.isChecked()) {
                    _userFreeze.setChecked(Boolean.FALSE);
                }
            }
        });

        _userFreeze.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if (_userFreeze.isChecked()) {
                   _userStatus.setChecked(Boolean.FALSE);
               } else {
                   _userStatus.setChecked(Boolean.TRUE);
               }
           }
        });
    }

    private void disableSpinner() {
        _userMembership.setEnabled(false);
        _userMembership.setClickable(false);
        _userMembership.setAlpha(.7f);
        _userMembership.setBackgroundColor(Color.GRAY);
    }


    /**
     * Used both by the cached path and by onMembershipListSuccess after a fetch.
     */
    private void loadMembershipArray() {
        MembershipSpinnerAdapter adapter = new MembershipSpinnerAdapter(this, R.layout.spinner_item, R.id.input_membership, membershipListStaticArray);
        _userMembership.setAdapter(adapter);
    }

    /**
     * On its first call this reads the intent and fills every field. Once userList is set, later
     * calls only re-select the membership and decide whether freeze may be changed. With no intent
     * extras the form is left for a new user: the sex spinner gets its defaults and the status,
     * freeze, coach and reset switches are hidden.
     */
    private void prepareInputs() {
        if (userList != null) {
            _userMembership.setSelection(retrieveSubListID(userList.getSubID()));
            // Freeze can only be changed when the subscription id matches an entry past index 0.
            // Index 0 is the placeholder, and also the result when there is no match.
            _userFreeze.setEnabled(retrieveSubListID(userList.getSubID()) > 0);
        } else {

            bundleData = getIntent().getExtras();

            if (bundleData != null) {
                userList = (User) bundleData.getSerializable("users");
                _userID = userList.getUnique_id();
                _user_id.setText(userList.getId());
                _userName.setText(userList.getName());
                _userEmail.setText(userList.getEmail());
                _userPhone.setText(userList.getPhone());
                _userWeight.setText(userList.getWeight());
                _userHeight.setText(userList.getHeight());

                // The age value is read as a year of birth. A stored year ten below the current
                // calendar year appends " (10)" to the existing hint.
                String getAge = userList.getAge();
                if (!Constants.isStringEmpty(getAge)) {
                    Integer yearOfBirth = Integer.parseInt(getAge);
                    if (yearOfBirth != null && yearOfBirth > 0) {
                        Integer userAge = Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth;
                        _ageTextInputLayout.setHint(_ageTextInputLayout.getHint() + " (" + userAge + ")");
                        _userBirthdate.setText(getAge);
                    }
                }

                // A stored birthdate, when present, replaces the year shown from the age value.
                String birthdate = userList.getBirthdate();
                if (!Constants.isStringEmpty(birthdate)) {
                    _userBirthdate.setText(userList.getBirthdate());
                }


                populateSexSpinner(userList);

                boolean getStatus;
                boolean getFreeze;
                boolean getCoach;
                // Flags arrive as strings, and only "1" counts as on, so null or any other value
                // leaves the switch unchecked.
                getStatus = "1".equals(userList.getStatus());
                getFreeze = "1".equals(userList.getFreeze());
                getCoach = "1".equals(userList.getCoach());

                _userStatus.setChecked(getStatus);
                _userStatus.setVisibility(View.VISIBLE);
                _userFreeze.setChecked(getFreeze);
                _userFreeze.setEnabled(false);
                _userCoach.setChecked(getCoach);
                _userCoach.setVisibility(View.VISIBLE);

                if (retrieveSubListID(userList.getSubID()) > 0) {
                    _userFreeze.setEnabled(true);
                }
                _userFreeze.setVisibility(View.VISIBLE);
                _userResetPassword.setChecked(false);
                _userResetPassword.setVisibility(View.VISIBLE);
                _userMembership.setSelection(retrieveSubListID(userList.getSubID()));

                // Loads the picture named after the unique id. If it cannot be loaded, onError
                // picks the female or default drawable from the parsed sex value.
                Picasso.with(getApplicationContext()).load(Constants.SERVER_URL + "app/uploads/" + _userID + ".jpg").into(_profile, new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        int userSex = Constants.parseSex(userList.getSex());
                        if (userSex > 0) {
                            _profile.setImageResource(R.drawable.profile_female);
                        } else {
                            _profile.setImageResource(R.drawable.profile);
                        }
                    }
                });
            } else {
                // No user was passed in, so there is nothing to show for the account switches yet.
                populateSexSpinner(null);
                _userResetPassword.setVisibility(View.INVISIBLE);
                _userStatus.setVisibility(View.INVISIBLE);
                _userFreeze.setVisibility(View.INVISIBLE);
                _userCoach.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Returns the position of subID in the cached list, with the placeholder counted at 0. An
     * unknown id or no cache at all also gives 0. For a cache of placeholder, "4", "7", a subID of
     * "7" returns 2.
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
            return 0;
        } else {
            return index;
        }


    }

    /**
     * Index 0 is male and index 1 is female. The default comes from the pref_default_sex string,
     * and a stored sex value, parsed as an integer, overrides it. Unless pref_sex_selection parses
     * as true, the spinner is disabled and greyed.
     */
    private void populateSexSpinner(User userList) {
        ArrayList<SpinnerItem> list = new ArrayList<>();
        list.add(new SpinnerItem(getString(R.string.male), R.drawable.male_user_off));
        list.add(new SpinnerItem(getString(R.string.female), R.drawable.female_user_off));
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, R.layout.spinner_item, R.id.input_user_sex, list);
        _userSex.setAdapter(adapter);
        if ("female".equals(getString(R.string.pref_default_sex))) {
            _userSex.setSelection(1);
        } else {
            _userSex.setSelection(0);
        }

        Boolean enableSex = Boolean.parseBoolean(getString(R.string.pref_sex_selection));

        if (Boolean.FALSE.equals(enableSex)) {
            _userSex.setEnabled(false);
            _userSex.setClickable(false);
            _userSex.setAlpha(.7f);
            _userSex.setBackgroundColor(Color.GRAY);
        }

        if (userList != null) {
            String sexItem = userList.getSex();
            if (!Constants.isStringEmpty(sexItem)) {
                _userSex.setSelection(Integer.parseInt(sexItem));
            }
        }
    }

    /**
     * Adds the up arrow, whose android.R.id.home click onOptionsItemSelected handles by finishing.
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
     * The membership and mail actions, and the membership spinner, are hidden first and shown
     * again only when _userID is non-empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_admin, menu);

        MenuItem memberShipAction = menu.findItem(R.id.action_membership);
        memberShipAction.setVisible(false);
        MenuItem actionMail = menu.findItem(R.id.action_mail);
        actionMail.setVisible(false);
        _userMembership.setVisibility(View.INVISIBLE);

        if (!Constants.isStringEmpty(_userID)) {
            memberShipAction.setVisible(true);
            _userMembership.setVisibility(View.VISIBLE);
            actionMail.setVisible(true);
        }
        return true;
    }

    /**
     * Save hides the keyboard, starts submit and still returns the superclass result. Membership
     * and mail open child screens with the same "users" extra and request code 1. Without a loaded
     * user they fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.closeMenu:
                finish();
                break;
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                hideSoftKeyboard();
                submit();
                result = super.onOptionsItemSelected(item);
                break;
            case R.id.action_membership:
                if (userList != null) {
                    Intent userMembershipDetailsIntent = new Intent(this, UserMembershipDetails.class);
                    userMembershipDetailsIntent.putExtra("users", userList);
                    startActivityForResult(userMembershipDetailsIntent, 1);
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                break;
            case R.id.action_mail:
                if (userList != null) {
                    Intent userMessagesDetailsIntent = new Intent(this, MessageListActivity.class);
                    userMessagesDetailsIntent.putExtra("users", userList);
                    startActivityForResult(userMessagesDetailsIntent, 1);
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    /**
     * Asks for confirmation in two cases: freeze is being turned on for a user not stored as
     * frozen, or both status and freeze are off. Any other valid form is sent at once. Choosing No
     * closes the dialog and nothing is sent.
     */
    protected void submit() {
        if (!validate()) {
            onResultFailed();
        } else {

            if (_userFreeze.isChecked()) {

                // Comparing with the stored flag lets an already frozen user be saved again
                // without a prompt.
                Boolean getFreeze = "1".equals(userList.getFreeze());

                if (!getFreeze.equals(_userFreeze.isChecked())) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UsersListDetails.this);
                    // Setting Dialog Message
                    alertDialogBuilder.setMessage(getString(R.string.confirm_freeze));

                    // Setting Positive "Yes" Button
                    alertDialogBuilder.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                            proceedSubmission();

                        }
                    });

                    // Setting Negative "NO" Button
                    alertDialogBuilder.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });

                    // Showing Alert Message
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else {
                    proceedSubmission();
                }
            } else if (!_userStatus.isChecked() && !_userFreeze.isChecked()) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UsersListDetails.this);
                // Setting Dialog Message
                alertDialogBuilder.setMessage(getString(R.string.confirm_disable_account));

                // Setting Positive "Yes" Button
                alertDialogBuilder.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        proceedSubmission();

                    }
                });

                // Setting Negative "NO" Button
                alertDialogBuilder.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

                // Showing Alert Message
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                proceedSubmission();
            }

        }
    }

    /**
     * Opens the progress dialog that validateCall later dismisses. The switch states are turned
     * into strings and twelve values are passed in the fixed order that submitProcess reads by
     * index.
     */
    protected void proceedSubmission() {

        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        String user_id = _user_id.getText().toString();
        String userName = _userName.getText().toString();
        String userEmail = _userEmail.getText().toString();
        String userPhone = _userPhone.getText().toString();
        String userWeight = _userWeight.getText().toString();
        String userHeight = _userHeight.getText().toString();
        String userBirthdate = _userBirthdate.getText().toString();
        // Sends the id the sex adapter returns for the selected item, as a string.
        String userSex = String.valueOf(_userSex.getSelectedItemId());
        String userStatus;
        String userFreeze;
        String userCoach;


        if (_userStatus.isChecked()) {
            userStatus = "1";
        } else {
            userStatus = "0";
        }

        if (_userFreeze.isChecked()) {
            userFreeze = "1";
        } else {
            userFreeze = "0";
        }

        if (_userCoach.isChecked()) {
            userCoach = "1";
        } else {
            userCoach = "0";
        }

        // Reset is sent as "1" or as an empty string rather than "0". The switch is cleared right
        // away, so a later save does not ask for another reset.
        String userResetPassword = _userResetPassword.isChecked() ? "1" : "";

        _userResetPassword.setChecked(false);

        submitProcess(user_id, userName, userEmail, userPhone, userWeight, userHeight, userBirthdate
                , userSex, userStatus, userResetPassword, userFreeze, userCoach);
    }

    /**
     * Returns RESULT_OK with an extra keyed by the action_save string set to "success", then
     * closes the screen.
     */
    protected void onSubmitSuccess() {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.action_save), "success");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResultFailed() {
        super.onResultFailed();
    }

    /**
     * Only id, name, email, phone and birthdate are required; weight and height are not checked.
     * Every check runs, so all errors show at once. Each failing field requests focus, so the last
     * failing one in this order ends up focused.
     */
    protected boolean validate() {

        boolean valid = true;
        String user_id = _user_id.getText().toString();
        String userName = _userName.getText().toString();
        String userEmail = _userEmail.getText().toString();
        String userPhone = _userPhone.getText().toString();
        String userBirthdate = _userBirthdate.getText().toString();

        if (Constants.isStringEmpty(user_id)) {
            _user_id.setError(getString(R.string.user_id_mandatory));
            _user_id.requestFocus();
            valid = false;
        } else {
            _user_id.setError(null);
            _user_id.clearFocus();
        }

        if (Constants.isStringEmpty(userName)) {
            _userName.setError(getString(R.string.user_name_mandatory));
            _userName.requestFocus();
            valid = false;
        } else {
            _userName.setError(null);
            _userName.clearFocus();
        }

        if (Constants.isStringEmpty(userEmail)) {
            _userEmail.setError(getString(R.string.user_email_mandatory));
            _userEmail.requestFocus();
            valid = false;
        } else {
            _userEmail.setError(null);
            _userEmail.clearFocus();
        }

        if (Constants.isStringEmpty(userPhone)) {
            _userPhone.setError(getString(R.string.user_phone_mandatory));
            _userPhone.requestFocus();
            valid = false;
        } else {
            _userPhone.setError(null);
            _userPhone.clearFocus();
        }

        if (Constants.isStringEmpty(userBirthdate)) {
            _userBirthdate.setError(getString(R.string.user_age_mandatory));
            _userBirthdate.requestFocus();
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
     * Parameters are read by position: 0 id, 1 name, 2 email, 3 phone, 4 weight, 5 height, 6
     * birthdate (stored through setAge), 7 sex, 8 status, 9 reset password, 10 freeze, 11 coach.
     * Changing the caller's order changes which field gets which value.
     */
    private void submitProcess(String... params) {

        //Creating a lenient gson instance
        Gson gson = new GsonBuilder().setLenient().create();

        //Creating a retrofit object
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        User user = new User();
        user.setId(params[0]);
        user.setName(params[1]);
        user.setEmail(params[2]);
        user.setPhone(params[3]);
        user.setWeight(params[4]);
        user.setHeight(params[5]);
        user.setAge(params[6]);
        user.setSex(params[7]);
        user.setStatus(params[8]);
        user.setResetPassword(params[9]);
        user.setFreeze(params[10]);
        user.setCoach(params[11]);

        ServerRequest request = new ServerRequest();

        // With a unique id the request updates that user; otherwise it asks for a new user to be
        // inserted.
        if (!Constants.isStringEmpty(_userID)) {
            user.setUnique_id(_userID);
            request.setOperation("update_user");
        } else {
            request.setOperation("insert_user");
        }

        request.setUser(user);
        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // A null body leaves the earlier status and message in place for validateCall to
                // read.
                ServerResponse resp = response.body();

                if (resp != null) {
                    setSubmitStatus(resp.getResult());
                    setSubmitMessage(resp.getMessage());
                    Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                }
                validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                // A failed call also goes through validateCall, so the progress dialog is
                // dismissed and a notification shown.
                validateCall();
            }
        });
    }

    /**
     * Runs after either callback. Any result other than "success" shows the stored message as a
     * notification. The message is cleared after each attempt, but the status is kept.
     */
    private void validateCall() {
        if ("success".equals(getSubmitStatus())) {
            onSubmitSuccess();
        } else {
            setNotification(getSubmitMessage());
            onNotification();
        }

        progressDialog.dismiss();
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
     * Requests "memberShipList" and stores the rows and the result. Both callbacks end in
     * validateMembershipCall, which dismisses the dialog opened by loadMembership.
     */
    private void populateMembershipList() {

        //Creating a lenient gson instance
        Gson gson = new GsonBuilder().setLenient().create();

        //Creating a retrofit object
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL)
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

                if (resp != null) {
                    setMembershipList(resp.getMemberShipList());
                    setMembershipListStatus(resp.getResult());
                }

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
     * On success the cache is rebuilt and prepareInputs runs again to select the user's
     * subscription. Otherwise the failure is reported.
     */
    private void validateMembershipCall() {
        if ("success".equals(getMembershipListStatus())) {
            onMembershipListSuccess();
            prepareInputs();
        } else {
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

    /**
     * The progress dialog has to exist before the fetch, because the response handler dismisses
     * it.
     */
    protected void loadMembership() {
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        populateMembershipList();

    }

    /**
     * Replaces the cache and puts a "please specify" entry with id "0" first, so index 0 matches
     * the fallback of retrieveSubListID. An empty server list leaves the cache empty, with no
     * placeholder. Each row is read in the order id, name, details, period, bank, status.
     */
    private void onMembershipListSuccess() {

        membershipListStaticArray = new ArrayList<>();

        if (membershipList.length > 0) {

            MembershipList memberList = new MembershipList();
            memberList.setSubID("0");
            memberList.setSubName(getString(R.string.please_specify));
            memberList.setSubDetails("");
            memberList.setSubPeriod("");
            memberList.setSubBank("");
            memberList.setSubStatus("");
            membershipListStaticArray.add(memberList);

            for (String[] item : membershipList) {
                MembershipList membership = new MembershipList();
                membership.setSubID(item[0]);
                membership.setSubName(item[1]);
                membership.setSubDetails(item[2]);
                membership.setSubPeriod(item[3]);
                membership.setSubBank(item[4]);
                membership.setSubStatus(item[5]);
                membershipListStaticArray.add(membership);
            }
        }

        loadMembershipArray();

    }

    /**
     * Request code 1 is shared by the membership and mail screens. On an OK result the subId extra
     * becomes userList's subscription, and the reloaded list lets prepareInputs re-select it and
     * re-check the freeze switch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if(resultCode == RESULT_OK){

                userList.setSubID(data.getStringExtra(getString(R.string.subId)));

                loadMembership();
            }

        }
    }


}
