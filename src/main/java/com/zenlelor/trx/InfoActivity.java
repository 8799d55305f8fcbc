/*
 * Shows a server-hosted page in a WebView for admin users, with pull to refresh. Each refresh
 * turns the spinner on and reloads the server base URL plus "app/widgets/". A WebViewClient's
 * onPageFinished then calls the overridden onRefreshDone, which stops the spinner and collapses
 * the app bar.
 */
package com.zenlelor.trx;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.zenlelor.trx.utils.Constants;

public class InfoActivity extends BaseActivity {

    protected WebView webInfoView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isAdmin()) {
            finish();
        }
        setContentView(R.layout.info_activity);
        prepareToolbar(R.string.action_info);
        webInfoView = (WebView)findViewById(R.id.webInfoView);
        appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);
        prepareRefreshLayout();
        // Calls onRefresh directly, so the first page load starts with the spinner already
        // showing.
        onRefresh();
    }

    @Override
    protected void prepareToolbar(int resnId) {
        super.prepareToolbar(resnId);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no menu items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean processed = false;

        //noinspection SimplifiableIfStatement
        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            processed = true;
        }
        else {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        swipeRefreshLayout.setRefreshing(true);
        loadInfoPage();
    }

    @Override
    public void onRefreshDone() {
        swipeRefreshLayout.setRefreshing(false);
        if (appBarLayout != null) {
            // The second argument animates the collapse once loading has ended.
            appBarLayout.setExpanded(false, true);
        }
    }

    private void loadInfoPage() {
        // JavaScript is switched on before each load so that the page's scripts run inside the
        // WebView.
        webInfoView.getSettings().setJavaScriptEnabled(true);
        webInfoView.loadUrl(Constants.SERVER_URL + "app/widgets/");
        webInfoView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // This callback is the only place the spinner is stopped for this screen, so a
                // page that never finishes leaves the indicator running.
                onRefreshDone();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }
}
