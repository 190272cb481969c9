/*
 * Robolectric tests start SplashScreen from the manifest's launcher intent and wait for it to
 * fetch the feed, then check whether it opens MapsActivity with the parsed spots or shows the
 * no-spots toast and closes. When both location providers are off, a dialog comes first. The fetch
 * starts only after the dialog is answered, or after returning from location settings.
 */
package com.dorvanix.wififinder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.dorvanix.wififinder.Fixtures;
import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.network.SpotListItem;
import com.dorvanix.wififinder.utils.AppPrefs;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import host.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity as Android does. */
    private SplashScreen launch() {
        // Resolving the launch intent from the package manager also checks that SplashScreen is
        // the declared launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
    }

    private void bothProvidersOff() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private void assertNoSpotsAndClosed(SplashScreen splash) throws InterruptedException {
        // Waits for the splash to close, then expects the no-spots toast and no activity started
        // after it.
        Fixtures.idleUntil(splash::isFinishing);
        assertEquals(app.getString(R.string.no_spots_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void servedFeedOpensTheMapWithItsSpotsAndPropertiesAndStoresTheKey() throws Exception {
        // Starts a local HTTPS feed server and always stops it in finally, so no other test can
        // reach it.
        HttpsServer server = FeedServer.start();
        try {
            SplashScreen splash = launch();
            // The fetch is not finished when setup returns, so the test waits for the splash to
            // close.
            Fixtures.idleUntil(splash::isFinishing);

            Intent map = shadowOf(splash).getNextStartedActivity();
            assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
            ArrayList<SpotListItem> spots = (ArrayList<SpotListItem>) map.getSerializableExtra("spotList");
            assertEquals(5, spots.size());
            assertEquals("Corner Cafe", spots.get(0).getTitle());
            // Properties keep their feed order, and the parser stores the analytics key in the
            // preferences.
            assertEquals(Arrays.asList("Free", "Indoor", "Outdoor", "24 Hours"), map.getSerializableExtra("filterList"));
            assertEquals("UA-000000-1", new AppPrefs.UserPrefs(app).getGAKey());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noFeedShowsTheNoSpotsToastAndCloses() throws InterruptedException {
        // With no server running, the fetch gets no spots.
        assertNoSpotsAndClosed(launch());
    }

    @Test
    public void bothProvidersOffAskFirstAndCancelRunsTheFetch() throws InterruptedException {
        bothProvidersOff();
        SplashScreen splash = launch();
        Fixtures.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.location_permission), shadowOf(dialog).getMessage());
        // The splash stays open while the dialog waits for an answer.
        assertFalse(splash.isFinishing());

        // Declining still runs the fetch; with no server it ends in the no-spots path.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNoSpotsAndClosed(splash);
    }

    @Test
    public void okOpensLocationSettingsAndTheFetchRunsOnReturn() throws InterruptedException {
        bothProvidersOff();
        SplashScreen splash = launch();
        Fixtures.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // Accepting opens location settings; the fetch waits for that screen's result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertFalse(splash.isFinishing());

        // The fetch runs on return whatever the result code, here canceled.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNoSpotsAndClosed(splash);
    }
}
