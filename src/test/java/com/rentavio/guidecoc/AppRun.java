package com.rentavio.guidecoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.c.appterminator.AppTerminator;
import com.c.appterminator.loader.ConfigLoader;
import com.rentavio.guidecoc.activities.VideoApp_Category;
import com.rentavio.guidecoc.activities.VideoApp_Homepage;
import com.rentavio.guidecoc.widgets.CategoryItem;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the app's tests: the feed server, the launcher started as the manifest names it,
 * and waiting for the feeds' background loads while the main looper runs.
 */
public abstract class AppRun {

    protected VideoApp app;

    @Before
    public void startFeeds() {
        // The feed server is shared by all tests and started only if it is not already running.
        FeedServer.ensureStarted();
        app = (VideoApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Deadline of 20 s from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Idling the main looper each round delivers results that background work posts to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Sleeps so background threads can make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs whatever was posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent waitForStart(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The activity class is read from the intent's component, so the intent must name one.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the manifest's launcher and follows the splash to the homepage. */
    public VideoApp_Homepage launch() {
        // Read from the manifest, so a change of launcher activity is covered by every test that
        // launches.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", launcher);
        Activity splash = open(launcher);
        Intent home = waitForStart(splash);
        // The splash must lead to the homepage.
        assertEquals(VideoApp_Homepage.class.getName(), home.getComponent().getClassName());
        return open(home);
    }

    /** The rows of a video list, in order, each as its video id tag. */
    public static List<String> rowIds(Activity screen) {
        ViewGroup wrapper = (ViewGroup) screen.findViewById(R.id.videos_wrapper);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            // Children without a video id tag are skipped.
            Object id = wrapper.getChildAt(i).getTag(R.id.video_id);
            if (id != null) {
                ids.add(id.toString());
            }
        }
        return ids;
    }

    /** The first list row whose video id tag is the given id. */
    public static View row(Activity screen, String videoId) {
        ViewGroup wrapper = (ViewGroup) screen.findViewById(R.id.videos_wrapper);
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            // Compared with equals, so unlike rowIds a tag that is not a String never matches.
            if (videoId.equals(wrapper.getChildAt(i).getTag(R.id.video_id))) {
                return wrapper.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + videoId);
    }

    /** The word that the top bar shows on a button. */
    public static TextView word(Activity screen, String text) {
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.top_menu_wrapper);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // The text must match exactly.
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no word " + text + " in the top bar");
    }

    /** Touches the middle of a top-bar word, as a finger would, so the touch goes where the layout sends it. */
    public static void tap(Activity screen, String text) {
        TextView label = word(screen, text);
        // getLeft and getTop are relative to the parent, which is the bar because word only
        // searches its direct children.
        float x = label.getLeft() + label.getWidth() / 2f;
        float y = label.getTop() + label.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View bar = screen.findViewById(R.id.top_menu_wrapper);
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down, at the same point, reads as a tap rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings the app holds, loaded from the asset, to change one key for a test. */
    public JSONObject settings() throws Exception {
        AppTerminator config = app.getConfig();
        // Reads the private loader field, so the JSON returned is the live settings object and
        // edits reach the app.
        Field loader = AppTerminator.class.getDeclaredField("loader");
        loader.setAccessible(true);
        return ((ConfigLoader) loader.get(config)).config;
    }

    /** Opens the categories screen with a tap on the homepage's top-bar word. */
    public VideoApp_Category openCategories() {
        VideoApp_Homepage home = launch();
        tap(home, "Categories");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoApp_Category.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Taps the category at the position and waits for its first page of videos. */
    public static void pick(VideoApp_Category screen, int position, int expectedRows) {
        ListView list = (ListView) screen.findViewById(R.id.categories_list_view);
        // No row view is passed; only the position and id reach the click listener.
        list.performItemClick(null, position, position);
        // At least the expected rows, because later pages may add more.
        waitUntil("the category's videos", () -> rowIds(screen).size() >= expectedRows);
        // After a pick the list is hidden and the title shows the picked category's name.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(((CategoryItem) list.getItemAtPosition(position)).name,
                ((TextView) screen.findViewById(R.id.categories_title)).getText().toString());
    }
}
