/*
 * Shared base for the app's screens. onCreate applies the stored language, reads the user's id and
 * role, records today's date and registers for preference changes; onDestroy undoes the
 * registration. Subclasses call super.onCreate before inflating their layout, so views pick up the
 * language. The prepare methods wire the toolbar, pull to refresh and floating button once a
 * layout is set. Errors and notifications wait in fields and are shown once, then cleared. The
 * alarm methods schedule and cancel a reminder through the pendingIntent field.
 */
package com.zenlelor.trx;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenlelor.trx.adapters.LocaleHelper;
import com.zenlelor.trx.lists.ClassList;
import com.zenlelor.trx.lists.CoachList;
import com.zenlelor.trx.lists.GroupList;
import com.zenlelor.trx.lists.MembershipList;
import com.zenlelor.trx.lists.PlaceList;
import com.zenlelor.trx.utils.Constants;
import com.zenlelor.trx.utils.ToastUtil;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of the app's screens: preferences and the logged-in user's role, toolbar, pull to
 * refresh, messages, dates and event reminders.
 */
public class BaseActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String yyyyMMdd = "yyyy-MM-dd";

    /**
     * These are static, so each list is one copy shared by every screen in the process. Each
     * starts null, so a reader has to check before use.
     */
    protected static ArrayList<ClassList> classListStaticArray = null;
    protected static ArrayList<PlaceList> placeListStaticArray = null;
    protected static ArrayList<CoachList> coachListStaticArray = null;
    protected static ArrayList<GroupList> groupListStaticArray = null;
    protected static ArrayList<MembershipList> membershipListStaticArray = null;
    protected static ArrayList<String> imageListArray = null;

    /**
     * Null until a screen creates one; onDestroy dismisses it only while it is showing.
     */
    protected ProgressDialog progressDialog = null;
    protected SharedPreferences sharedPreferences;
    protected AppBarLayout appBarLayout;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read by both triggerAlarmManager and stopAlarmManager, so it must be assigned before either
     * is called. AlarmManager.cancel only removes an alarm that was set with an equal
     * PendingIntent.
     */
    protected PendingIntent pendingIntent;
    protected String currentDate;
    protected Calendar currentTime;
    /**
     * Today's date as of onCreate. mMonth is zero-based as in Calendar, so March is 2.
     */
    protected int mYear, mMonth, mDay;
    protected String _uniqueId;

    private String privilegeClass;
    private String errMsg;
    private String notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String language = sharedPreferences.getString(Constants.LANGUAGE_PREF, null);
        // With no stored language the device language stays. Otherwise it is applied before any
        // layout is inflated, so resource strings come out in it.
        if (!Constants.isStringEmpty(language)) {
            LocaleHelper.onCreate(this, language);
        }
        loadPrefData();
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Paired with the unregister in onDestroy. Between the two calls,
        // onSharedPreferenceChanged hears of changes to the default preferences.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads the logged-in user's server id and role.
     */
    protected void loadPrefData() {
        // Both default to an empty string, not null, when nobody is logged in. In that case
        // isAdmin and isSuperVisor both return false.
        _uniqueId = sharedPreferences.getString(Constants.UNIQUE_ID, "");
        privilegeClass = sharedPreferences.getString(Constants.PRIVILEGE_CLASS, "");
    }

    public boolean isAdmin() {
        return "admin".equals(privilegeClass);
    }

    /**
     * A coach who is not an admin.
     */
    public boolean isSuperVisor() {
        return "coach".equals(privilegeClass);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    }

    /**
     * Needs a layout containing R.id.toolbar already set with setContentView.
     */
    protected void prepareToolbar(int titleResId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(titleResId));
    }

    /**
     * A layout without R.id.swipe_refresh leaves the field null, and onRefresh and onRefreshDone
     * then do nothing.
     */
    protected void prepareRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * The floating button opens the messages, where a member writes to the admins.
     */
    protected void prepareFloatingAction(String text) {
        // There is no null check here, so the layout must contain R.id.fab.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setContentDescription(text);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BaseActivity.this, MessageMainListActivity.class));
            }
        });
    }

    /**
     * Only turns the spinner on. A screen overrides this to load its data and calls onRefreshDone
     * when it is finished, otherwise the spinner keeps turning.
     */
    @Override
    public void onRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public void onRefreshDone() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Shows the error message, if any, and clears it.
     */
    public void onResultFailed() {
        // Because the message is cleared, a second call shows nothing until setErrMsg is called
        // again.
        showMessage(errMsg);
        errMsg = null;
    }

    /**
     * Shows why a request failed: the server's message, or the generic save-failed text without
     * one. The screen's own onResultFailed, and its list, are left alone.
     */
    protected void showFailure(String msg) {
        // For example, showFailure(null) toasts save_failed, while showFailure("x") toasts "x", or
        // the resource it names.
        showMessage(Constants.isStringEmpty(msg) ? getString(R.string.save_failed) : msg);
    }

    public void setNotification(String msg) {
        this.notification = msg;
    }

    /**
     * Shows the notification message, if any, and clears it.
     */
    protected void onNotification() {
        showMessage(notification);
        notification = null;
    }

    /**
     * Server messages may name a string resource; otherwise the text is shown as it is.
     */
    private void showMessage(String msg) {
        // Null or empty text shows nothing. A nonzero identifier is used as a string resource id,
        // so a message matching a resource name appears translated; zero falls back to the raw
        // text.
        if (!Constants.isStringEmpty(msg)) {
            int identifier = Constants.getStringIdentifier(getApplicationContext(), msg);
            ToastUtil.showLongToast(getApplicationContext(), identifier != 0 ? getString(identifier) : msg);
        }
    }

    protected void overridePendingTransitionExit() {
        // Must be called right after finish or onBackPressed for the slide to apply to that exit.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    protected void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            hideSoftKeyboard(getCurrentFocus());
        }
    }

    protected void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The day's name in the app's language; 0 is Sunday.
     */
    protected String getLocaleDayOfWeek(int dayIndex) {
        // getWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7) with an empty entry at
        // 0, hence the +1. A dayIndex of 0 gives Sunday, 6 gives Saturday, and 7 throws
        // ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols(LocaleHelper.getCurrentLocale(this)).getWeekdays()[dayIndex + 1];
    }

    public static Date getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays the moment of the call.
        // DatePicker and Calendar both count months from 0.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    /**
     * Turns a date of the given pattern into "dd-MM-yyyy"; null when it is not such a date.
     */
    public static String parseDate(String date, String fromPattern) {
        SimpleDateFormat from = new SimpleDateFormat(fromPattern);
        // Strict parsing rejects out-of-range fields. With yyyyMMdd, "2017-02-30" gives null
        // instead of rolling over to March 2.
        from.setLenient(false);
        try {
            return new SimpleDateFormat(Constants.DATE_FORMAT).format(from.parse(date));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * TRUE when the end time ("HH:mm") comes after the start time, FALSE when it does not, null
     * when either can't be read.
     */
    protected Boolean validateTimeStamps(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        try {
            // after is strict. Start "09:00" with end "10:30" gives TRUE, and equal times give
            // FALSE. End "00:30" with start "23:00" also gives FALSE, since both are read as times
            // on the same day.
            return format.parse(end).after(format.parse(start));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Loads a class image, named as the server names it, into the view.
     */
    protected void setImageResource(String imageName, ImageView target) {
        if (!Constants.isStringEmpty(imageName)) {
            // An empty name skips the load and leaves whatever image the view already shows.
            Picasso.with(getApplicationContext()).load(Constants.SERVER_URL + "app/images/" + imageName).into(target);
        }
    }

    protected void triggerAlarmManager(long triggerAtMillis) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at an epoch-millisecond wall-clock time and wakes the device. Setting
        // it again with an equal PendingIntent replaces the earlier alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    protected void stopAlarmManager(int notificationId) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes a reminder notification that is already posted under notificationId.
        notificationManager.cancel(notificationId);
    }
}
