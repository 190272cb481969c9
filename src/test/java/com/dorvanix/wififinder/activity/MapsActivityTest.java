/*
 * Robolectric tests open MapsActivity with the fixture spots and properties, capture its map
 * through getMapAsync, and check the filter label, marker text, camera, the spot list and the
 * activities it starts. Saved filter choices and the static current location decide what shows, so
 * each test sets them before open. Results from FilterActivity are fed back with receiveResult to
 * check the refiltering.
 */
package com.dorvanix.wififinder.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.wififinder.Fixtures;
import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.network.SpotListItem;
import com.dorvanix.wififinder.utils.AppPrefs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPrefs.UserPrefs prefs = new AppPrefs.UserPrefs(app);
    private MapsActivity activity;
    private GoogleMap map;

    @Before
    public void noLocationYet() {
        // The current location is static and outlives each activity, so it is cleared before every
        // test; a leftover fix would add distances and an extra marker.
        MapsActivity.mCurrentLocation = null;
    }

    private void open() {
        Intent intent = new Intent(app, MapsActivity.class)
                .putExtra("spotList", Fixtures.spots())
                .putExtra("filterList", Fixtures.properties());
        activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map = googleMap);
        // The getMapAsync callback is posted to the main looper; idling runs it so map is set
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.filter_text)).getText().toString();
    }

    private String markerTitles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < map.markers.size(); i++) {
            // Each marker's text starts with its title in single quotes, so splitting on the quote
            // and taking element 1 yields the title, e.g. "'Park' at (33.5,-96.5): ..." gives
            // "Park".
            titles.append(map.markers.get(i).toString().split("'")[1]).append(' ');
        }
        return titles.toString().trim();
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private String row(int position) {
        // A null convertView makes the adapter build a fresh row, independent of what is on
        // screen. The expected rows show that the view with id spot_address carries the spot's
        // description.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.spot_title)).getText() + " | "
                + ((TextView) row.findViewById(R.id.spot_address)).getText() + " | "
                + ((TextView) row.findViewById(R.id.spot_distance)).getText();
    }

    private Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void firstRunShowsEverySpotWithItsDescriptionAndSavesEveryProperty() {
        open();

        // The label lists the chosen properties and, in parentheses, how many spots are shown.
        assertEquals("Filter: Free, Indoor, Outdoor (3)", label());
        assertEquals("['Cafe' at (33.0,-96.0): Cafe description, 'Park' at (33.5,-96.5): Park description, "
                + "'Diner' at (34.0,-97.0): Diner description]", map.markers.toString());
        // Camera bounds span the markers' extremes: latitudes 33.0 to 34.0 and longitudes -97.0 to
        // -96.0 give southwest (33.0,-97.0) and northeast (34.0,-96.0).
        assertEquals("bounds (33.0,-97.0)-(34.0,-96.0)", map.camera.toString());
        // With no saved choice, the first run saves every property as chosen.
        assertEquals(new HashSet<>(Fixtures.properties()), prefs.getFilterList());
    }

    @Test
    public void savedChoiceShowsOnlySpotsWithAChosenProperty() {
        prefs.setFilterList(new HashSet<>(Arrays.asList("Outdoor")));
        open();

        assertEquals("Filter: Outdoor (1)", label());
        // Only Park carries Outdoor, hence one marker and "(1)".
        assertEquals("Park", markerTitles());
    }

    @Test
    public void noneSelectedPutsTheCameraOnTheDefaultPoint() {
        prefs.setFilterList(new HashSet<>(Arrays.asList("")));
        open();

        assertEquals("Filter: None selected", label());
        assertTrue(map.markers.isEmpty());
        // With no spots shown, the camera goes to a fixed point at zoom 6 instead of fitting
        // bounds.
        assertEquals("(33.111,-96.628) zoom 6.0", map.camera.toString());
    }

    @Test
    public void mapImageTogglesTheListOfSpotsAndBack() {
        // A known location set before open makes the list rows show distances.
        MapsActivity.mCurrentLocation = new LatLng(34.0, -96.0);
        open();
        ImageView mapImage = activity.findViewById(R.id.mapImage);
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();

        mapImage.performClick();
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, mapView.getVisibility());
        // While the list is showing, the toggle displays the map drawable, and after the second
        // click it shows the list drawable again.
        assertEquals(R.drawable.map, shadowOf(mapImage.getDrawable()).getCreatedFromResId());
        assertEquals(3, list().getAdapter().getCount());
        // Park lies 44.90 miles from (34.0,-96.0), formatted to two decimals.
        assertEquals("Park | Park description | Distance: 44.90miles", row(1));
        // A spot without an icon shows the opaque grey placeholder.
        ImageView icon = list().getAdapter().getView(0, null, list()).findViewById(R.id.spot_image);
        // An alpha of 255 means the placeholder is fully opaque.
        assertEquals(255, ((ColorDrawable) icon.getDrawable()).getAlpha());

        mapImage.performClick();
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, mapView.getVisibility());
        assertEquals(R.drawable.list, shadowOf(mapImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void filterLabelAndFilterControlOpenTheFilterWithEveryProperty() {
        open();

        // Both the label and the filter control start FilterActivity with the full property list
        // from the intent, not only the chosen ones.
        for (int id : new int[] {R.id.filter_text, R.id.filter}) {
            activity.findViewById(id).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(Fixtures.properties(), intent.getSerializableExtra("filterList"));
        }
    }

    @Test
    public void doneFromTheFilterRefiltersTheMapAndTheListAndCancelChangesNothing() {
        open();
        activity.findViewById(R.id.filter).performClick();
        Intent filterIntent = shadowOf(activity).getNextStartedActivity();

        prefs.setFilterList(new HashSet<>(Arrays.asList("Indoor")));
        // The preference changes first, but a canceled result must not reread it, so label and
        // markers stay as they were.
        shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_CANCELED, null);
        assertEquals("Filter: Free, Indoor, Outdoor (3)", label());
        assertEquals("Cafe Park Diner", markerTitles());

        shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_OK, null);
        // Indoor matches Cafe and Diner, so two spots are shown.
        assertEquals("Filter: Indoor (2)", label());
        assertEquals("Cafe Diner", markerTitles());

        // Switching to the list first checks that an accepted filter also refreshes the list
        // adapter.
        activity.findViewById(R.id.mapImage).performClick();
        prefs.setFilterList(new HashSet<>(Arrays.asList("Outdoor")));
        shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_OK, null);
        assertEquals("Filter: Outdoor (1)", label());
        assertEquals(1, list().getAdapter().getCount());
        // No current location is set in this test, so the distance part of the row is empty.
        assertEquals("Park | Park description | ", row(0));
    }

    @Test
    public void infoWindowAndListRowOpenTheirSpotsDetails() {
        open();

        // Called directly with marker 1, which is Park in fixture order.
        activity.onInfoWindowClick(map.markers.get(1));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Park", ((SpotListItem) details.getSerializableExtra("SpotListItem")).getTitle());

        activity.findViewById(R.id.mapImage).performClick();
        // List position 2 is Diner, so list order follows spot order after filtering with
        // everything chosen.
        list().performItemClick(null, 2, 2);
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("Diner", ((SpotListItem) details.getSerializableExtra("SpotListItem")).getTitle());
    }

    @Test
    public void locationPermissionIsAskedWhenMissing() {
        open();

        // Without a granted permission the activity asks for fine location and gets no fix.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(MapsActivity.mCurrentLocation);
    }

    @Test
    public void networkFixShowsDistancesThenGpsTakesItsFix() throws InterruptedException {
        // Granting permission and enabling both providers before open lets the activity register
        // for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open();

        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 34.0, -96.0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(34.0, MapsActivity.mCurrentLocation.latitude, 0);
        // After a fix, marker snippets switch from descriptions to distances: Cafe 68.92, Park
        // 44.90 and Diner 57.41 miles from (34.0,-96.0). An untitled marker with the blue circle
        // icon also appears at the fix.
        assertEquals("['Cafe' at (33.0,-96.0): Distance: 68.92miles, 'Park' at (33.5,-96.5): Distance: 44.90miles, "
                + "'Diner' at (34.0,-97.0): Distance: 57.41miles, 'null' at (34.0,-96.0) icon resource 0x"
                + Integer.toHexString(R.drawable.circle_blue) + "]", map.markers.toString());

        // The test advances the main looper's clock until a GPS listener exists, since its
        // registration may come through timers or threads.
        Fixtures.idleUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 33.9, -96.1));
        // A later GPS fix replaces the stored current location.
        Fixtures.idleUntil(() -> MapsActivity.mCurrentLocation.latitude == 33.9);
    }
}
