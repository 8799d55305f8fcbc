/*
 * Offers a choice between Hebrew and English and applies the chosen locale. The list view and its
 * tap handler are set up first. The two language names are then loaded after
 * Constants.THREAD_DELAY, both at creation and on each refresh, and the refresh indicator is
 * stopped once they are shown. A tap maps the row position to a language code through LocaleHelper
 * and closes the screen.
 */
package com.zenlelor.trx;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.zenlelor.trx.adapters.LanguageListAdapter;
import com.zenlelor.trx.adapters.LocaleHelper;
import com.zenlelor.trx.adapters.RecyclerItemClickListener;
import com.zenlelor.trx.utils.Constants;

import java.util.ArrayList;

public class SettingsLanguages extends BaseActivity {
    private RecyclerView languageListView;
    private LanguageListAdapter languageAdapter;
    private ArrayList<String> languageListArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_language_overview);
        ButterKnife.inject(this);

        prepareToolbar(R.string.toolbarLanguageDetails);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        prepareRefreshLayout();

        languageListEvents();
        loadLanguages();

    }

    private void loadLanguages() {
        // A Handler made with no arguments posts to the looper of the calling thread, which is the
        // main thread in onCreate, so the adapter is set on the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fillLanguagesData();
                onRefreshDone();
            }
        }, Constants.THREAD_DELAY);
    }

    private void fillLanguagesData() {
        // each load fills a list of its own, so loads that overlap don't add the languages twice
        languageListArray = new ArrayList<>();
        // The order matters: Hebrew must stay at position 0 and English at position 1 to match the
        // positions handled in the tap listener.
        languageListArray.add(getResources().getString(R.string.hebrew));
        languageListArray.add(getResources().getString(R.string.english));
        languageAdapter = new LanguageListAdapter(languageListArray);
        languageListView.setAdapter(languageAdapter);
    }

    private void languageListEvents() {
        languageListView = (RecyclerView) findViewById(R.id.languageListView);
        languageListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        languageListView.setLayoutManager(layoutManager);
        languageListView.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), languageListView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Only position 1 selects English; any other position, including 0,
                        // selects Hebrew. Adding a language needs both a new list entry and a new
                        // case here.
                        switch (position) {
                            case 1:
                                LocaleHelper.onCreate(view.getContext(), getResources().getString(R.string.eng));
                                finish();
                                break;
                            default:
                                LocaleHelper.onCreate(view.getContext(), getResources().getString(R.string.heb));
                                finish();
                                break;

                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                })
        );

    }

    @Override
    protected void prepareToolbar(int titleID) {
        super.prepareToolbar(titleID);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * No menu is inflated, but returning true keeps the options menu enabled. The up arrow still
     * reaches onOptionsItemSelected as android.R.id.home.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.closeMenu || id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadLanguages();
    }
}
