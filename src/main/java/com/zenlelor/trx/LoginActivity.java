/*
 * Login screen. With a stored login it forwards straight to ScrollingActivity; otherwise it sends
 * the id and password as a LOGIN_OPERATION request through Retrofit. Both callbacks copy what they
 * learn into three fields and then call validateCall. validateCall closes the progress dialog,
 * re-enables the button, and on success stores the user in the default preferences, where
 * BaseActivity later reads the id and role. On failure it shows the server's or the exception's
 * message. Sign-up and password-reset screens report back through onActivityResult.
 */
package com.zenlelor.trx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * Launcher: logs a member in with id number and password, or goes straight to the main screen
 * when a login is stored. Links to sign up and to reset the password.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText _idText;
    private EditText _passwordText;
    private Button _loginButton;

    private ProgressDialog progressDialog = null;
    private SharedPreferences sharedPreferences;

    /**
     * Written by the Retrofit callbacks and read by validateCall. Status and message are reset to
     * "" afterwards, so a later reply without a body cannot reuse them.
     */
    private String loginStatus;
    private String loginMessage;
    private User loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Needs both the flag and a non-empty unique id. The return skips inflating a layout for
        // an activity that is already finishing.
        if (sharedPreferences.getBoolean(Constants.IS_LOGGED_IN, false)
                && !Constants.isStringEmpty(sharedPreferences.getString(Constants.UNIQUE_ID, ""))) {
            openMainScreen();
            return;
        }
        setContentView(R.layout.activity_login);

        ImageView bkImage = (ImageView) findViewById(R.id.background);
        Picasso.with(getApplicationContext()).load(Constants.SERVER_URL + "app/images/" + Constants.BACKGROUND_LOGIN_IMAGE + Constants.JPG_IMAGE).into(bkImage);
        bkImage.setBackgroundColor(Color.BLACK);
        // Image alpha runs from 0 to 255, so 80 leaves the picture about a third opaque over
        // black, darkening it.
        bkImage.setImageAlpha(80);

        _idText = (EditText) findViewById(R.id.input_id);
        _passwordText = (EditText) findViewById(R.id.input_password);
        _loginButton = (Button) findViewById(R.id.btn_login);
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.link_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links use request code 1. onActivityResult tells them apart by the
                // Constants.KEY extra, not by the code.
                startActivityForResult(new Intent(LoginActivity.this, UserSignup.class), 1);
            }
        });
        findViewById(R.id.link_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, ForgotPasswordActivity.class), 1);
            }
        });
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returns no data, produces no toast.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String key = data.getStringExtra(Constants.KEY);
            if (Constants.SIGN_UP.equals(key)) {
                ToastUtil.showLongToast(getApplicationContext(), getString(R.string.signup_done));
            } else if (Constants.FORGOT_PASSWORD.equals(key)) {
                ToastUtil.showLongToast(getApplicationContext(), getString(R.string.reset_done));
            }
        }
    }

    private void login() {
        String id = _idText.getText().toString();
        String password = _passwordText.getText().toString();
        if (Constants.isStringEmpty(id) || Constants.isStringEmpty(password)) {
            ToastUtil.showLongToast(getApplicationContext(), getString(R.string.login_empty));
            return;
        }
        // The button stays disabled until validateCall runs, so a second tap cannot send a
        // duplicate request.
        _loginButton.setEnabled(false);
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
        loginProcess(id, password);
    }

    private void loginProcess(String id, String password) {
        // Lenient Gson accepts loosely formed JSON. A new Retrofit client is built for every
        // attempt.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        User user = new User();
        user.setId(id);
        user.setPassword(password);
        ServerRequest request = new ServerRequest();
        request.setOperation(Constants.LOGIN_OPERATION);
        request.setUser(user);
        Call<ServerResponse> response = requestInterface.operation(request);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can touch views.
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // A reply with no parsable body, such as an HTTP error, leaves the fields
                // unchanged, so validateCall finds no success.
                if (resp != null) {
                    loginStatus = resp.getResult();
                    loginMessage = resp.getMessage();
                    loginUser = resp.getUser();
                }
                validateCall();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(Constants.TAG, "failure");
                // The exception's text goes through the same resource lookup as server messages.
                loginMessage = t.getMessage();
                call.cancel();
                validateCall();
            }
        });
    }

    private void validateCall() {
        // login created progressDialog before starting the request, so it is set by the time
        // either callback arrives.
        progressDialog.dismiss();
        _loginButton.setEnabled(true);
        // Only a SUCCESS result that also carries a user logs in. USERS keeps the whole user as
        // JSON, alongside the single fields.
        if (Constants.SUCCESS.equals(loginStatus) && loginUser != null) {
            sharedPreferences.edit()
                    .putString(Constants.UNIQUE_ID, loginUser.getUnique_id())
                    .putString(Constants.NAME, loginUser.getName())
                    .putString(Constants.USER_ID, loginUser.getId())
                    .putString(Constants.EMAIL, loginUser.getEmail())
                    .putString(Constants.USERS, new Gson().toJson(loginUser))
                    .putString(Constants.PRIVILEGE_CLASS, loginUser.getPrivClass())
                    .putBoolean(Constants.IS_LOGGED_IN, true)
                    .apply();
            openMainScreen();
        } else if (!Constants.isStringEmpty(loginMessage)) {
            int identifier = Constants.getStringIdentifier(getApplicationContext(), loginMessage);
            ToastUtil.showLongToast(getApplicationContext(), identifier != 0 ? getString(identifier) : loginMessage);
        }
        loginStatus = "";
        loginMessage = "";
    }

    private void openMainScreen() {
        startActivity(new Intent(this, ScrollingActivity.class));
        // Finishing keeps the login screen out of the back stack, so back from the main screen
        // does not return here.
        finish();
    }
}
