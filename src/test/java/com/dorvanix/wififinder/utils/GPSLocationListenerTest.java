/*
 * Checks the no-fix path of GPSLocationListener under Robolectric: with fine location granted and
 * no location ever supplied, listening must end in the failure runnable, not the found one, and
 * leave getLocation null.
 */
package com.dorvanix.wififinder.utils;

import android.Manifest;
import android.app.Application;

import com.dorvanix.wififinder.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GPSLocationListenerTest {

    @Test
    public void noFixWithinTenSecondsRunsTheFailureRunnable() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric denies any permission the test has not granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // One flag per callback, so the asserts can tell which ran; the constructor takes the
        // found runnable before the failure one.
        AtomicBoolean found = new AtomicBoolean();
        AtomicBoolean failed = new AtomicBoolean();
        GPSLocationListener listener = new GPSLocationListener(app, () -> found.set(true), () -> failed.set(true));

        listener.startListening();
        Fixtures.idleUntil(failed::get);

        assertFalse(found.get());
        assertNull(listener.getLocation());
    }
}
