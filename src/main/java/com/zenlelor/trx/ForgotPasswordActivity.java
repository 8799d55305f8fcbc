/*
 * Password reset screen that asks for an ID number and an email address and enables the reset
 * button only while both fields are filled. A reset first validates the fields, then disables the
 * button, shows a progress dialog and posts a "reset_password" request through Retrofit.
 * validateCall branches on the reply: on "success" the activity returns RESULT_OK with a marker
 * extra and finishes; otherwise a message is shown and the button is enabled again. ResetStatus
 * and ResetMessage carry the reply from the callback to validateCall and are cleared after every
 * reply.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.zenlelor.trx.adapters.RequestInterface;
import com.zenlelor.trx.adapters.ServerRequest;
import com.zenlelor.trx.adapters.ServerResponse;
import com.zenlelor.trx.lists.User;
import com.zenlelor.trx.utils.Constants;
import com.zenlelor.trx.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ForgotPasswordActivity extends AppCompatActivity {

	@InjectView(R.id.input_id)
	EditText _idText;
	@InjectView(R.id.input_email)
	EditText _emailText;
	@InjectView(R.id.btn_reset)
	Button _resetButton;
	@InjectView(R.id.btn_cancel)
	Button _cancelButton;

	private ProgressDialog progressDialog = null;

	/**
	 * Hold the last reply's result and message until validateCall clears them.
	 */
	private String ResetStatus;
	private String ResetMessage;

	/**
	 * Re-checks both fields after every edit, so the reset button follows what is typed.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable editable) {
			checkFieldsForEmptyValues();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		ButterKnife.inject(this);

		ImageView bkImage = (ImageView) findViewById(R.id.background);
		// The background image is loaded from the server address in Constants.
		Picasso.with(getApplicationContext()).load(Constants.SERVER_URL + "app/images/background_reset_image.jpg" ).into(bkImage);

		bkImage.setBackgroundColor(Color.BLACK); // Use this to dim the image.

		bkImage.setImageAlpha(80); // If the image appears too dim, increase this.

		_emailText.addTextChangedListener(mTextWatcher);
		_idText.addTextChangedListener(mTextWatcher);

		// call this to check if we need to enable or disable the reset button.
		checkFieldsForEmptyValues();

		_cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				finish();
			}
		});

		_resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				resetPassword();
			}
		});
	}


	// Function to check EditText fields for emptiness
	private void checkFieldsForEmptyValues() {
		// Either field empty greys out and disables reset; the cancel button is set enabled every
		// time.
		if (Constants.isStringEmpty(_emailText.getText().toString())
				|| Constants.isStringEmpty(_idText.getText().toString())) {

			_resetButton.setEnabled(false);
			_resetButton.setBackgroundResource(R.drawable.button_background_grayed);
			_resetButton.getBackground().setAlpha(50);
			_resetButton.setTextColor(Color.GRAY);

		} else {
			_resetButton.setEnabled(true);
			_resetButton.setBackgroundResource(R.drawable.button_background);
			_resetButton.getBackground().setAlpha(200);
			_resetButton.setTextColor(Color.WHITE);
		}

		_cancelButton.setEnabled(true);
		_cancelButton.setBackgroundResource(R.drawable.button_background_grayed);
		_cancelButton.getBackground().setAlpha(200);
		_cancelButton.setTextColor(Color.WHITE);
	}

	/**
	 * A non-empty message that matches a string resource name is replaced by that resource's text,
	 * and a lookup result of 0 keeps the message as it is; a null or empty message shows no toast.
	 * The reset button is enabled again either way.
	 */
	private void onResultFailed() {
		String errMsg = getResetMessage();
		if ( null != errMsg && !"".equals(errMsg)) {
			int resId = Constants.getStringIdentifier(getApplicationContext(), errMsg);
			if (resId != 0) {
				errMsg = getString(resId);
			}
			ToastUtil.showLongToast(getApplicationContext(), errMsg);
		}

		_resetButton.setEnabled(true);
	}

	public void resetPassword() {
		Log.d(Constants.TAG, "Reset Password");
		if ( !validate()) {
			// No reply is stored yet, so this shows no toast; only the field errors set by
			// validate appear.
			onResultFailed();
			return;
		}

		// Stays disabled until a failure enables it again, so a second tap cannot send another
		// request.
		_resetButton.setEnabled(false);

		progressDialog = new ProgressDialog(this,
				R.style.AppTheme_Dark_Dialog);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.resetting));
		progressDialog.show();

		String idNumber = _idText.getText().toString();
		String email = _emailText.getText().toString();

		resetProcess(idNumber, email);
	}

	/**
	 * Both fields are always checked, so both errors can show at once, and focus ends on the ID
	 * field when both are invalid. The ID must have 9 or 10 characters: "12345678" fails, while
	 * "123456789" passes.
	 */
	protected boolean validate() {
		boolean valid = true;

		String email = _emailText.getText().toString();
		String idNumber = _idText.getText().toString();

		if (Constants.isStringEmpty(email) ||
				!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			_emailText.setError(getString(R.string.enter_valid_email));
			_emailText.requestFocus();
			valid &= false;
		} else {
			_emailText.setError(null);
			_emailText.clearFocus();
		}

		if (idNumber.isEmpty() || (idNumber.length() < 9 || idNumber.length() > 10)) {
			_idText.setError(getString(R.string.enter_valid_id));
			_idText.requestFocus();
			valid &= false;
		} else {
			_idText.setError(null);
			_idText.clearFocus();
		}

		return valid;
	}

	/**
	 * Without this, a dialog that is still showing would leak its window if the activity ends
	 * mid-request.
	 */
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
		super.onBackPressed();
		moveTaskToBack(true);
	}

	/**
	 * The "key" extra tells the caller which screen returned.
	 */
	protected void onResetSuccess() {
		// By default we just finish the Activity:
		Intent intent = new Intent();
		intent.putExtra("key", "forgotpassword");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Expects param[0] to be the ID number and param[1] the email, the order used by
	 * resetPassword.
	 */
	private void resetProcess(String ... param) {

		Gson gson = new GsonBuilder()
				.setLenient()
				.create();

		Retrofit retrofit =new Retrofit.Builder()
				.baseUrl(Constants.SERVER_URL)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();

		RequestInterface request = retrofit.create(RequestInterface.class);
		User user = new User();
		user.setId(param[0]);
		user.setEmail(param[1]);

		ServerRequest serverRequest = new ServerRequest();
		serverRequest.setOperation("reset_password");
		serverRequest.setUser(user);

		Call<ServerResponse> response = request.operation(serverRequest);
		response.enqueue(new Callback<ServerResponse>() {
			@Override
			public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
			ServerResponse resp = response.body();
			if (resp != null) {
				ForgotPasswordActivity.this.setResetStatus(resp.getResult());
				ForgotPasswordActivity.this.setResetMessage(resp.getMessage());
				Log.d(Constants.TAG, String.valueOf(resp.getMessage()));
			}
			ForgotPasswordActivity.this.validateCall();
			}

			@Override
			public void onFailure(Call<ServerResponse> call, Throwable t) {
				// No message is stored here, so the failure path only enables the button again
				// without a toast.
				Log.d(Constants.TAG, "failure");
				call.cancel();
				ForgotPasswordActivity.this.validateCall();
			}
		});
	}

	/**
	 * Dismisses the dialog after the branch and clears both reply fields, so the next reply is
	 * judged on its own.
	 */
	private void validateCall(){
		if ("success".equals(getResetStatus())) {
			onResetSuccess();
		} else {
			onResultFailed();
		}

		progressDialog.dismiss();
		setResetMessage("");
		setResetStatus("");
	}

	public String getResetStatus() {
		return ResetStatus;
	}

	public void setResetStatus(String resetStatus) {
		ResetStatus = resetStatus;
	}

	public String getResetMessage() {
		return ResetMessage;
	}

	public void setResetMessage(String resetMessage) {
		ResetMessage = resetMessage;
	}

	protected void overridePendingTransitionExit() {
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
	}

	protected void hideSoftKeyboard() {
		// Without a focused view there is no window token to hide the keyboard from.
		if(getCurrentFocus()!=null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransitionExit();
	}
}
