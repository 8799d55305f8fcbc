/*
 * Edit form for one class, used both to create a new class and to update an existing one on the
 * server. When the launching intent carries a serialized ClassList under "classes", prepareInputs
 * fills the image, name, details and status and keeps the class id; with no extras the form starts
 * empty. Tapping the image opens ImagesListActivity, and the image name it returns is stored as
 * the image view's tag. Saving runs validate, shows a progress dialog, and submitProcess sends
 * update_class or insert_class through Retrofit. validateCall then finishes with RESULT_OK on a
 * "success" result, or shows an error.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.ClassList;
import com.zenlelor.trx.utils.Constants;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdminClassListDetails extends BaseActivity {

    /**
     * Id of the class being edited; when it is null or empty, saving inserts a new class.
     */
    private String _classID;
    private Bundle bundleData;

    /**
     * Result and message from the last server response; validateCall decides success from the
     * status alone.
     */
    private String submitStatus;
    private String submitMessage;

    /**
     * Its tag holds the selected image name, and a null tag fails validate.
     */
    @InjectView(R.id.classIMG) ImageView _classIMG;
    @InjectView(R.id.input_class_name) TextView _className;
    @InjectView(R.id.input_class_details) TextView _classDetails;
    @InjectView(R.id.input_class_status) Switch _classStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //only admin
        if(!isAdmin())
            this.finish();

        setContentView(R.layout.manage_classes_details);
        // Must follow setContentView so the injected fields find their views, and must precede
        // prepareInputs, which uses them.
        ButterKnife.inject(this);

        prepareInputs();
        prepareToolbar(R.string.toolbarClassDetails);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        selectImageEvent();
    }


    private void selectImageEvent() {

        _classIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageLayout = new Intent(AdminClassListDetails.this, ImagesListActivity.class);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(imageLayout, 1);
            }
        });

    }

    private void prepareInputs() {

        bundleData = getIntent().getExtras();
        boolean getStatus;

        if(bundleData != null) {
            // The image name is both shown and kept as the tag, so an existing class passes
            // validation without picking a new image.
            ClassList classList = (ClassList) bundleData.getSerializable("classes");
            _classID = classList.getClassID();

            _classIMG.setTag(classList.getClassIMG());
            setImageResource(classList.getClassIMG(),_classIMG);
            _className.setText(classList.getClassName());
            _classDetails.setText(classList.getClassDetails());

            // A status of "1" turns the switch on; any other value, including null, turns it off.
            getStatus = ("1").equals(classList.getClassStatus()) ? true : false;
            _classStatus.setChecked(getStatus);
        } else {
            // For a new class no tag is set, so an image must be picked before saving.
            _classIMG.setImageResource(R.drawable.browse_image);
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

            // The request is sent asynchronously, so this returns before the result arrives; the
            // item is then passed to the base class.
            submit();
            hideSoftKeyboard();
            returnVal = super.onOptionsItemSelected(item);
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    protected void submit() {

        if (!validate()) {
            // onResultFailed shows the message validate set, or the generic save failure when none
            // was set.
            onResultFailed();
        } else {

            // A new dialog is made for each submit, and validateCall dismisses it.
            progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            String className = _className.getText().toString();
            String classDetails = _classDetails.getText().toString();
            // The switch is encoded as "1" or "0", the same values prepareInputs reads.
            String classStatus = _classStatus.isChecked() ? "1" : "0";
            // The tag cannot be null here because validate has already checked it.
            String classIMG= _classIMG.getTag().toString();


            submitProcess(className, classDetails, classStatus, classIMG);

        }
    }

    protected void onSubmitSuccess() {
        // Returns to the caller with RESULT_OK and an extra keyed by the action_save string,
        // holding "success".
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.action_save),"success");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResultFailed() {

        String tmpErrorMsg = getErrMsg();

        // Falls back to save_failed when no specific message is set, for example after a server
        // failure, before the base class shows it.
        if(Constants.isStringEmpty(tmpErrorMsg))
            tmpErrorMsg = getString(R.string.save_failed);

        setErrMsg(tmpErrorMsg);
        super.onResultFailed();
    }

    /**
     * Both checks always run so that all errors appear together. An empty name puts an error and
     * focus on the field, and a missing image sets the error message.
     */
    protected boolean validate() {

        boolean valid = true;

        String className = _className.getText().toString();

        if (Constants.isStringEmpty(className)) {
            _className.setError(getString(R.string.enter_valid_class_name));
            _className.requestFocus();
            valid = false;
        } else {
            _className.setError(null);
            _className.clearFocus();
        }

        if(_classIMG.getTag() == null) {
            setErrMsg(getString(R.string.select_picture));
            valid = false;
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // See which child activity is calling us back.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {

                    // The picker returns the image name in the "classIMG" extra; an empty value
                    // leaves the current image and tag as they were.
                    String classIMG = data.getStringExtra("classIMG");
                    if(!Constants.isStringEmpty(classIMG)) {
                        setImageResource(classIMG, _classIMG);
                        _classIMG.setTag(classIMG);
                    }
                }
                break;
        }
    }

    /**
     * Arguments are name, details, status and image, in the order submit passes them.
     */
    private void submitProcess(String... params) {

        // A new Retrofit client with Gson conversion is built against SERVER_URL on each submit.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ClassList classList = new ClassList();
        classList.setClassName(params[0]);
        classList.setClassDetails(params[1]);
        classList.setClassStatus(params[2]);
        classList.setClassIMG(params[3]);

        ServerRequest request = new ServerRequest();

        // A known id turns the request into update_class carrying that id; otherwise it is
        // insert_class.
        if(!Constants.isStringEmpty(_classID)) {
            classList.setClassID(_classID);
            request.setOperation("update_class");
        }
        else {
            request.setOperation("insert_class");
        }

        request.setClassList(classList);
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
                // A network error also goes through validateCall, so the dialog is dismissed on
                // both paths.
                Log.d(Constants.TAG, "failure");
                call.cancel();
                validateCall();
            }
        });
    }

    /**
     * Only the exact string "success" counts as success. The dialog is dismissed after either
     * outcome, and the message is cleared.
     */
    private void validateCall() {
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
