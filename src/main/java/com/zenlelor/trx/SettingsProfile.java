/*
 * Shows the current user's stored profile and can send an edited profile to the server. At
 * creation the fields are filled from a User kept as JSON in shared preferences, the age is shown
 * as computed from the stored year of birth, and the sex spinner is greyed out. submit validates
 * email and phone, shows a progress dialog and sends an update_user_info request. The asynchronous
 * reply sets a status and message, and validateCall reads them to either return RESULT_OK to the
 * caller or show an error.
 */
package com.zenlelor.trx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.adapters.SpinnerItemAdapter;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.spinners.SpinnerItem;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SettingsProfile extends BaseActivity {
    @InjectView(R.id.input_user_id)
    TextView _userNameID;
    @InjectView(R.id.input_user_name)
    TextView _userName;
    @InjectView(R.id.input_user_email)
    TextView _userEmail;
    @InjectView(R.id.input_user_phone)
    TextView _userPhone;
    @InjectView(R.id.input_user_weight)
    TextView _userWeight;
    @InjectView(R.id.input_user_height)
    TextView _userHeight;
    @InjectView(R.id.input_user_age)
    TextView _userAge;
    @InjectView(R.id.input_user_sex)
    Spinner _userSex;
    /**
     * submitStatus and submitMessage carry the server's reply from the Retrofit callback to
     * validateCall.
     */
    private String submitStatus;
    private String submitMessage;
    /**
     * _userID comes from the unique_id preference and must be non-empty for a request to be sent.
     * _yearOfBirth keeps the raw stored value that is sent back as the age.
     */
    private String _userID;
    private String _yearOfBirth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_user_overview);
        ButterKnife.inject(this);

        prepareUserDetails();

        prepareToolbar(R.string.toolbarUserDetails);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        disableSpinner();
    }

    /**
     * Greys the spinner and blocks taps, so sex is shown but cannot be changed on this screen.
     */
    private void disableSpinner() {
        _userSex.setEnabled(false);
        _userSex.setClickable(false);
        _userSex.setAlpha(0.7f);
        _userSex.setBackgroundColor(Color.GRAY);
    }

    /**
     * Expects the "users" preference to hold a User as JSON. Unique id and name are then taken
     * from their own preference keys, replacing the values in the JSON. Nothing is filled when
     * sharedPreferences is null.
     */
    private void prepareUserDetails() {

        if (sharedPreferences != null) {
            Gson gson = new Gson();
            String json = sharedPreferences.getString("users", "");
            User userList = gson.fromJson(json, User.class);
            userList.setUnique_id(sharedPreferences.getString("unique_id", ""));
            userList.setName(sharedPreferences.getString("name", ""));
            _userID = userList.getUnique_id();

            _userNameID.setText(userList.getId());

            _userName.setText(userList.getName());

            _userEmail.setText(userList.getEmail());

            _userPhone.setText(userList.getPhone());

            _userWeight.setText(userList.getWeight());

            _userHeight.setText(userList.getHeight());
            // the age field shows the age, but the server keeps the year of birth
            _yearOfBirth = userList.getAge();
            // The displayed age is the current year minus the stored year of birth; for example, a
            // value 30 below the current year shows 30. A non-numeric value makes parseInt throw,
            // and zero or less leaves the field unchanged.
            if(!Constants.isStringEmpty(userList.getAge())) {
                Integer yearOfBirth = Integer.parseInt(userList.getAge());
                if (yearOfBirth != null && yearOfBirth>0) {
                    Integer userAge = Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth;
                    _userAge.setText(String.valueOf(userAge));
                }
            }
            populateSexSpinner(userList);

        }
    }

    private void populateSexSpinner(User userList) {
        // Male is index 0 and female index 1. The stored sex string is read as that position.
        ArrayList<SpinnerItem> list = new ArrayList<>();

        list.add(new SpinnerItem(getString(R.string.male), R.drawable.male_user_off));
        list.add(new SpinnerItem(getString(R.string.female), R.drawable.female_user_off));
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this,
                R.layout.spinner_item, R.id.input_user_sex,
                list);
        _userSex.setAdapter(adapter);
        String sexItem = userList.getSex();
        if(!Constants.isStringEmpty(sexItem)){
            _userSex.setSelection( Integer.parseInt(sexItem));
        }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_user, menu);
        MenuItem item = menu.findItem(R.id.action_save);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            return true;
        }else if (id == R.id.action_save) {
            hideSoftKeyboard();
            submit();
        }else if (id == R.id.action_membership) {
            // Opens membership details with request code 1.
            Intent membershipDetailsIntent = new Intent(this, MembershipDetails.class);
            startActivityForResult(membershipDetailsIntent, 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void submit() {
        // On invalid input, onResultFailed shows the stored error or the save_failed fallback, on
        // top of the field errors that validate has already set.
        if (!validate()) {
            onResultFailed();
        } else {
            progressDialog = new ProgressDialog(this,
                    R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            String userName = _userName.getText().toString();
            String userEmail = _userEmail.getText().toString();
            String userPhone = _userPhone.getText().toString();
            String userWeight = _userWeight.getText().toString();
            String userHeight = _userHeight.getText().toString();
            // The age sent is the stored year of birth, not the age shown in the field.
            String userAge = _yearOfBirth;
            String userSex = String.valueOf(_userSex.getSelectedItemId());

            // The order of these seven values is the order submitProcess reads by index, from name
            // at 0 to sex at 6.
            submitProcess(userName, userEmail, userPhone, userWeight,userHeight,userAge,userSex);
        }
    }

    protected void onSubmitSuccess() {
        // The caller receives RESULT_OK with an extra whose key is the action_save string and
        // whose value is "success".
        Intent intent=new Intent();
        intent.putExtra(getString(R.string.action_save),"success");
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onResultFailed() {
        String tmpErrorMsg = getErrMsg();
        if (Constants.isStringEmpty(tmpErrorMsg))
            tmpErrorMsg = getString(R.string.save_failed);
        setErrMsg(tmpErrorMsg);
        super.onResultFailed();
    }

    /**
     * Both fields are checked even when the first one fails, so both errors appear together. When
     * both are empty, the phone field ends with focus because it requests it last.
     */
    protected boolean validate() {
        boolean valid = true;

        String userEmail = _userEmail.getText().toString();
        String userPhone = _userPhone.getText().toString();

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
        return valid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    private void submitProcess(String... params) {
        if (!Constants.isStringEmpty(_userID)) {

            // A new lenient client is built for each call. The update carries the seven form
            // values plus the stored unique id.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();

            RequestInterface requestInterface = retrofit.create(RequestInterface.class);
            User user = new User();
            user.setName(params[0]);
            user.setEmail(params[1]);
            user.setPhone(params[2]);
            user.setWeight(params[3]);
            user.setHeight(params[4]);
            user.setAge(params[5]);
            user.setSex(params[6]);
            user.setUnique_id(_userID);
            ServerRequest request = new ServerRequest();
            request.setOperation("update_user_info");
            request.setUser(user);
            Call<ServerResponse> response = requestInterface.operation(request);

            response.enqueue(new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                    // A reply without a body leaves the status and message from before, and
                    // validateCall judges on those.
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
                    // No message is set on failure, so the error shown is whatever submitMessage
                    // holds, which validateCall clears after each call; onResultFailed falls back
                    // to save_failed when it is empty.
                    Log.d(Constants.TAG, "failure");
                    call.cancel();
                    validateCall();
                }
            });
        } else {
            // without the stored id nothing is sent; the failure is shown and the dialog closed
            validateCall();
        }
    }

    /**
     * Reached from every outcome of submitProcess, always after submit has created progressDialog,
     * so the dialog exists when it is dismissed here. Only the message is cleared afterwards; the
     * status keeps its last value.
     */
    private void validateCall() {
        if ("success".equals(getSubmitStatus()))
            onSubmitSuccess();
        else {
            String tmpErrorMsg = getSubmitMessage();
            setErrMsg(tmpErrorMsg);
            onResultFailed();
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
}
