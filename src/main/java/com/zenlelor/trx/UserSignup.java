/*
 * Collects a new user's id, name, email, phone, weight, height, birthdate and sex in a form, then
 * sends them to a server as an insert_user request. onCreate binds the views through ButterKnife,
 * fills the sex spinner, wires the birthdate picker and sets up the two buttons. Submit runs
 * validate, shows a progress dialog and passes the field text to submitProcess, which enqueues the
 * request through Retrofit. The response callback stores the server's result and message in
 * submitStatus and submitMessage, while the failure callback stores only the error text. Both then
 * call validateCall, which either returns RESULT_OK to the caller or shows the message as a toast,
 * and then clears both fields.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.zenlelor.trx.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserSignup extends AppCompatActivity {

    /**
     * Stays null until the first valid submit, which is why onDestroy checks for null; a request
     * is only sent after the dialog is created, so validateCall can dismiss it directly.
     */
    private ProgressDialog progressDialog = null;

    /**
     * These fields are package-visible rather than private because the generated injector in the
     * same package assigns them directly.
     */
    @InjectView(R.id.input_user_id) TextView _user_id;
    @InjectView(R.id.input_user_name) TextView _userName;
    @InjectView(R.id.input_user_email) TextView _userEmail;
    @InjectView(R.id.input_user_phone) TextView _userPhone;
    @InjectView(R.id.input_user_weight) TextView _userWeight;
    @InjectView(R.id.input_user_height) TextView _userHeight;
    /**
     * Holds the birthdate as dd-MM-yyyy text written by the date picker, even though its id and
     * the setter it feeds say age.
     */
    @InjectView(R.id.input_user_age) TextView _userBirthdate;
    @InjectView(R.id.input_user_sex) Spinner _userSex;

    @InjectView(R.id.btn_submit) Button _submitButton;
    @InjectView(R.id.btn_cancel) Button _cancelButton;

    /**
     * Written by the network callbacks and read by validateCall and onResultFailed, then reset to
     * "" after each reply; while null or empty, onResultFailed shows no toast, so a plain
     * validation failure only marks the fields.
     */
    private String submitStatus;
    private String submitMessage;

    /**
     * mYear, mMonth and mDay hold today's date and are the picker's starting date; once the user
     * picks a date, currentDate holds it and replaces that starting point.
     */
    protected int mYear, mMonth, mDay;
    protected String currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_overview);
        // Must run after setContentView so the views exist in the layout, and before any of the
        // calls below that use the bound fields.
        ButterKnife.inject(this);
        populateSexSpinner();
        prepareBirthdate();

        _cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                hideSoftKeyboard();
                finish();
            }
        });

        _submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                hideSoftKeyboard();
                submit();
            }
        });

        updateButtonStyle();
    }

    /**
     * Male is item 0 and female is item 1, so the default from pref_default_sex selects index 1
     * only for the exact text "female".
     */
    private void populateSexSpinner() {
        ArrayList<SpinnerItem> list = new ArrayList<SpinnerItem>();
        list.add(new SpinnerItem(getString(R.string.male), R.drawable.male_user_off));
        list.add(new SpinnerItem(getString(R.string.female), R.drawable.female_user_off));

        SpinnerItemAdapter adapter = new SpinnerItemAdapter(this, R.layout.spinner_item, R.id.input_user_sex, list);
        _userSex.setAdapter(adapter);
        if ("female".equals(getString(R.string.pref_default_sex))) {
            _userSex.setSelection(1);
        } else {
            _userSex.setSelection(0);
        }

        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
        // resource text disables the spinner and leaves the default sex fixed.
        Boolean enableSex = Boolean.parseBoolean(getString(R.string.pref_sex_selection));
        if (Boolean.FALSE.equals(enableSex)) {
            _userSex.setEnabled(false);
            _userSex.setClickable(false);
            _userSex.setAlpha(0.7f);
            _userSex.setBackgroundColor(Color.GRAY);
        }
    }


    /**
     * Today's date is taken once, when the screen is created, not each time the picker opens.
     */
    private void prepareBirthdate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        _userBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                DatePickerDialog dpd = new DatePickerDialog(UserSignup.this, android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                                // This pattern must keep day, month and year in the order that the
                                // split below reads back; for example, 5 March 1990 becomes
                                // "05-03-1990".
                                SimpleDateFormat mSDF = new SimpleDateFormat("dd-MM-yyyy");
                                currentDate = mSDF.format(getDateFromDatePicker(view));
                                _userBirthdate.setText(currentDate);
                            }
                        }, mYear, mMonth, mDay);

                // Reopens the picker on the last chosen date: "05-03-1990" splits into day 5,
                // month 3 and year 1990, and updateDate takes a zero-based month, hence 3 - 1 = 2.
                if (!Constants.isStringEmpty(currentDate)) {
                    String[] curDateFormat = currentDate.split("-");
                    int day = Integer.parseInt(curDateFormat[0]);
                    int month = Integer.parseInt(curDateFormat[1]);
                    int year = Integer.parseInt(curDateFormat[2]);
                    dpd.updateDate(year, month-1, day);
                }

                // Limits the choice to between 100 years ago and one second before now, so a
                // future birthdate cannot be picked.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.YEAR, -100);
                dpd.getDatePicker().setMinDate(c.getTimeInMillis());
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                dpd.show();
            }
        });
    }

    /**
     * Get date from date picker
     */
    public static Date getDateFromDatePicker(DatePicker datePicker){
        // DatePicker and Calendar both count months from zero, so the month passes through
        // unchanged.
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        // set changes only the date, so the returned Date keeps the current time of day; the
        // dd-MM-yyyy format ignores it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    /**
     * Weight, height and sex are not checked by validate, so weight and height may be sent as
     * empty text.
     */
    protected void submit() {

        if (!validate()) {
            onResultFailed();
        } else {
            progressDialog = new ProgressDialog(UserSignup.this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            String user_id      = _user_id.getText().toString();
            String userName     = _userName.getText().toString();
            String userEmail    = _userEmail.getText().toString();
            String userPhone    = _userPhone.getText().toString();
            String userWeight   = _userWeight.getText().toString();
            String userHeight   = _userHeight.getText().toString();
            String userBirthdate = _userBirthdate.getText().toString();
            // Sex is sent as the selected item's id, as supplied by the adapter, turned into text.
            String userSex      = String.valueOf(_userSex.getSelectedItemId());

            // The argument order here is the order submitProcess reads by index: id, name, email,
            // phone, weight, height, birthdate, sex.
            submitProcess(user_id, userName, userEmail, userPhone, userWeight, userHeight, userBirthdate, userSex);
        }
    }

    protected void onSubmitSuccess() {
        // The caller gets RESULT_OK with the extra "key" set to "signup"; finish is overridden, so
        // the exit animation also plays.
        Intent intent = new Intent();
        intent.putExtra("key", "signup");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Also used for validation failures, in which case submitMessage is normally empty and only
     * the submit button is re-enabled.
     */
    private void onResultFailed() {
        String errMsg = getSubmitMessage();

        if (errMsg != null && !"".equals(errMsg)) {

            // The message may be a string resource name; when Constants finds a nonzero id for it,
            // the localized text from that resource is shown instead.
            int identifier = Constants.getStringIdentifier (getApplicationContext(), errMsg);
            if (identifier != 0) {
                errMsg = getString(identifier);
            }
            ToastUtil.showLongToast(getApplicationContext(), errMsg);
        }
        _submitButton.setEnabled(true);
    }

    /**
     * Every field is checked instead of stopping at the first empty one, so all errors show at
     * once; each later requestFocus takes focus, so if name and phone are both empty, phone ends
     * up focused.
     */
    protected boolean validate() {
        boolean valid = true;
        String user_id      = _user_id.getText().toString();
        String userName     = _userName.getText().toString();
        String userEmail    = _userEmail.getText().toString();
        String userPhone    = _userPhone.getText().toString();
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

        // Unlike the other fields, birthdate has no branch that clears an error set by an earlier
        // attempt.
        if (Constants.isStringEmpty(userBirthdate)) {
            _userBirthdate.setError(getString(R.string.user_age_mandatory));
            _userBirthdate.requestFocus();
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onDestroy() {
        // a dialog still shown would leak its window, as when the device turns during a request
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The exit animation is applied after the back navigation, matching the finish override.
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    private void submitProcess(String... param) {
        // A new lenient Gson and Retrofit client are built on every submit; lenient parsing
        // accepts loosely formed JSON from the server.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        User user = new User();
        user.setId(param[0]);
        user.setName(param[1]);
        user.setEmail(param[2]);
        user.setPhone(param[3]);
        user.setWeight(param[4]);
        user.setHeight(param[5]);
        // The birthdate text is stored through setAge; status and reset-password are always sent
        // as "0" for a new user.
        user.setAge(param[6]);
        user.setSex(param[7]);
        user.setStatus("0");
        user.setResetPassword("0");

        ServerRequest request = new ServerRequest();
        request.setOperation("insert_user");
        request.setUser(user);
        Call<ServerResponse> response = requestInterface.operation(request);
        // enqueue returns at once, and Retrofit on Android delivers these callbacks on the main
        // thread, so they may touch views and dialogs.
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // body() is null for a non-2xx reply or an empty body; the status then keeps its
                // earlier value, so validateCall takes the failure path with the save_failed text.
                ServerResponse resp = response.body();
                if (resp != null) {
                    setSubmitStatus(resp.getResult());
                    setSubmitMessage(resp.getMessage());
                    Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                } else {
                    setSubmitMessage(getString(R.string.save_failed));
                }
                validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                // The throwable's message can be null, in which case onResultFailed shows no
                // toast.
                setSubmitMessage(t.getMessage());
                call.cancel();
                validateCall();
            }
        });
    }

    private void validateCall() {
        // Only the exact result "success" counts; any other value, including null, goes to the
        // failure path.
        if ("success".equals(getSubmitStatus())) {
            onSubmitSuccess();
        } else {
            onResultFailed();
        }
        // Both values are reset after handling, so a later failed validation cannot show a stale
        // server message again.
        progressDialog.dismiss();
        setSubmitMessage("");
        setSubmitStatus("");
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
     * Used for every exit from this screen: finish, back and success.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    protected void hideSoftKeyboard() {
        // The window token comes from the focused view, so without a focused view there is nothing
        // to hide from.
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Both the cancel and the success paths pass through here, so they share the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }

    private void updateButtonStyle() {
        _submitButton.setEnabled(true);
        _submitButton.setBackgroundResource(R.drawable.button_background);
        // An alpha of 200 out of 255 leaves each background about 78% opaque.
        _submitButton.getBackground().setAlpha(200);
        _submitButton.setTextColor(Color.WHITE);

        _cancelButton.setEnabled(true);
        _cancelButton.setBackgroundResource(R.drawable.button_background_grayed);
        _cancelButton.getBackground().setAlpha(200);
        _cancelButton.setTextColor(Color.WHITE);
    }
}
