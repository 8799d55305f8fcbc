/*
 * Lets an admin view, edit and save one place: its name, latitude, longitude and an active switch.
 * prepareInputs fills the fields from a serialized PlaceList passed in the intent. The save menu
 * item runs submit, which validates the input, shows a progress dialog and sends the place to the
 * server through Retrofit. The asynchronous callback stores the server's result and message, then
 * validateCall either returns RESULT_OK to the caller and closes or shows an error. Whether a
 * place ID is present decides between an update and an insert.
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
import android.widget.EditText;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.PlaceList;
import com.zenlelor.trx.utils.Constants;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlacesListDetails extends BaseActivity {

    @InjectView(R.id.input_place_name)
    EditText _placeName;

    @InjectView(R.id.input_place_latitude)
    EditText _placeLatitude;

    @InjectView(R.id.input_place_longitude)
    EditText _placeLongitude;

    @InjectView(R.id.input_place_status)
    Switch _placeStatus;

    /**
     * Stays null when the intent carried no extras, which makes submitProcess insert a new place
     * instead of updating one.
     */
    private String _placeID;

    private Bundle bundleData;

    private String submitMessage;

    /**
     * Result string from the last server response; validateCall treats only "success" as a saved
     * place.
     */
    private String submitStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() closes the screen for users who are not admins.
        if (!isAdmin()) {
            finish();
        }

        setContentView(R.layout.manage_places_overview);

        // Injection must follow setContentView, because the views are looked up in the inflated
        // layout, and must precede prepareInputs, which writes to them.
        ButterKnife.inject(this);

        prepareInputs();
        prepareToolbar(R.string.toolbarPlaces);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }

    private void prepareInputs() {
        bundleData = getIntent().getExtras();

        // Without extras the fields stay empty and the screen acts as a form for a new place.
        if(bundleData != null) {
            PlaceList placeList = (PlaceList) bundleData.getSerializable("places");

            _placeID = placeList.getPlaceID();
            _placeName.setText(placeList.getPlaceName());
            _placeLatitude.setText(placeList.getPlaceLatitude());
            _placeLongitude.setText(placeList.getPlaceLongitude());

            // Status travels as a string: "1" checks the switch, while "0", null or any other
            // value leaves it off.
            boolean getStatus = "1".equals(placeList.getPlaceStatus());
            _placeStatus.setChecked(getStatus);
        }

    }

    @Override
    protected void prepareToolbar(int title) {
        // Adds the up arrow, which onOptionsItemSelected handles like the close item.
        super.prepareToolbar(title);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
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

        int id = item.getItemId();

        boolean result;
        // The close item and the up arrow both finish without saving.
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            result = true;
        } else {
            // Save starts the request, and the call still falls through to the base class for its
            // result.
            if (item.getItemId() == R.id.action_save) {
                hideSoftKeyboard();
                submit();
            }

            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    protected void submit() {
        if (!validate()) {
            onResultFailed();
            return;
        }

        // Kept in the inherited progressDialog field so validateCall can dismiss it once the
        // request completes.
        progressDialog = new ProgressDialog(PlacesListDetails.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        String placeName = _placeName.getText().toString();
        String placeLatitude = _placeLatitude.getText().toString();
        String placeLongitude = _placeLongitude.getText().toString();
        // Mirrors prepareInputs: a checked switch is sent as "1", an unchecked one as "0".
        String placeStatus = (_placeStatus.isChecked()) ? "1" : "0";

        submitProcess(placeName, placeLatitude, placeLongitude, placeStatus);
    }

    protected void onSubmitSuccess() {
        Intent intent = new Intent();
        // The extra's key is the text of the save string resource, so the caller must read it with
        // that same resource.
        intent.putExtra(getString(R.string.action_save), "success");

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResultFailed() {
        String tmpErrorMsg = getErrMsg();
        // Keeps an error message that is already set and only falls back to the generic
        // save-failure text when none is present.
        if (Constants.isStringEmpty(tmpErrorMsg)) {
            tmpErrorMsg = getString(R.string.save_failed);
        }
        setErrMsg(tmpErrorMsg);

        super.onResultFailed();
    }

    /**
     * Only the name is checked; latitude and longitude are sent exactly as typed, even when empty.
     */
    protected boolean validate() {
        boolean valid = true;

        String placeName = _placeName.getText().toString();
        if (Constants.isStringEmpty(placeName)) {
            _placeName.setError(getString(R.string.enter_valid_place_name));
            _placeName.requestFocus();
            valid = false;
        } else {
            _placeName.setError(null);
            _placeName.clearFocus();
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransitionExit();
    }

    /**
     * params are positional (name, latitude, longitude, status), in the order submit passes them.
     */
    private void submitProcess(final String... params) {
        // Lenient Gson accepts server replies that are not strictly valid JSON.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        PlaceList placeList = new PlaceList();
        placeList.setPlaceName(params[0]);
        placeList.setPlaceLatitude(params[1]);
        placeList.setPlaceLongitude(params[2]);
        placeList.setPlaceStatus(params[3]);

        // An existing place ID means an update, otherwise a new place is inserted
        ServerRequest request = new ServerRequest();
        if (!Constants.isStringEmpty(_placeID)) {
            placeList.setPlaceID(_placeID);
            request.setOperation("update_place");
        } else {
            request.setOperation("insert_place");
        }

        request.setPlaceList(placeList);
        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // body() is null for an error status or an empty body; then nothing is stored and
                // validateCall decides from whatever submitStatus already holds.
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

                // Network failures also go through validateCall, so the dialog is dismissed on
                // this path too.
                validateCall();
            }
        });
    }

    private void validateCall() {
        // For example, a result of "success" sets RESULT_OK and closes the screen, while "failure"
        // or null shows the error.
        if ("success".equals(getSubmitStatus())) {
            onSubmitSuccess();
        } else {
            onResultFailed();
        }
        // Runs after both branches, so the dialog closes whether or not the save succeeded.
        progressDialog.dismiss();
        // The message is cleared after each response is handled, while the status is left as it
        // is.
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
