/*
 * Admin screen that creates or edits one group's name, details and active switch. The group
 * arrives as a serialized extra, and whether its id is empty decides both whether the members menu
 * item is shown and whether saving sends update_group or insert_group. Saving validates the name,
 * opens a progress dialog and sends the request asynchronously through Retrofit. The callback
 * stores the server's result and message in submitStatus and submitMessage, and validateCall reads
 * them to either return RESULT_OK to the caller or show an error through the base activity.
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
import com.zenlelor.trx.lists.GroupList;
import com.zenlelor.trx.utils.Constants;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GroupListDetails extends BaseActivity {

    @InjectView(R.id.input_group_name)
    TextView _groupName;
    @InjectView(R.id.input_group_details)
    TextView _groupDetails;
    @InjectView(R.id.input_group_status)
    Switch _groupStatus;

    private Bundle bundleData;
    private GroupList groupList;
    /**
     * Empty or null means a new group; it is set only from the incoming extra and is never changed
     * after a save.
     */
    private String _groupID;
    /**
     * Written by the network callback and read by validateCall; submitStatus keeps its earlier
     * value when the body is null or the call fails.
     */
    private String submitStatus, submitMessage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isAdmin()) {finish();}

        setContentView(R.layout.manage_group_overview);
        // inject must follow setContentView because it finds the annotated views in the inflated
        // layout, and prepareInputs below writes into those fields.
        ButterKnife.inject(this);

        prepareInputs();
        prepareToolbar(R.string.toolbarGroup);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

    }



    private void prepareInputs() {
        bundleData = getIntent().getExtras();

        if (bundleData != null) {
            groupList = (GroupList) bundleData.getSerializable("group");
            _groupID = groupList.getGroupID();
            _groupName.setText(groupList.getGroupName());
            _groupDetails.setText(groupList.getGroupDetails());
            // Only the exact string "1" checks the switch; "0", any other value or null leaves it
            // unchecked.
            boolean getStatus = ("1".equals(groupList.getGroupStatus()));
            _groupStatus.setChecked(getStatus);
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
        MenuItem groupMembersAction = menu.findItem(R.id.action_members);
        // Members can only be managed for an existing group, so the item is hidden whenever
        // isStringEmpty reports the id empty.
        if (Constants.isStringEmpty(_groupID)) {
            groupMembersAction.setVisible(false);
        }else {
            groupMembersAction.setVisible(true);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Items handled here report true, and the rest take the base activity's answer.
        boolean result = true;

        switch (id) {
            case R.id.action_members:
                Intent groupMembersIntent = new Intent(this, GroupMembers.class);
                groupMembersIntent.putExtra("group", groupList);
                startActivityForResult(groupMembersIntent, 1);
                break;
            case R.id.action_save:
                hideSoftKeyboard();
                submit();
                // saving still hands the item on to the base activity
                result = super.onOptionsItemSelected(item);
                break;
            case R.id.closeMenu:
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    protected void submit() {
        if (!validate()) {
            onResultFailed();
        } else {

            // Opened only after validation passes, and dismissed in validateCall once the callback
            // has run.
            progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            String groupName = _groupName.getText().toString();
            String groupDetails = _groupDetails.getText().toString();
            // Inverse of the mapping in prepareInputs: checked is sent as "1", unchecked as "0".
            String groupStatus = ((_groupStatus.isChecked()) ? "1" : "0");
            submitProcess(groupName, groupDetails, groupStatus);
        }
    }

    protected void onSubmitSuccess() {

        Intent intent = new Intent();
        // The extra's key is the localized save label, so the caller must read it with the same
        // string resource.
        intent.putExtra(getString(R.string.action_save), "success");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResultFailed() {

        // A message already stored through setErrMsg is kept, and the generic save-failed text is
        // used only when that message is empty.
        String tmpErrorMsg = getErrMsg();
        if (Constants.isStringEmpty(tmpErrorMsg))
            tmpErrorMsg = getString(R.string.save_failed);
        setErrMsg(tmpErrorMsg);

        super.onResultFailed();
    }

    protected boolean validate() {
        boolean valid = true;

        String groupName = _groupName.getText().toString();
        // Only the name is required; details may be left empty.
        if (Constants.isStringEmpty(groupName)) {
            _groupName.setError(getString(R.string.enter_valid_group_name));
            _groupName.requestFocus();
            valid = false;
        } else {
            _groupName.setError(null);
            _groupName.clearFocus();
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransitionExit();
    }

    private void submitProcess(final String... params) {
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        // params arrive in the order name, details, status from submit. groupList is replaced by a
        // fresh object built from the form, so the original extra is no longer held after a save
        // attempt.
        groupList = new GroupList();
        groupList.setGroupName(params[0]);
        groupList.setGroupDetails(params[1]);
        groupList.setGroupStatus(params[2]);

        ServerRequest request = new ServerRequest();

        // A known id is copied into the payload and makes this an update; without one the server
        // gets insert_group and no id.
        if(!Constants.isStringEmpty(_groupID)) {
            groupList.setGroupID(_groupID);
            request.setOperation("update_group");
        } else {
            request.setOperation("insert_group");
        }

        request.setGroupList(groupList);

        Call<ServerResponse> response = requestInterface.operation(request);

        // On Android, Retrofit runs the call off the main thread and delivers these callbacks on
        // the main thread, so validateCall may touch the UI directly.
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();

                // When the body is null, status and message keep their earlier values and
                // validateCall decides from those.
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

                validateCall();
            }
        });

    }

    /**
     * The status must equal "success" exactly; null or any other value takes the failure path. The
     * dialog is dismissed after either branch, and only the message is cleared, not the status.
     */
    private void validateCall() {
        if ("success".equals(getSubmitStatus())) {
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
