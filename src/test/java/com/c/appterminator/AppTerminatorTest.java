/*
 * Tests AppTerminator, which reads a typed list of settings from the asset
 * appterminator/config.json and serves them as ordered keys with typed getters and defaults.
 * FixedLoader is put in place of the private loader by reflection, so given entries are parsed and
 * reported inline. A development build entry makes AppTerminator switch to a RemoteLoader. That
 * loader fails in the test on both the async and sync paths, and loadSync must return even when
 * the callback throws.
 */
package com.c.appterminator;

import android.os.Looper;

import com.c.appterminator.loader.ConfigLoader;
import com.c.appterminator.loader.RemoteLoader;
import com.rentavio.guidecoc.AppRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTerminatorTest {

    /** Exposes parseConfig; its load answers at once with the parsed entries it was given. */
    static class FixedLoader extends ConfigLoader {
        private final JSONArray entries;

        FixedLoader(JSONArray entries) {
            this.entries = entries;
        }

        JSONObject parse() {
            return parseConfig(entries);
        }

        @Override
        protected void startTask() {
            // The config is stored and busy cleared before the callback runs, so the callback sees
            // a finished load.
            config = parse();
            busy.set(false);
            callback.onSuccess();
        }

        @Override
        protected void startThread() {
            // No thread is started, so a load through this loader has already finished when
            // loadAsync or loadSync returns.
            startTask();
        }
    }

    /**
     * Shared by every AppTerminator that counting wraps in one test, so counts add up across them.
     */
    private final int[] results = new int[2]; // successes, failures

    private AppTerminator counting(AppTerminator settings) {
        settings.setCallback(new AppTerminator.Callback() {
            @Override
            public void onSuccess() {
                results[0]++;
            }

            @Override
            public void onFailure() {
                results[1]++;
            }
        });
        return settings;
    }

    /**
     * Keeps the iterator's order, which the ordering assertions compare.
     */
    private static List<String> keys(Iterator<String> it) {
        List<String> out = new ArrayList<String>();
        while (it.hasNext()) {
            out.add(it.next());
        }
        return out;
    }

    @Test
    public void syncLoadOfAssetGivesTypedValuesInFileOrder() throws Exception {
        AppTerminator settings = counting(new AppTerminator(RuntimeEnvironment.getApplication().getAssets()));
        // loadSync also reports through the callback: exactly one success and no failure.
        settings.loadSync();

        assertEquals(1, results[0]);
        assertEquals(0, results[1]);
        assertTrue(settings.isReady());

        List<String> fileOrder = new ArrayList<String>();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("appterminator/config.json")) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            JSONArray file = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < file.length(); i++) {
                fileOrder.add(file.getJSONObject(i).getString("Name"));
            }
        }
        List<String> iterated = new ArrayList<String>();
        // AppTerminator iterates over its keys, which must come back in the file's order of Name
        // fields.
        for (String key : settings) {
            iterated.add(key);
        }
        assertEquals(fileOrder, iterated);

        assertEquals("Video Cooking Guide", settings.getString("title", null));
        assertEquals(5, settings.getInt("num_of_videos", -1));
        assertEquals(Arrays.asList("Italian food", "Drinks", "YouTube recipes", "Travel", "Cooking tips"),
                keys(settings.getJsonObject("categories").keys()));
        JSONObject weights = settings.getJsonObject("before_interstitial");
        assertEquals(Arrays.asList("com.my.interstitial.StartAppInter", "com.my.interstitial.StartAppOfferwall"),
                keys(weights.keys()));
        // The weight comes back as a Double, so the cast is part of the check.
        assertEquals(3.0, (Double) weights.get("com.my.interstitial.StartAppInter"), 0);

        // Missing and mistyped keys fall back to the default, or null for objects.
        assertEquals("dflt", settings.getString("no_such_key", "dflt"));
        assertEquals(-1, settings.getInt("no_such_key", -1));
        // title holds a string, so getInt gives the default rather than converting it.
        assertEquals(-1, settings.getInt("title", -1));
        assertNull(settings.getJsonObject("no_such_key"));
        // A value that is not an object gives null, as a missing key does.
        assertNull(settings.getJsonObject("title"));
    }

    @Test
    public void parseConfigSkipsBadEntriesAndKeepsTheRestInOrder() throws Exception {
        // The assertions show Type 0 as a string, 1 as an int, 2 as a double and 3 as a nested
        // list of entries. Dropped entries: an unknown type, a missing Name or Value, non-numeric
        // values for types 1 to 3, and a non-object element.
        JSONArray arr = new JSONArray("[{Name:'s',Type:0,Value:'text'}, {Name:'unknown_type',Type:7,Value:'x'},"
                + "{Type:0,Value:'no name'}, {Name:'no_value',Type:1}, {Name:'int_nan',Type:1,Value:'abc'},"
                + "{Name:'i',Type:1,Value:42}, {Name:'double_nan',Type:2,Value:'abc'}, {Name:'list_nan',Type:3,Value:'abc'},"
                + "{Name:'d',Type:2,Value:2.5}, {Name:'list',Type:3,Value:[{Name:'in_bad',Type:1,Value:'x'},"
                + "{Name:'inner',Type:0,Value:'v'}]}, 'not an object', {Name:'last',Type:0,Value:'end'}]");

        JSONObject config = new FixedLoader(arr).parse();

        // A bad entry is skipped without ending the parse, so "last" still appears after the
        // non-object element. The nested list follows the same rules and loses in_bad.
        assertEquals(Arrays.asList("s", "i", "d", "list", "last"), keys(config.keys()));
        assertEquals(5, config.length());
        assertEquals("text", config.get("s"));
        // Compared as objects, so the int entry must come back as an Integer and the double entry
        // as a Double.
        assertEquals(42, config.get("i"));
        assertEquals(2.5, config.get("d"));
        assertEquals(Arrays.asList("inner"), keys(config.getJSONObject("list").keys()));
        assertEquals("v", config.getJSONObject("list").get("inner"));
        assertEquals("end", config.get("last"));
    }

    @Test
    public void developmentBuildSwitchesToRemoteLoaderWhichFailsOffline() throws Exception {
        JSONArray dev = new JSONArray("[{Name:'appTerminatorBuildType',Type:1,Value:1},"
                + "{Name:'appTerminatorConfigToken',Type:0,Value:'tok%20en'}]");
        // loader is private, so reflection swaps in a FixedLoader that returns the development
        // entries.
        Field loaderField = AppTerminator.class.getDeclaredField("loader");
        loaderField.setAccessible(true);

        AppTerminator async = counting(new AppTerminator(RuntimeEnvironment.getApplication().getAssets()));
        loaderField.set(async, new FixedLoader(dev));
        async.loadAsync();
        // Checked right after loadAsync returns: the switch happens while the development entries
        // are read inline.
        assertTrue(loaderField.get(async) instanceof RemoteLoader);
        // The remote load ends on another thread, so this polls until some callback has counted.
        AppRun.waitUntil("the remote load to end", () -> results[0] + results[1] > 0);
        // The wait and the looper drain give any further callback time to arrive before the counts
        // are checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results[0]);
        // The remote load fails, and it is reported exactly once.
        assertEquals(1, results[1]);
        assertFalse(async.isReady());

        AppTerminator sync = counting(new AppTerminator(RuntimeEnvironment.getApplication().getAssets()));
        loaderField.set(sync, new FixedLoader(dev));
        // loadSync blocks until the remote load ends, so its failure is already counted when it
        // returns.
        sync.loadSync();
        assertTrue(loaderField.get(sync) instanceof RemoteLoader);
        assertEquals(0, results[0]);
        // results is shared, so this second failure comes from sync.
        assertEquals(2, results[1]);
        assertFalse(sync.isReady());

        // A callback that throws, as one touching views off the main thread does, still ends loadSync.
        AppTerminator throwing = new AppTerminator(RuntimeEnvironment.getApplication().getAssets());
        throwing.setCallback(new AppTerminator.Callback() {
            public void onSuccess() {
            }

            public void onFailure() {
                throw new IllegalStateException("views touched off the main thread");
            }
        });
        loaderField.set(throwing, new FixedLoader(dev));
        // Runs on its own thread so a hang shows up as the join timing out. As a daemon, a stuck
        // thread does not keep the JVM running.
        Thread caller = new Thread(throwing::loadSync);
        caller.setDaemon(true);
        caller.start();
        caller.join(10000);
        assertFalse("loadSync still waits", caller.isAlive());
    }
}
