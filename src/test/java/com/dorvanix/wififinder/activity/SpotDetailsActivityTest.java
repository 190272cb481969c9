/*
 * Robolectric tests open SpotDetailsActivity for the fixture Park with fine location granted,
 * check its marker, camera and detail rows, and check how Route Me reaches a route intent. With a
 * stored location, Route Me starts the route at once; without one, it waits for the first fix from
 * an enabled provider. When both providers are off, it waits for the settings dialog and the
 * return from settings. Provider switches are set on the shadow LocationManager before each
 * action.
 */
package com.dorvanix.wififinder.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.wififinder.Fixtures;
import com.dorvanix.wififinder.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpotDetailsActivityTest {

    /**
     * The route URL takes the current location as saddr and the spot as daddr.
     */
    private static final String ROUTE_FROM_34_96_TO_PARK = "http://maps.google.com/maps?saddr=34.0,-96.0&daddr=33.5,-96.5";

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private ActivityController<SpotDetailsActivity> controller;
    private SpotDetailsActivity activity;
    private GoogleMap map;

    @Before
    public void noLocationYet() {
        // The stored location is static and would otherwise carry over between tests; the granted
        // permission lets Route Me request updates.
        MapsActivity.mCurrentLocation = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens the Park's details with the intent MapsActivity sends. */
    private void open() {
        // Fixture spot 1 is Park at (33.5,-96.5).
        Intent intent = new Intent(app, SpotDetailsActivity.class).putExtra("SpotListItem", Fixtures.spots().get(1));
        controller = Robolectric.buildActivity(SpotDetailsActivity.class, intent).setup();
        activity = controller.get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rows() {
        ListView list = activity.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.spot_title)).getText());
            // Row 0 holds only the Route Me title; the other rows join label and value, e.g.
            // "Name:" with "Park".
            if (i > 0) {
                rows.append(' ').append(((TextView) row.findViewById(R.id.spot_address)).getText());
            }
            rows.append('\n');
        }
        return rows.toString();
    }

    private void clickRouteMe() {
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
    }

    private void providers(boolean network, boolean gps) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    private String startedUri() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showsTheSpotsMarkerAndRowsWithoutALocation() {
        open();

        assertEquals("['Park' at (33.5,-96.5)]", map.markers.toString());
        // A lone spot centers the camera on itself at zoom 10.
        assertEquals("(33.5,-96.5) zoom 10.0", map.camera.toString());
        assertEquals("Route Me\nName: Park\nAddress: Park address\nDescription: Park description\n"
                + "Properties: Free, Outdoor\n", rows());
    }

    @Test
    public void aKnownLocationAddsTheDistanceRowAndRouteMeOpensTheRouteAtOnce() {
        MapsActivity.mCurrentLocation = new LatLng(34.0, -96.0);
        open();
        // A distance row is added only when a location is known: 44.90 miles from (34.0,-96.0) to
        // Park.
        assertTrue(rows().endsWith("Properties: Free, Outdoor\nDistance: 44.90miles\n"));

        clickRouteMe();
        assertEquals(ROUTE_FROM_34_96_TO_PARK, startedUri());
    }

    @Test
    public void backClosesIt() {
        open();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    private void routeMeWaitsForTheFirstFixFrom(String provider) {
        open();
        clickRouteMe();
        // With no location known, Route Me starts nothing until a fix arrives.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Location fix = new Location(provider);
        fix.setLatitude(34.0);
        fix.setLongitude(-96.0);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ROUTE_FROM_34_96_TO_PARK, startedUri());
        // The first fix opens the route and is also stored as the shared current location.
        assertEquals(34.0, MapsActivity.mCurrentLocation.latitude, 0);
    }

    @Test
    public void withoutALocationRouteMeOpensTheRouteOnTheFirstNetworkFix() {
        providers(true, true);
        // With both providers on, the network fix is enough.
        routeMeWaitsForTheFirstFixFrom(LocationManager.NETWORK_PROVIDER);
    }

    @Test
    public void withOnlyGpsOnRouteMeOpensTheRouteOnTheFirstGpsFix() {
        providers(false, true);
        // With the network provider off, the GPS fix drives the route.
        routeMeWaitsForTheFirstFixFrom(LocationManager.GPS_PROVIDER);
    }

    @Test
    public void closingItBeforeTheFirstFixStopsTheUpdates() {
        providers(true, true);
        open();
        clickRouteMe();
        controller.pause().stop().destroy();
        // Destroying the activity after Route Me but before any fix leaves no network listener
        // behind.
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void bothProvidersOffShowTheDialogAndTheReturnFromSettingsStartsUpdates() {
        providers(false, false);
        open();
        clickRouteMe();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both providers off shows the same location dialog as the splash screen.
        assertEquals(app.getString(R.string.location_permission), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        providers(true, false);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // On return from settings the providers are checked again; the network is now on, so
        // exactly one network listener is registered, even though the result code is canceled.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }
}
