/*
 * Drives WhizGoogleAnalytics through its static calls and through MapsActivity and FilterActivity,
 * then checks ShadowLog, where the analytics stubs log each hit under Tracker and each dispatch
 * under GoogleAnalytics. Tracker state sits in static fields, so a @Before resets them by
 * reflection before each test.
 */
package com.dorvanix.wififinder.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorvanix.wififinder.Fixtures;
import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.activity.FilterActivity;
import com.dorvanix.wififinder.activity.MapsActivity;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WhizGoogleAnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The tracker is process-wide: each test starts as a new process would. */
    @Before
    public void newProcess() throws Exception {
        for (String name : new String[] {"mTracker", "dispatches"}) {
            // getDeclaredField throws if either static field is renamed; set with a null target
            // writes the static field, and the boxed 0 is unwrapped if dispatches is an int.
            Field field = WhizGoogleAnalytics.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mTracker") ? null : 0);
        }
    }

    /**
     * Keeps only the message texts for one tag, in the order they were logged.
     */
    private List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void withTheFeedsKeyStoredScreenViewsAndEventsReachTheTracker() {
        new AppPrefs.UserPrefs(app).setGAKey("UA-1");
        Intent intent = new Intent(app, MapsActivity.class)
                .putExtra("spotList", Fixtures.spots())
                .putExtra("filterList", Fixtures.properties());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> maps.onInfoWindowClick(map.markers.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(FilterActivity.class, new Intent(app, FilterActivity.class)).setup();

        // The event shows screen=null because the tracker had no screen name when it was sent;
        // opening the Filter screen then sends one screenview with its name.
        assertEquals("[UA-1 screen=null {type=event, category=Map, action=spot_selected, label=Cafe}, "
                + "UA-1 screen=Filter {type=screenview}]", logs("Tracker").toString());
    }

    @Test
    public void noKeyOrANullKeyLeavesTrackingOff() {
        WhizGoogleAnalytics.startTracking(app);
        WhizGoogleAnalytics.logEvent("Map", "spot_selected", "Cafe");
        new AppPrefs.UserPrefs(app).setGAKey("null");
        WhizGoogleAnalytics.startTracking(app);
        WhizGoogleAnalytics.logScreenView("Map");

        assertTrue(logs("Tracker").isEmpty());
    }

    @Test
    public void everyFourthCallDispatches() {
        new AppPrefs.UserPrefs(app).setGAKey("UA-1");
        WhizGoogleAnalytics.startTracking(app);

        for (int call = 1; call <= 8; call++) {
            WhizGoogleAnalytics.logEvent("Filter", "filter_selected", "[Free]");
            // Integer division gives the expected dispatch count: calls 1 to 3 expect 0, 4 to 7
            // expect 1, and call 8 expects 2, counting from the 0 written in newProcess.
            assertEquals(call / 4, logs("GoogleAnalytics").size());
        }
    }
}
