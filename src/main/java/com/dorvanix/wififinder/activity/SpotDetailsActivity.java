/*
 * Shows one hotspot passed in the launching intent under the extra "SpotListItem". The screen has
 * a map with a marker at the spot and a list of its details, and the first row of that list asks
 * for a route. Tapping that row opens a maps directions URL from the shared
 * MapsActivity.mCurrentLocation to the spot. When no location is known yet, it goes through a
 * permission request, the location settings screen and one-shot location updates, and
 * onLocationChanged opens the route once the first fix arrives. mLocationManager is filled by
 * whichever location method runs first, and onDestroy uses it to stop pending updates.
 */
package com.dorvanix.wififinder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.adapters.SpotDetailsAdapter;
import com.dorvanix.wififinder.network.SpotListItem;
import com.dorvanix.wififinder.utils.MapUtils;
import com.dorvanix.wififinder.utils.Utils;
import com.dorvanix.wififinder.utils.WhizGoogleAnalytics;

import java.util.ArrayList;

/**
 * This activity displays information about a specific hotspot
 *
 */

public class SpotDetailsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener, LocationListener
{
    /**
     * Index 0 of this list is the route row; the other rows only display details.
     */
    ListView mListView;
    /**
     * Read from the intent in setUpMapView; onMapReady, the route row and onLocationChanged all
     * read it.
     */
    SpotListItem mSpotListItem;
    private GoogleMap mMap;
    /**
     * Stays null until checkLocationProvider, showLocationPermissionsDialog or
     * startLocationUpdates runs, hence the null checks before removeUpdates.
     */
    private LocationManager mLocationManager = null;
    /**
     * Minimum time between updates, in milliseconds, passed to requestLocationUpdates; with
     * LOCATION_UPDATE_DISTANCE at 0 metres, distance never holds an update back.
     */
    private static final long LOCATION_UPDATE_TIME = 1000;
    private static final int LOCATION_UPDATE_DISTANCE = 0;
    /**
     * Request code that routes the permission answer back to onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_GET_LOCATION = 100;
    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    private final int GET_LOCATION_RESULT = 16;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spot_details);

        // Logs the screen view before the map and list are set up.
        WhizGoogleAnalytics.logScreenView(getString(R.string.title_activity_spotdetails));

        setUpMapView();
    }

    public void setUpMapView()
    {
        try
        {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // The map arrives later through onMapReady, which places the spot marker.
            mapFragment.getMapAsync(this);

            // Both getExtras() and the entry are checked; without them mSpotListItem stays null.
            if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("SpotListItem") != null) {
                mSpotListItem = (SpotListItem) getIntent().getExtras().getSerializable("SpotListItem");
            }

            // Rows follow the index layout built by setSpotDetailsList, which SpotDetailsAdapter
            // labels by the same positions.
            ArrayList<String> spotDetails = setSpotDetailsList();

            mListView = findViewById(android.R.id.list);
            mListView.setAdapter(new SpotDetailsAdapter(this, 0, spotDetails));

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Only the route row reacts; taps on detail rows are ignored.
                    if (position == 0) {
                        // With no provider on, the dialog is shown. With a provider on but no fix
                        // yet, updates are started and the route opens later from
                        // onLocationChanged.
                        if (checkLocationProvider()) {
                            if (MapsActivity.mCurrentLocation != null) {
                                WhizGoogleAnalytics.logEvent(getString(R.string.title_activity_spotdetails), "route_selected", mSpotListItem.getTitle());
                                try
                                {
                                    // Builds, for example, saddr=40.7,-74.0&daddr=40.8,-73.9 from
                                    // the current and spot coordinates; ACTION_VIEW lets the
                                    // system pick the app that handles the URL.
                                    Intent navigation = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://maps.google.com/maps?saddr="
                                                    + MapsActivity.mCurrentLocation.latitude
                                                    + "," + MapsActivity.mCurrentLocation.longitude
                                                    + "&daddr=" + mSpotListItem.getLatitude()
                                                    + "," + mSpotListItem.getLongitude()));

                                    startActivity(navigation);
                                }
                                catch(Exception e1)
                                {
                                    // A failure to start the viewer, such as no app for the URL,
                                    // is only printed.
                                    e1.printStackTrace();
                                }
                            } else {
                                startLocationUpdates();
                            }
                        } else {
                            showLocationPermissionsDialog();
                        }
                    }
                }
            });
        }
        catch(Exception e)
        {
            // Any failure during setup is printed, leaving the screen partly built.
            e.printStackTrace();
        }
    }

    public void showLocationPermissionsDialog()
    {
        try
        {
            // Reached from the route row after checkLocationProvider found both providers off; the
            // check is repeated here and the dialog appears only if both are still off.
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!gps_enabled && !network_enabled) {
                Runnable useLocation = new Runnable() {
                    @Override
                    public void run() {
                        // Opens the system location settings; on return, onActivityResult matches
                        // GET_LOCATION_RESULT and restarts updates.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GET_LOCATION_RESULT);
                    }
                };

                Runnable doNotUseLocation = new Runnable() {
                    @Override
                    public void run() {
                        // The cancel choice does nothing beyond posting an empty task to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {

                            }
                        });
                    }
                };

                // The button labels and both actions go to Utils.showDialog, which decides when
                // each runnable runs.
                Utils.showDialog(this, getString(R.string.location_permission_headline),
                        getString(R.string.location_permission), "Ok", "cancel", useLocation, doNotUseLocation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean checkLocationProvider()
    {
        // Reports whether GPS or network location is switched on, without checking permission;
        // mLocationManager is set as a side effect.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(gps_enabled || network_enabled)
        {
            return true;
        }

        return false;
    }

    public void startLocationUpdates()
    {
        try
        {
            // Permission is requested only if neither fine nor coarse is granted; either one is
            // enough to continue.
            if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            {
                // The method returns here and is called again from onRequestPermissionsResult once
                // the user grants either permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_GET_LOCATION);
                return;
            }

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Updates come from the network provider, or from GPS when it is the only one on.
            if (network_enabled)
            {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TIME, LOCATION_UPDATE_DISTANCE, this);
            }
            else if (gps_enabled)
            {
                // If both providers are off, neither branch runs, no updates are requested and no
                // route opens.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_TIME, LOCATION_UPDATE_DISTANCE, this);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED is handled after returning from the settings screen.
        switch (resultCode)
        {
            case RESULT_CANCELED:
                switch (requestCode)
                {
                    case GET_LOCATION_RESULT:
                        // startLocationUpdates checks permissions and providers again, so a user
                        // who left location off gets no updates.
                        startLocationUpdates();
                        break;

                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Either grant is enough: grantResults[0] is ACCESS_FINE_LOCATION and the last one
            // ACCESS_COARSE_LOCATION, given the order of the request array.
            case PERMISSIONS_REQUEST_GET_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {
                    // Requests updates now that a permission is held; a denial leaves the route
                    // row waiting for another tap.
                    startLocationUpdates();
                }
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts analytics tracking each time the activity starts.
        WhizGoogleAnalytics.startTracking(this);
    }

    @Override
    protected void onDestroy() {
        // Updates still waiting for a first fix end with the screen, so no route opens after it.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     *
     * @return ArrayList of details for the selected spot
     */
    private ArrayList<String> setSpotDetailsList()
    {
        // Positions are fixed: 0 route, 1 title, 2 address, 3 description, 4 properties, and 5
        // distance only when a location is known; SpotDetailsAdapter's label arrays rely on this
        // order.
        ArrayList<String> spotDetails = new ArrayList<>();

        try {

            spotDetails.add(0, "Route");
            spotDetails.add(1, mSpotListItem.getTitle());
            spotDetails.add(2, mSpotListItem.getAddress());
            spotDetails.add(3, mSpotListItem.getDescription());

            String properties = "";

            // Joins the properties with ", " and no trailing separator: [Free, Outdoor] gives
            // "Free, Outdoor", a single entry gives "Free", and none gives an empty string.
            for (int i=0; i < mSpotListItem.getPropertyList().size(); i++) {
                if (i != (mSpotListItem.getPropertyList().size() - 1)) {
                    properties += mSpotListItem.getPropertyList().get(i) + ", ";
                } else {
                    properties += mSpotListItem.getPropertyList().get(i);
                }
            }

            spotDetails.add(4, properties);

            // Without a current location the list stops at five entries, and the adapter uses the
            // label set without Distance.
            if (MapsActivity.mCurrentLocation != null) {
                String distance = MapUtils.getDistanceBetweenLocs(MapsActivity.mCurrentLocation.latitude, MapsActivity.mCurrentLocation.longitude,
                        mSpotListItem.getLatitude(), mSpotListItem.getLongitude());

                spotDetails.add(5, distance + "miles");
            }
        } catch (Exception e) {
            // An exception midway is printed and the rows added so far are returned, so the list
            // can be shorter than five.
            e.printStackTrace();
        }

        return spotDetails;
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled; it closes this screen.
        switch(v.getId())
        {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;

        // Add a marker at the spot location and move the camera
        LatLng location = new LatLng(mSpotListItem.getLatitude(), mSpotListItem.getLongitude());
        mMap.addMarker(new MarkerOptions().position(location).title(mSpotListItem.getTitle()));
        // The camera jumps, without animation, to zoom level 10 centred on the spot.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10));
        // Hides the map toolbar that a marker tap would otherwise show.
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix in the static MapsActivity.mCurrentLocation, where the route row,
        // SpotAdapter and SpotDetailsAdapter read it on their next use.
        MapsActivity.mCurrentLocation = new LatLng(location.getLatitude(), location.getLongitude());

        if (mLocationManager != null) {
            // Updates stop after the first fix, so the route opens only once per request.
            mLocationManager.removeUpdates(this);
        }

        WhizGoogleAnalytics.logEvent(getString(R.string.title_activity_spotdetails), "route_selected", mSpotListItem.getTitle());

        try
        {
            // Same directions URL as the route row, now built from the fresh fix.
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr="
                            + MapsActivity.mCurrentLocation.latitude
                            + "," + MapsActivity.mCurrentLocation.longitude
                            + "&daddr=" + mSpotListItem.getLatitude()
                            + "," + mSpotListItem.getLongitude()));

            startActivity(intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Provider status changes are ignored; only onLocationChanged acts.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
