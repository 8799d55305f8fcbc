/*
 * Edit form that creates or updates one coach on the server. When the launching intent carries a
 * serialized CoachList under "coach", prepareInputs fills the name, details and status and keeps
 * the coach id; with no extras the form starts empty. Saving hides the keyboard and checks that a
 * name is present. submitProcess then sends update_coach or insert_coach through Retrofit with a
 * lenient Gson parser. validateCall finishes with RESULT_OK on a "success" result, or shows an
 * error, and dismisses the progress dialog either way.
 */
package com.zenlelor.trx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.CoachList;
import com.zenlelor.trx.utils.Constants;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CoachListDetails extends BaseActivity {

    /**
     * Id of the coach being edited; when it is null or empty, saving inserts a new coach.
     */
    private String _coachID;
    private Bundle bundleData;
    /**
     * First holds the object read from the extras; submitProcess replaces it with a new CoachList
     * built from the form.
     */
    private CoachList coachList;

    private String submitStatus;
    private String submitMessage;

    @InjectView(R.id.input_coach_name) TextView _coachName;
    @InjectView(R.id.input_coach_details) TextView _coachDetails;
    @InjectView(R.id.input_coach_status) Switch _coachStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //only admin
        if(!isAdmin())
            this.finish();

        setContentView(R.layout.manage_coach_overview);
        // Must follow setContentView and precede prepareInputs, which uses the injected fields.
        ButterKnife.inject(this);

        prepareInputs();
        prepareToolbar(R.string.toolbarCoach);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }

    private void prepareInputs() {

        boolean getStatus;

        bundleData = getIntent().getExtras();

        if (bundleData != null) {

            coachList = (CoachList) bundleData.getSerializable("coach");
            _coachID = coachList.getCoachID();

            _coachName.setText(coachList.getCoachName());
            _coachDetails.setText(coachList.getCoachDetails());

            // A status of "1" turns the switch on; any other value, including null, turns it off.
            getStatus = ("1").equals(coachList.getCoachStatus()) ? true:false;
            _coachStatus.setChecked(getStatus);
        }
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

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnVal = true;

        int id = item.getItemId();

        if (id == R.id.closeMenu || id == android.R.id.home) {

            finish();
            returnVal = true;

        } else if (id == R.id.action_save) {

            hideSoftKeyboard();
            // The request completes asynchronously in validateCall; the item is then passed to the
            // base class.
            submit();
            returnVal = super.onOptionsItemSelected(item);
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    protected void submit() {

        if (!validate()) {
            onResultFailed();
        } else {

            // A new dialog is made on each submit, and validateCall dismisses it.
            progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            String coachName = _coachName.getText().toString();
            String coachDetails = _coachDetails.getText().toString();
            // The switch is encoded as "1" or "0", the same values prepareInputs reads.
            String coachStatus = _coachStatus.isChecked() ? "1" : "0";

            submitProcess(coachName, coachDetails, coachStatus);

        }
    }

    protected void onSubmitSuccess() {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.action_save),"success");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResultFailed() {

        String tmpErrorMsg = getErrMsg();

        // Falls back to save_failed when no specific message was set, as after a network or server
        // failure.
        if(Constants.isStringEmpty(tmpErrorMsg))
            tmpErrorMsg = getString(R.string.save_failed);

        setErrMsg(tmpErrorMsg);
        super.onResultFailed();
    }

    /**
     * Only the name is required; an empty name puts an error and focus on the field.
     */
    protected boolean validate() {

        boolean valid = true;

        String coachName = _coachName.getText().toString();

        if (Constants.isStringEmpty(coachName)) {
            _coachName.setError(getString(R.string.enter_valid_coach_name));
            _coachName.requestFocus();
            valid = false;
        } else {
            _coachName.setError(null);
            _coachName.clearFocus();
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    private void submitProcess(String... params) {

        // Lenient parsing lets Gson accept responses that strict JSON parsing would reject, such
        // as unquoted strings.
        Gson gson = new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        coachList = new CoachList();
        coachList.setCoachName(params[0]);
        coachList.setCoachDetails(params[1]);
        coachList.setCoachStatus(params[2]);

        ServerRequest request = new ServerRequest();

        // A known id turns the request into update_coach carrying that id; otherwise it is
        // insert_coach.
        if(!Constants.isStringEmpty(_coachID)) {
            coachList.setCoachID(_coachID);
            request.setOperation("update_coach");
        }
        else {
            request.setOperation("insert_coach");
        }

        request.setCoachList(coachList);
        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();
                // A null body, as Retrofit gives for a non-2xx response, stores nothing, so
                // validateCall decides from the status already held.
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
                // Network errors also go through validateCall, so the dialog is always dismissed.
                call.cancel();
                validateCall();
            }
        });
    }

    private void validateCall() {
        // Only the exact string "success" counts as success; the message is cleared after either
        // outcome.
        if("success".equals(getSubmitStatus())) {
            onSubmitSuccess();
        } else {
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
