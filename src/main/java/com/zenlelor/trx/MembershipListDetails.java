/*
 * Admin screen that shows one membership record passed in the launching intent, lets it be edited,
 * and saves it to the server. onCreate inflates the layout and binds the views, then prepareInputs
 * fills them from the extras. The save menu item runs submit, which validates and then reads the
 * fields into submitProcess. submitProcess builds a Retrofit call that updates or inserts
 * depending on whether a record id came in. Its callback stores the server result in submitStatus,
 * and validateCall then either returns success to the caller or reports the failure.
 */
package com.zenlelor.trx;

import android.app.Activity;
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
import com.zenlelor.trx.lists.MembershipList;
import com.zenlelor.trx.utils.Constants;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MembershipListDetails extends BaseActivity {

    @InjectView(R.id.input_sub_name)
    TextView _subName;
    @InjectView(R.id.input_sub_details)
    TextView _subDetails;
    @InjectView(R.id.input_sub_period)
    TextView _subPeriod;
    @InjectView(R.id.input_sub_bank)
    TextView _subBank;
    @InjectView(R.id.input_sub_status) Switch _subStatus;

    /**
     * Set from the server reply inside the Retrofit callback and read by validateCall. The status
     * stays as it was when the reply has no body.
     */
    private String submitStatus;
    private String submitMessage;
    private Bundle bundleData;
    /**
     * Id of the record being edited. When it is empty or null, submitProcess sends
     * insert_membership instead of update_membership.
     */
    private String _subID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(!isAdmin()){
            this.finish();
        }

        setContentView(R.layout.manage_membership_overview);

        // Binding must come after setContentView, because the views are looked up in the inflated
        // layout. It must come before prepareInputs, which writes into them.
        ButterKnife.inject(this);

        prepareInputs();
        prepareToolbar(R.string.toolbarMembership);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }

    private void prepareInputs(){

        bundleData = getIntent().getExtras();

        if(bundleData != null){
            // The cast expects the extra stored under "membership" to be a MembershipList, whose
            // values are then copied into the views.
            MembershipList md = (MembershipList) bundleData.getSerializable("membership");
            _subID = md.getSubID();
            _subName.setText(md.getSubName());
            _subDetails.setText(md.getSubDetails());
            _subPeriod.setText(md.getSubPeriod());
            _subBank.setText(md.getSubBank());

            // Status arrives as text. Only exactly "1" checks the switch, so "0", null or any
            // other value leaves it off.
            boolean getStatus = "1".equals(md.getSubStatus()) ? true : false;
            _subStatus.setChecked(getStatus);

        }
    }

    @Override
    protected void prepareToolbar(int title){
        super.prepareToolbar(title);

        //Edit Top Toolbar
        final ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_admin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean output;
        int id = item.getItemId();
        // The close item and the toolbar's up arrow both just finish the activity and report the
        // event as handled.
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            output = true;
        }else{
            // Save hides the keyboard before submitting. The item still falls through to the
            // superclass, whose return value is passed back.
            if (id == R.id.action_save) {
                hideSoftKeyboard();
                submit();
            }
            output = super.onOptionsItemSelected(item);
        }

        return output;
    }

    /**
     * The progress dialog shown here stays up until validateCall dismisses it after the request
     * returns.
     */
    protected void submit(){

        if (!validate()) {
            onResultFailed();
        }else {

            progressDialog = new ProgressDialog(MembershipListDetails.this,
                    R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            String subName = _subName.getText().toString();
            String subDetails = _subDetails.getText().toString();
            String subPeriod = _subPeriod.getText().toString();
            String subBank;
            String subStatus;

            // The switch state is sent as "1" or "0", the same encoding prepareInputs reads back.
            subStatus = _subStatus.isChecked() ? "1" : "0";
            subBank = _subBank.getText().toString();

            // Order matters, because submitProcess reads params by position: name, details,
            // period, status, bank.
            submitProcess(subName, subDetails, subPeriod, subStatus, subBank);
        }
    }

    /**
     * Returns RESULT_OK with a "success" extra keyed by the action_save string, so the caller can
     * tell a saved edit from a plain close.
     */
    protected void onSubmitSuccess() {

        Intent intent = new Intent();
        intent.putExtra(getString(R.string.action_save), "success");
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    public void onResultFailed() {

        // An error message already set is kept. Only an empty one is replaced by the generic
        // save_failed text before the superclass handler runs.
        String tmpErrorMsg = getErrMsg();

        if (Constants.isStringEmpty(tmpErrorMsg)) {
            tmpErrorMsg = getString(R.string.save_failed);
        }

        setErrMsg(tmpErrorMsg);

        super.onResultFailed();
    }

    /**
     * Only the name is required. Details, period and bank are sent as typed, even when blank.
     */
    protected boolean validate() {
        boolean valid = true;

        String subName = _subName.getText().toString();

        if (Constants.isStringEmpty(subName)) {
            _subName.setError(getString(R.string.enter_valid_sub_name));
            _subName.requestFocus();
            valid = false;
        } else {
            _subName.setError(null);
            _subName.clearFocus();
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    private void submitProcess(String ... params) {

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        MembershipList details = new MembershipList();
        details.setSubName(params[0]);
        details.setSubDetails(params[1]);
        details.setSubPeriod(params[2]);
        details.setSubStatus(params[3]);
        details.setSubBank(params[4]);

        ServerRequest request = new ServerRequest();

        // A record id from the intent means an edit, so the id is attached to the details. Without
        // one the server gets insert_membership and no id.
        if(!Constants.isStringEmpty(_subID)) {
            details.setSubID(_subID);
            request.setOperation("update_membership");
        }else {
            request.setOperation("insert_membership");
        }

        request.setMemberShipList(details);

        Call<ServerResponse> response = requestInterface.operation(request);
        // Both callback branches end in validateCall, so the outcome is handled and the dialog
        // dismissed whether or not the request reached the server.
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();

                // A reply without a body stores nothing, leaving submitStatus as it was when
                // validateCall checks it.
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

                // On a transport or conversion failure no result is stored, and validateCall
                // decides from the status already held.
                call.cancel();

                validateCall();

            }
        });

    }

    private void validateCall(){

        // Only the exact result "success" counts. Anything else, including null, goes to
        // onResultFailed.
        if("success".equals(getSubmitStatus())){
            onSubmitSuccess();
        }else{
            onResultFailed();
        }

        // The dialog is dismissed after the outcome is handled, and the stored message is cleared.
        // submitStatus is left unchanged.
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
