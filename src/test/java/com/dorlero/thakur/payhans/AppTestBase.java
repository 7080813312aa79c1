/*
 * Gives each test a fresh BackendStub, with the app's https hosts redirected to its port, and an
 * AsyncTask executor that runs nothing until the test calls settle. Tests drive screens through
 * open, type, click and press, then call settle or waitFor so that requests complete. follow
 * checks which screen an activity started and opens it. Everything a test observes comes from
 * Robolectric shadows: toasts, notifications and started intents.
 */
package com.dorlero.thakur.payhans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backendstub.BackendStub;
import backendstub.HostRedirect;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against a fresh backend stand-in for each test, with the app's
 * https hosts pointed at it, and the app's AsyncTasks run when the test settles them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A login the backend accepts from the start, with a balance of 10000, as the money-transfer
     * tests expect.
     */
    static final String RETAILER = "retailer@example.com", RETAILER_PASSWORD = "retail123";

    protected BackendStub backend;
    private PausedExecutorService background;

    /**
     * The redirect needs the stub's port, so the stub starts first. The executor is swapped before
     * any screen exists, so every AsyncTask waits in background until settle runs it.
     */
    @Before
    public void startBackend() {
        backend = BackendStub.start();
        HostRedirect.install(backend.port());
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // shutdownNow drops queued tasks, so nothing from one test runs inside the next.
        background.shutdownNow();
    }

    /** Runs background tasks and the main looper until neither has work left. */
    protected void settle() {
        // Capped at 50 rounds, so work that keeps requeuing itself cannot hang a test. At the cap
        // it returns without failing.
        for (int round = 0; round < 50; round++) {
            int ran = background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // A second runAll after the looper idles picks up tasks that main-thread callbacks
            // queued this round. The app counts as quiet only when both calls find nothing.
            if (ran == 0 && background.runAll() == 0) {
                return;
            }
        }
    }

    /** Lets the given delay pass on the main looper, then settles what it started. */
    protected void waitFor(int seconds) {
        // idleFor moves the fake clock forward, so callbacks posted with a delay fire. Then settle
        // finishes the requests they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so a second follow on the same activity
        // checks the start after this one.
        Intent started = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no screen was started", started);
        org.junit.Assert.assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent passes its extras to the new screen.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        org.junit.Assert.assertTrue(view.performClick());
    }

    /** The shown view whose text is exactly this; fails when there is none. */
    protected static View shown(Activity screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText also returns views whose text only contains the search text, ignoring
        // case. The loop keeps exact matches, so "Add" does not pick up a longer label.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((android.widget.TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** Taps the view that shows this text, as a user taps a labelled button. */
    protected static void press(Activity screen, String text) {
        shown(screen, text).performClick();
    }

    /** Lays a list out on a screen-sized area, so that its items exist. */
    protected static android.support.v7.widget.RecyclerView laidOut(android.support.v7.widget.RecyclerView list) {
        // 1080 by 4000 pixels is tall enough for the lists the tests read to create their item
        // views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The status notification (id 1) that the payment and transfer screens post, or null. */
    protected static Notification notification() {
        // Reads whatever notification currently holds id 1. A later post with the same id replaces
        // it.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through the login screen, as a user would, and returns the dashboard it opened. */
    protected dashboard logIn(String email, String password) {
        // editText holds the email, editText1 the password, and b4 is the login button.
        login screen = open(login.class);
        type(screen, R.id.editText, email);
        type(screen, R.id.editText1, password);
        click(screen, R.id.b4);
        // The first settle finishes the login request. The second lets the dashboard's own startup
        // work finish before the dashboard is returned.
        settle();
        dashboard home = follow(screen, dashboard.class);
        settle();
        return home;
    }
}
