/*
 * Shows a server-rendered admin page in a WebView to admin or supervisor users. onCreate builds
 * the view and a progress dialog and calls onRefresh. onRefresh shows the dialog, and
 * loadAdminPage posts the user's stored id, unique id and a language code as a form body to the
 * login endpoint. The WebViewClient's onPageFinished calls onRefreshDone, which dismisses the
 * dialog. tel: and mailto: links go to outside apps, while every other link stays in the WebView.
 * File pickers requested by the page start a chooser activity, and onActivityResult hands the
 * chosen file back through the callback stored for the running platform version.
 */
package com.zenlelor.trx;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import com.zenlelor.trx.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdminActivity extends BaseActivity {

    /**
     * Request code for the single-Uri chooser opened by the openFileChooser variants;
     * onActivityResult matches on it only below Lollipop.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;

    private WebView webInfoView;

    /**
     * Pending single-Uri callback stored by openFileChooser and cleared once onActivityResult
     * delivers a result to it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser; it is cleared after a result is delivered
     * or when the chooser cannot be started.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Request code sent with the intent from FileChooserParams; onActivityResult checks it only on
     * Lollipop and later.
     */
    public static final int REQUEST_SELECT_FILE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A user who is neither admin nor supervisor gets the activity closed.
        if (!isAdmin() && !isSuperVisor()) {
            this.finish();
        }

        setContentView(R.layout.admin_activity);
        prepareToolbar(R.string.toolbarAdmin);

        webInfoView = (WebView) findViewById(R.id.webInfoView);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        // Created once here and reused by every onRefresh/onRefreshDone pair.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dialog);
        progressDialog.setIndeterminate(false);

        // Loads the page at once, so the dialog stays up until the first onPageFinished.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        progressDialog.show();
        loadAdminPage();
    }

    @Override
    public void onRefreshDone() {
        progressDialog.dismiss();
    }

    private void loadAdminPage() {


        webInfoView.getSettings().setJavaScriptEnabled(true);

        String url = Constants.SERVER_URL + "app/controller/login.php";
        String postData = null;

        try {

            // Each key and value is URL-encoded and the pairs are joined with &, giving a body
            // like email=...&unique_id=...&lang=he. The email field carries the "id" preference,
            // or an empty string when that preference is unset.
            postData = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(sharedPreferences.getString("id", ""), "UTF-8") + "&" +
                       URLEncoder.encode("unique_id", "UTF-8") + "=" + URLEncoder.encode(_uniqueId, "UTF-8") + "&" +
                        URLEncoder.encode("lang", "UTF-8") + "=" + URLEncoder.encode("he", "UTF-8");


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // postUrl sends these bytes as the body of a POST to the login URL, so the server receives
        // an ordinary form submission.
        webInfoView.postUrl(url, postData.getBytes());

        webInfoView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, including links followed later, so the dialog is
                // dismissed each time a page completes.
                onRefreshDone();
            }

            //specify the behavior of the view when receiving a url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // A tel: link opens the dialer prefilled with it; for example, tel:123 becomes
                    // ACTION_DIAL with that Uri. The WebView then reloads its current page.
                    if(url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        view.reload();
                    } else if(url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        startActivity(intent);
                        view.reload();
                    } else {
                        // Any other URL loads in this same WebView; returning true below tells the
                        // WebView that the load was handled here.
                        view.loadUrl(url);
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Cannot Open " + url, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        webInfoView.setWebChromeClient(new WebChromeClient() {

            // Stores the callback and opens an image-only chooser; its result returns under
            // FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                boolean success = true;

                // Only one request is held at a time: an older callback is first answered with
                // null, which ends it in the page, and then the new one is stored.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                // If no activity can handle the intent, the callback is dropped and false is
                // returned, so the WebView treats the chooser as not shown.
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {

                    uploadMessage = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    success = false;
                }

                return success;

            }

            // Same as the two-argument form; the capture argument is not used.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            // One-argument form; it differs only in the chooser title.
            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });

    }



    @Override
    protected void prepareToolbar(int title) {
        super.prepareToolbar(title);

        ActionBar actionBar = getSupportActionBar();

        // Adds the up arrow; onOptionsItemSelected treats home the same as close.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main_settings, menu);

        MenuItem menuInfo = menu.findItem(R.id.action_info);
        // The info item stays hidden for supervisors and is shown for everyone else.
        menuInfo.setVisible(false);
        if(!isSuperVisor())
            menuInfo.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnVal = true;

        int id = item.getItemId();

        // Close and up both finish the activity; info opens InfoActivity; any other item falls
        // through to the base class.
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_info) {
            Intent infoActivity = new Intent(this, InfoActivity.class);
            startActivity(infoActivity);

        } else {
            returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The branch is chosen by platform version, not by which callback is set. Lollipop and
        // later expect REQUEST_SELECT_FILE, and earlier versions expect FILECHOOSER_RESULTCODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult turns the result code and intent into the Uri array the page
                // receives, or null when the pick was cancelled.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else {

            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }

                Uri uri = null;
                // A cancelled pick, or one with no intent, still sends a null Uri so that the
                // page's pending request completes.
                if (intent != null && resultCode == RESULT_OK) {
                    uri = intent.getData();


                }
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;

            } else {
                // Below Lollipop, any request code other than the chooser's shows this toast.
                Toast.makeText(getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }

}
