/*
 * Shows the fetched spots either as map markers or as a list, narrowed by the filter set saved in
 * user preferences. onCreate takes the spot list and the available filter properties from the
 * intent, builds mFilteredSpotList in addFilters, requests the map and starts location updates.
 * onMapReady, filter results, view toggles and location fixes all redraw from mFilteredSpotList,
 * either as markers in loadSpotsData or as a list in setUpListView. A network fix is kept in the
 * static mCurrentLocation and used for marker distances, after which network updates stop and a
 * GPS listener may take over. Tapping a marker's info window or a list row opens
 * SpotDetailsActivity with that spot.
 */
package com.dorvanix.wififinder.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.adapters.SpotAdapter;
import com.dorvanix.wififinder.network.SpotListItem;
import com.dorvanix.wififinder.utils.AppPrefs;
import com.dorvanix.wififinder.utils.GPSLocationListener;
import com.dorvanix.wififinder.utils.MapUtils;
import com.dorvanix.wififinder.utils.Utils;
import com.dorvanix.wififinder.utils.WhizGoogleAnalytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, View.OnClickListener, LocationListener {

    private GoogleMap mMap;

    /**
     * All spots passed in by the intent. addFilters reads this list but does not change it, though
     * mFilteredSpotList may point at this same list.
     */
    ArrayList<SpotListItem> mSpotList = new ArrayList<>();
    ListView mListView;
    /**
     * Spots currently shown. It is set to null when no filter is selected, and is otherwise either
     * mSpotList itself or a new list of matches.
     */
    ArrayList<SpotListItem> mFilteredSpotList = new ArrayList<>();

    /**
     * Request code for FilterActivity, checked in onActivityResult.
     */
    public static final int START_FILTER = 99;
    /**
     * Every filter property available, passed on to FilterActivity as its choices.
     */
    public ArrayList<String> filterList = new ArrayList<>();

    /**
     * Set in onMapReady; until then mMap is null and onActivityResult skips loadSpotsData.
     */
    boolean isMapReady = false;

    private static final int PERMISSIONS_REQUEST_GET_LOCATION = 100;
    private LocationManager mLocationManager = null;
    private GPSLocationListener mLocationListener = null;
    /**
     * Minimum time in milliseconds and distance in metres between network updates; a distance of 0
     * means any movement qualifies.
     */
    private static final long LOCATION_UPDATE_TIME = 1000;
    private static final int LOCATION_UPDATE_DISTANCE = 0;

    /**
     * Static, so the last fix stays across MapsActivity instances; null until the first fix
     * arrives.
     */
    public static LatLng mCurrentLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        WhizGoogleAnalytics.logScreenView(getString(R.string.title_activity_maps));

        mListView = findViewById(android.R.id.list);
        findViewById(R.id.mapImage).setOnClickListener(this);

        //From splash screen
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("spotList") != null) {
            mSpotList.addAll((ArrayList<SpotListItem>) getIntent().getExtras().getSerializable("spotList"));
        }

        //From splash screen
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("filterList") != null) {
            filterList.addAll((ArrayList<String>) getIntent().getExtras().getSerializable("filterList"));
        }

        // Runs before the map is ready, so mFilteredSpotList and the filter label are in place
        // when onMapReady draws markers.
        addFilters();

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later with the map, and the first marker drawing happens there.
        mapFragment.getMapAsync(this);

        startLocationUpdates();


    }

    @Override
    protected void onStart() {
        super.onStart();
        WhizGoogleAnalytics.startTracking(this);
    }

    @Override
    protected void onStop() {
        // Null when location permission was not granted at startup; removing updates here stops
        // network fixes from arriving after the activity stops.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        super.onStop();
    }

    /**
     * Rebuilds mFilteredSpotList and the filter label from the saved filter set, choosing one of
     * four cases: all selected, none selected, a subset, or nothing saved yet. Any exception is
     * caught and printed.
     */
    public void addFilters() {

        try {
            //Update the filtered list
            AppPrefs.UserPrefs mUserPrefs = new AppPrefs.UserPrefs(this);
            TextView filterView = findViewById(R.id.filter_text);
            filterView.setOnClickListener(this);

            if (mUserPrefs.getFilterList() != null) {
                ArrayList<String> mFilterList = new ArrayList<>();
                mFilterList.addAll(mUserPrefs.getFilterList());

                // Matching is on size only: when the saved set has as many entries as there are
                // properties, for example 4 of 4, every spot is shown without comparing names.
                if (mFilterList.size() == filterList.size()) {
                    mFilteredSpotList = mSpotList;
                    //show a count of all spots
                    String str = mFilterList.toString().replaceAll("\\[", "").replaceAll("\\]", "");
                    filterView.setText("Filter: " + str + " (" + mFilteredSpotList.size() + ")");
                } else if (mFilterList.size() == 1 && mFilterList.get(0).isEmpty()) {
                    mFilteredSpotList = null;
                    filterView.setText("Filter: " + "None selected");
                } else {

                    mFilteredSpotList = new ArrayList<>(); //re-init so results don't add up across calls

                    // A spot is kept if its property list contains any selected filter. The break
                    // stops at the first match, so a spot having two selected properties, such as
                    // A and B, is added once.
                    for (int i = 0; i < mSpotList.size(); i++) {
                        for (int j = 0; j < mFilterList.size(); j++) {
                            SpotListItem spotItem = mSpotList.get(i);
                            if (spotItem.getPropertyList().contains(mFilterList.get(j))) {
                                mFilteredSpotList.add(mSpotList.get(i));
                                break;
                            }
                        }
                    }

                    // The label strips the brackets of List.toString, turning [A, B] into "A, B",
                    // then adds the count, as in "Filter: A, B (7)".
                    String str = mFilterList.toString().replaceAll("\\[", "").replaceAll("\\]", "");
                    filterView.setText("Filter: " + str + " (" + mFilteredSpotList.size() + ")");
                }
            } else {
                // With nothing saved yet, every property is stored as the filter set and every
                // spot is shown.
                Set<String> filterSet = new HashSet<>(filterList);
                mUserPrefs.setFilterList(filterSet);
                //All spots
                mFilteredSpotList = mSpotList;
                String str = filterList.toString().replaceAll("\\[", "").replaceAll("\\]", "");
                filterView.setText("Filter: " + str + " (" + mFilteredSpotList.size() + ")");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the map from mFilteredSpotList: shows the map fragment, clears old markers, adds one
     * tagged marker per spot and fits the camera. It expects mMap to have been set by onMapReady,
     * and any exception is caught and printed.
     */
    private void loadSpotsData() {
        try {
            SupportMapFragment sp = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            sp.getView().setVisibility(View.VISIBLE);

            mMap.clear();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Marker marker = null;

            if (mFilteredSpotList != null && mFilteredSpotList.size() != 0) {
                for (int i = 0; i < mFilteredSpotList.size(); i++) {
                    LatLng spotLocation = new LatLng(mFilteredSpotList.get(i).getLatitude(), mFilteredSpotList.get(i).getLongitude());
                    marker = mMap.addMarker(new MarkerOptions().position(spotLocation).title(mFilteredSpotList.get(i).getTitle()));
                    // The tag carries the spot so onInfoWindowClick can open its details.
                    marker.setTag(mFilteredSpotList.get(i));
                    builder.include(marker.getPosition());

                    // With a known location the snippet shows the distance string from MapUtils;
                    // without one it shows the spot description.
                    if (mCurrentLocation != null) {
                        String miles = MapUtils.getDistanceBetweenLocs(mCurrentLocation.latitude, mCurrentLocation.longitude, mFilteredSpotList.get(i).getLatitude(), mFilteredSpotList.get(i).getLongitude());
                        marker.setSnippet("Distance: "+miles + "miles");
                    } else {
                        marker.setSnippet(mFilteredSpotList.get(i).getDescription());
                    }
                }
            }

            int width = getResources().getDisplayMetrics().widthPixels;
            // The camera area is the screen height less 160 as scaled by Utils.scalePixels.
            // Padding is 10% of the width, for example 108 pixels on a 1080-pixel-wide screen.
            int height = getResources().getDisplayMetrics().heightPixels - Utils.scalePixels(MapsActivity.this,160);
            int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen

            if (mCurrentLocation != null) {
                //Add a circle marker
                mMap.addMarker(new MarkerOptions().position(mCurrentLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.circle_blue)));
            }
            // The bounds cover only the spot markers; the location marker is drawn but not
            // included. marker stays null when no spot is shown.
            if (marker != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding));
            }else{
                //Show a default location
                LatLng defaultLocation = new LatLng(33.111,-96.628);
                // Reached when no spot is shown: no filter is selected, or none matches. The
                // camera shows a fixed point at zoom 6.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 6.0f));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map and marks it ready before drawing, so later filter results can redraw it
        // directly.
        mMap = googleMap;
        isMapReady = true;
        //Set map properties
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        loadSpotsData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The filter label and the filter control both open FilterActivity, which answers
            // through onActivityResult.
            case R.id.filter_text:
            case R.id.filter:

                Intent intent = new Intent(this, FilterActivity.class);
                intent.putExtra("filterList", filterList);
                startActivityForResult(intent, START_FILTER);

                break;
            case R.id.mapImage:

                ImageView mapImage = findViewById(R.id.mapImage);

                // The image toggles between views. While the list shows, it switches back to the
                // map, sets the list icon and redraws the markers; otherwise it switches to the
                // list.
                if (mListView.getVisibility() == View.VISIBLE) {
                    overridePendingTransition(R.anim.anim_enter, R.anim.anim_leave);
                    mapImage.setImageResource(R.drawable.list);
                    mapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mListView.setVisibility(View.GONE);
                    loadSpotsData();

                } else {
                    overridePendingTransition(R.anim.anim_leave, R.anim.anim_enter);
                    setUpListView(mapImage);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only Done in FilterActivity gives RESULT_OK; Cancel leaves the saved filter and both
        // views unchanged.
        if (requestCode == START_FILTER && resultCode == RESULT_OK) {

            addFilters();

            // Refreshes whichever view is visible; the map is redrawn only after onMapReady has
            // run.
            if (mListView.getVisibility() == View.VISIBLE) {
                setUpListView(findViewById(R.id.mapImage));
            } else {
                if(isMapReady){
                    loadSpotsData();
                }
            }
        }
    }

    /**
     * Hides the map fragment, shows the list and binds a new SpotAdapter over mFilteredSpotList,
     * so each call picks up the latest filtered list.
     */
    public void setUpListView(ImageView mapImage) {

        try {
            WhizGoogleAnalytics.logScreenView(getString(R.string.title_activity_list));
            mapImage.setImageResource(R.drawable.map);
            mapImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            SupportMapFragment sp = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            sp.getView().setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            SpotAdapter spotAdapter = new SpotAdapter(this, 0, mFilteredSpotList);
            mListView.setAdapter(spotAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes mFilteredSpotList, the same list given to the adapter.
                    WhizGoogleAnalytics.logEvent(getString(R.string.title_activity_list),"spot_selected",mFilteredSpotList.get(i).getTitle());
                    Intent spotIntent = new Intent(MapsActivity.this, SpotDetailsActivity.class);
                    spotIntent.putExtra("SpotListItem", mFilteredSpotList.get(i));
                    startActivity(spotIntent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false keeps the map's default marker handling, which also moves the camera to
        // the marker.
        marker.showInfoWindow();

        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // The tag set in loadSpotsData supplies the spot to log and to send to
        // SpotDetailsActivity.
        WhizGoogleAnalytics.logEvent(getString(R.string.title_activity_maps),"spot_selected",((SpotListItem) marker.getTag()).getTitle());
        Intent spotIntent = new Intent(MapsActivity.this,SpotDetailsActivity.class);
        spotIntent.putExtra("SpotListItem",(SpotListItem) marker.getTag());
        startActivity(spotIntent);
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            //Update the views with the new location
            mCurrentLocation = new LatLng(location.getLatitude(), location.getLongitude());

            if (mListView.getVisibility() == View.VISIBLE) {
                setUpListView(findViewById(R.id.mapImage));
            } else {
                loadSpotsData();
            }

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            mLocationManager.removeUpdates(this);

            boolean isGPS = mLocationManager.isProviderEnabled(
                    LocationManager.GPS_PROVIDER);
            // With GPS enabled, a GPSLocationListener is created and started, and its found
            // callback stores the GPS position in mCurrentLocation.
            if (isGPS) {
                initLocationListeners();
                mLocationListener.startListening();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Creates the GPS listener with two callbacks that hop to the UI thread. On a fix the location
     * is stored and listening stops; on failure listening just stops. The stored fix is used the
     * next time the markers or the list are rebuilt.
     */
    private void initLocationListeners() {
        Runnable gpsFoundRunnable = new Runnable() {
            @Override
            public void run() {
                MapsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocationListener != null) {
                            //Store the GPS location and stop listening
                            mCurrentLocation = new LatLng(mLocationListener.getLocation().getLatitude(), mLocationListener.getLocation().getLongitude());
                            mLocationListener.stopListening();
                        }
                    }
                });
            }
        };

        Runnable gpsFailRunnable = new Runnable() {
            @Override
            public void run() {
                MapsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocationListener != null) {
                            //If gps location is not found, stop the location listener
                            mLocationListener.stopListening();
                        }
                    }
                });
            }
        };

        mLocationListener = new GPSLocationListener(MapsActivity.this, gpsFoundRunnable, gpsFailRunnable);

    }

    /**
     * Requests permission when neither fine nor coarse location is granted; otherwise it registers
     * this activity for network-provider updates. The permission result handler calls this method
     * again after a grant.
     */
    public void startLocationUpdates() {

        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The callback method gets the result of the request.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_GET_LOCATION);
            } else {

                //Initialize the location manager
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isGPS = mLocationManager.isProviderEnabled(
                        LocationManager.GPS_PROVIDER);
                boolean isNet = mLocationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER);

                // Only the network provider is registered here; GPS is started later from
                // onLocationChanged.
                if (isNet) {

                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_TIME, LOCATION_UPDATE_DISTANCE, this);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Index 0 holds the fine-location result and the last index the coarse one, matching
            // the order requested in startLocationUpdates.
            case PERMISSIONS_REQUEST_GET_LOCATION: {
                // If request is cancelled, the result arrays are empty. Either grant, fine or
                // coarse, is enough.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {

                    // Running the check again now finds a granted permission and registers for
                    // updates.
                    startLocationUpdates();

                }
                return;
            }
        }
    }
}
