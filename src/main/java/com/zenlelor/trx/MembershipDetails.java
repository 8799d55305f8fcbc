/*
 * Shows the signed-in user's membership read-only. The unique_id stored in shared preferences is
 * sent in a "get_membership" request while a progress dialog is shown. The reply's rows, status
 * and message are stored in fields, and validateCall then fills the text views on success or calls
 * onResultFailed, and in both cases dismisses the dialog. The request is sent only when the stored
 * id is non-empty.
 */
package com.zenlelor.trx;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MembershipDetails extends BaseActivity {
    /**
     * Rows from the last reply, each read as eight columns by onMembershipDetailsSuccess.
     */
    private String[][] membershipList;
    private String membershipListStatus;
    @InjectView(R.id.input_sub_name)
    TextView _subName;
    @InjectView(R.id.input_sub_details)
    TextView _subDetails;
    @InjectView(R.id.input_sub_period)
    TextView _subPeriod;
    @InjectView(R.id.input_register_date)
    TextView _registerDate;
    @InjectView(R.id.input_sub_bank)
    TextView _subBank;
    @InjectView(R.id.input_sub_freeze)
    TextView _freezeDays;
    @InjectView(R.id.input_start_freeze)
    TextView _subStartFreeze;
    @InjectView(R.id.input_end_freeze)
    TextView _subEndFreeze;
    /**
     * Stays null when sharedPreferences is null, and "" when no id is stored; neither sends a
     * request.
     */
    private String _userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_membership_holder);
        ButterKnife.inject(this);

        prepareUserDetails();
        prepareToolbar(R.string.toolbarMembershipDetails);

        this.appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        // Runs after ButterKnife.inject, so the reply handler always has bound views to write
        // into.
        if (!Constants.isStringEmpty(_userID)) loadMembership();
    }

    private void prepareUserDetails() {
        if (sharedPreferences != null) {
            _userID = sharedPreferences.getString("unique_id", "");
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean ok = true;
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
        } else {
            ok = super.onOptionsItemSelected(item);
        }

        return ok;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }


    /**
     * Creates and shows the dialog before the request, because validateCall dismisses it when the
     * reply or failure arrives.
     */
    protected void loadMembership() {

        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        loadMembershipProcess();
    }

    private void onMembershipDetailsSuccess() {

        // A success reply with no list leaves the fields as they are. With several rows each
        // overwrites the fields, so the last row wins.
        if (membershipList != null && membershipList.length > 0) {
            for (String membership[] : membershipList) {

                _subName.setText(membership[0]);
                _subDetails.setText(membership[1]);
                _subPeriod.setText(membership[2]);
                // Column 4 is the register date and column 3 the bank, so the columns are not in
                // field order.
                _registerDate.setText(membership[4]);
                _subBank.setText(membership[3]);
                _freezeDays.setText(membership[5]);
                if (membership[6] != null) {
                    _subStartFreeze.setText(membership[6]);
                } else
                    _subStartFreeze.setText(" ");
                if (membership[7] != null) {
                    _subEndFreeze.setText(membership[7]);
                } else
                    _subEndFreeze.setText(" ");
            }
        }
    }

    /**
     * The varargs params are never read; only _userID goes into the request.
     */
    private void loadMembershipProcess(String... params) {
        /**
         * Creating Retrofit Builder
         */
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        /**
         * Using Retrofit to parse json
         */
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        /**
         * User object carrying the id of the member
         */
        User user = new User();
        user.setUnique_id(_userID);
        /**
         * ServerRequest holds the operation and the {@link User} params
         */
        ServerRequest request = new ServerRequest();
        /**
         * "get_membership" asks the server for the user's membership details.
         */
        request.setOperation("get_membership");
        request.setUser(user);
        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null) {
                    setMembershipList(resp.getMemberShipList());
                    setMembershipListStatus(resp.getResult());
                    // The server's message is stored as the error text up front, so onResultFailed
                    // can show it if the status is not "success".
                    setErrMsg(resp.getMessage());
                    // Log.d throws on a null message, hence String.valueOf.
                    Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
                }
                validateCall();
            }

            // The status is not set here, so it stays at its previous value, null on first load,
            // and validateCall takes the failure path.
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    /**
     * Success fills the views and anything else reports failure. The dismiss that follows closes
     * the dialog opened in loadMembership.
     */
    private void validateCall() {
        if("success".equals(getMembershipListStatus())){
            onMembershipDetailsSuccess();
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
}
