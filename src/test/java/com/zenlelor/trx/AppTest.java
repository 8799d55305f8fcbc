package com.zenlelor.trx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import trxserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the backend stand-in on the port that server.url names, reset to its seed
 * data before each test, and helpers that act as the user does.
 */
@RunWith(TrxTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startOnce(URI.create(System.getProperty("server.url")).getPort());
        server.reset();
        // the lists that the screens keep for the app's lifetime start empty, as at a new start
        BaseActivity.classListStaticArray = null;
        BaseActivity.placeListStaticArray = null;
        BaseActivity.coachListStaticArray = null;
        BaseActivity.groupListStaticArray = null;
        BaseActivity.membershipListStaticArray = null;
        BaseActivity.imageListArray = null;
    }

    /** Runs the main looper until the condition holds, as replies from the server come in. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the next toast and gives its text. */
    protected static String awaitToast() throws Exception {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(R.id.message);
        ShadowToast.reset();
        return text == null ? null : text.getText().toString();
    }

    /** Logs in through the launcher, as the user does, and gives the main screen. */
    protected ScrollingActivity logIn(String id, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.input_id)).setText(id);
        ((TextView) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        return open(login, ScrollingActivity.class);
    }

    protected ScrollingActivity logInAsAdmin() throws Exception {
        return logIn("100000001", "admin1234");
    }

    protected ScrollingActivity logInAsCoach() throws Exception {
        return logIn("100000002", "coach1234");
    }

    protected ScrollingActivity logInAsMember() throws Exception {
        return logIn("100000003", "member1234");
    }

    /** Starts the activity that the given one started last, which must be of the given class. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return launch(type, intent);
    }

    /**
     * Builds the screen as a device does: it is laid out, with its menu, before the replies to the
     * requests that it sends on creation come in.
     */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        server.holdReplies(true);
        try {
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity;
        } finally {
            server.holdReplies(false);
        }
    }

    /** Hands the result that the finished activity set back to the one that started it. */
    protected static void returnResult(Activity finished, Activity to) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Taps the row at the position of the list, as a finger does. */
    protected static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("no row " + position, row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen once the reply with its day's events came in, with no toast left from it. */
    protected static ScrollingActivity settled(ScrollingActivity main) throws Exception {
        waitUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing());
        ShadowToast.reset();
        return main;
    }
}
