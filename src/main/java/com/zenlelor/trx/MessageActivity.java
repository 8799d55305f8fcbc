/*
 * Admin screen that composes a message for users passed in the launching intent and sends it to
 * the server. onCreate binds the views and fills the recipient count from the extras. It also
 * wires the three status switches, whose clicks recompute whether the save or the mail menu item
 * is visible. Choosing mail validates the text and recipient count, then submitProcess posts the
 * message with _uniqueId and the selected users. The callback stores the result for validateCall,
 * which finishes with RESULT_OK or reports failure. _messageID decides between the send and update
 * endpoints and which action is offered.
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
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.MessageDetails;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessageActivity extends BaseActivity {

    @InjectView(R.id.input_message_text)
    TextView _messageText;
    @InjectView(R.id.input_message_status) Switch _messageStatus;
    @InjectView(R.id.input_push_message_status) Switch _pushMessageStatus;
    @InjectView(R.id.input_email_status) Switch _emailStatus;
    @InjectView(R.id.input_user_count) TextView _userCount;

    /**
     * Id of an existing message. When it is empty or null, the mail action is shown and the
     * request goes to the send path.
     */
    private String _messageID;
    private String submitStatus;
    private String submitMessage;
    private Bundle bundleData;
    /**
     * Recipients read from the "users" extra. The list stays null when the intent has no extras,
     * and it is sent as the message's user list.
     */
    private ArrayList<User> selectedUsers = null;
    /**
     * Held from onCreateOptionsMenu so validateStatuses can toggle them later. They are null until
     * the menu has been created.
     */
    private MenuItem saveAction;
    private MenuItem mailAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isAdmin()){
            this.finish();
        }

        setContentView(R.layout.manage_message_overview);

        ButterKnife.inject(this);

        prepareToolbar(R.string.toolbarMessage);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        // Both calls use the bound views, so they must follow ButterKnife.inject.
        prepareInputs();
        loadSwitches();

    }

    private void prepareInputs(){

        bundleData = getIntent().getExtras();

        if(bundleData != null){
            selectedUsers = new ArrayList<>();
            // Replaces the list created on the line above with the deserialized extra. Its size
            // becomes the count text that validate later parses: three users show "3".
            selectedUsers = (ArrayList<User>) bundleData.getSerializable("users");
            Integer selectedCount = selectedUsers.size();
            _userCount.setText(selectedCount.toString());

        }

        // Hides the soft keyboard whenever the message field loses focus, for example when
        // validate calls clearFocus on it.
        _messageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    hideSoftKeyboard(v);
                }
            }
        });
    }

    private void loadSwitches(){

        // All three switches share the same handler, so any toggle re-runs the one visibility
        // check.
        _messageStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateStatuses();

            }
        });


        _pushMessageStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateStatuses();

            }
        });

        _emailStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateStatuses();
            }
        });

    }

    /**
     * Hides both actions, then shows one only if at least one switch is on: mail for a new
     * message, save for an existing one. With all three switches off, neither action is visible.
     */
    private void validateStatuses(){

        saveAction.setVisible(false);
        mailAction.setVisible(false);

        if(_messageStatus.isChecked() || _pushMessageStatus.isChecked() || _emailStatus.isChecked()){
            if(Constants.isStringEmpty(_messageID)){
                mailAction.setVisible(true);
            }else{
                saveAction.setVisible(true);
            }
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

        saveAction = menu.findItem(R.id.action_save);
        mailAction = menu.findItem(R.id.action_mail);
        // Starts with both items hidden and shows exactly one by the same _messageID rule as
        // validateStatuses, without looking at the switches.
        saveAction.setVisible(false);
        mailAction.setVisible(false);

        if(Constants.isStringEmpty(_messageID)){
            mailAction.setVisible(true);
        }else {
            saveAction.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean output;
        int id = item.getItemId();
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            output = true;
        }else{
            // Save goes to update and mail goes to submit. Either way the item then falls through
            // to the superclass, whose result is returned.
            if (id == R.id.action_save) {
                hideSoftKeyboard();
                update();
            }else if (id == R.id.action_mail) {
                hideSoftKeyboard();
                submit();
            }
            output = super.onOptionsItemSelected(item);
        }

        return output;
    }

    protected void delete(){

    }

    protected void update(){

    }

    /**
     * Runs submitProcess only after validate passes. The dialog shown here is dismissed in
     * validateCall.
     */
    protected void submit(){

        if (!validate()) {
            onResultFailed();
        }else {

            progressDialog = new ProgressDialog(MessageActivity.this,
                    R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            String messageText = _messageText.getText().toString();
            String messageStatus;
            String pushMessageStatus;
            // Each switch becomes "1" when on and "0" when off. The four values are passed in the
            // order submitProcess reads them: text, message status, push status, email status.
            String emailStatus = _emailStatus.isChecked() ? "1" : "0";

            messageStatus = _messageStatus.isChecked() ? "1" : "0";
            pushMessageStatus = _pushMessageStatus.isChecked() ? "1" : "0";

            submitProcess(messageText, messageStatus, pushMessageStatus, emailStatus);
        }
    }

    /**
     * Returns RESULT_OK with a "success" extra keyed by the action_save string, then closes the
     * screen.
     */
    protected void onSubmitSuccess() {

        Intent intent = new Intent();
        intent.putExtra(getString(R.string.action_save), "success");
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    public void onResultFailed() {

        // An error message already set is kept. Only an empty one falls back to save_failed before
        // the superclass handler runs.
        String tmpErrorMsg = getErrMsg();

        if (Constants.isStringEmpty(tmpErrorMsg)) {
            tmpErrorMsg = getString(R.string.save_failed);
        }

        setErrMsg(tmpErrorMsg);

        super.onResultFailed();
    }

    /**
     * Both checks always run, so each field gets its own error mark. Blank text fails, and so does
     * a count that is not above zero: "0" recipients sets no_users_selected.
     */
    protected boolean validate() {
        boolean valid = true;

        String messageText = _messageText.getText().toString();
        String userCount = _userCount.getText().toString();

        if (Constants.isStringEmpty(messageText)) {
            _messageText.setError(getString(R.string.enter_valid_message_text));
            _messageText.requestFocus();
            valid = false;
        } else {
            _messageText.setError(null);
            _messageText.clearFocus();
        }

        // The count text is parsed as a whole number, as prepareInputs writes it from the list
        // size.
        if(userCount != null && Integer.parseInt(userCount) > 0){
            _userCount.setError(null);
            _userCount.clearFocus();
        }else {
            _userCount.setError(getString(R.string.no_users_selected));
            _userCount.requestFocus();
            valid = false;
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

        ServerRequest request = new ServerRequest();

        User user = new User();
        // The sender is identified by _uniqueId alone. The message id is copied even when empty,
        // and the selected users travel inside the details.
        user.setUnique_id(_uniqueId);

        MessageDetails details = new MessageDetails();
        details.setMessageID(_messageID);
        details.setMessageText(params[0]);
        details.setMessageStatus(params[1]);
        details.setPushMessageStatus(params[2]);
        details.setEmailStatus(params[3]);
        details.setUserList(selectedUsers);

        request.setUser(user);
        request.setMessageDetails(details);

        Call<ServerResponse> response;

        // A stored message id picks the update path, otherwise the send path. Both use the same
        // operation method with the path as its second argument.
        if(!Constants.isStringEmpty(_messageID)) {
            response = requestInterface.operation(request, "api/message/update");
        }else {
            response = requestInterface.operation(request, "api/message/send");
        }
        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();

                // A reply without a body stores nothing, so validateCall sees whatever status was
                // held before.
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

        // Only the exact result "success" finishes the screen. Any other value, including null, is
        // reported through onResultFailed.
        if("success".equals(getSubmitStatus())){
            onSubmitSuccess();
        }else{
            onResultFailed();
        }

        // The dialog is dismissed after the outcome is handled, and the stored message is cleared.
        // submitStatus keeps its value.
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
