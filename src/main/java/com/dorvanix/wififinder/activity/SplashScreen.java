/*
 * Checks the location settings, fetches the spot list in the background and hands it to
 * MapsActivity. Half a second after onCreate it checks the location providers. If both network and
 * GPS are off it offers the location settings screen; otherwise it starts FetchSpotListTask at
 * once. The task parses the JSON from the network on a worker thread, then either opens
 * MapsActivity with the spots and filter properties or shows a message, and in both cases finishes
 * this screen.
 */
package com.dorvanix.wififinder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.network.JSONParser;
import com.dorvanix.wififinder.network.NetworkHelper;
import com.dorvanix.wififinder.network.SpotListItem;
import com.dorvanix.wififinder.utils.Utils;
import com.dorvanix.wififinder.utils.WhizGoogleAnalytics;

import java.util.ArrayList;

public class SplashScreen extends Activity {

    /**
     * Static list sent to MapsActivity as "filterList", the properties offered by the filter
     * screen.
     */
    public static ArrayList<String> propertiesList = new ArrayList<String>();

    private LocationManager mLocationManager = null;

    private final int GET_LOCATION_RESULT = 16;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        WhizGoogleAnalytics.logScreenView(getString(R.string.title_activity_splash));

        // The provider check runs 500 ms after onCreate, posted through a Handler on the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLocationPermissionsDialog();
            }
        }, 500);

    }

    @Override
    protected void onStart() {
        super.onStart();
        WhizGoogleAnalytics.startTracking(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showLocationPermissionsDialog() {

        try {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean isNet = mLocationManager.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER);

            boolean isGPS = mLocationManager.isProviderEnabled(
                    LocationManager.GPS_PROVIDER);

            if(!isGPS && !isNet){

                // Ok opens the system location settings for a result, and the fetch then starts
                // only from onActivityResult.
                Runnable positiveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GET_LOCATION_RESULT);
                    }
                };

                Runnable  negativeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Cancel fetches without location, posting to the UI thread, where
                        // AsyncTask.execute is meant to be called.
                        SplashScreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new FetchSpotListTask().execute();
                            }
                        });
                    }
                };

                Utils.showDialog(this, getString(R.string.location_permission_headline), getString(R.string.location_permission),"Ok","cancel", positiveRunnable, negativeRunnable);

            }else{
                new FetchSpotListTask().execute();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // The fetch starts only when the settings screen returns RESULT_CANCELED for this request
       // code.
       if(resultCode == RESULT_CANCELED && requestCode == GET_LOCATION_RESULT) {
                new FetchSpotListTask().execute();
        }
    }

    class FetchSpotListTask extends AsyncTask<String, Void, ArrayList<SpotListItem>> {

        @Override
        protected void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).bringToFront();

            super.onPreExecute();
        }

        @Override
        protected ArrayList<SpotListItem> doInBackground(String... strings) {

            // Stays null if connecting or parsing throws; onPostExecute treats null as no spots.
            ArrayList<SpotListItem> mSpotList = null;
            try {
                mSpotList = JSONParser.parseSpotList(SplashScreen.this, NetworkHelper.createConnection(SplashScreen.this, "https://hotspot-data.example/data/index.json"));

            } catch (Exception e) {
                e.printStackTrace();

            }

            return mSpotList;
        }

        @Override
        protected void onPostExecute(ArrayList<SpotListItem> spotListItems) {
            super.onPostExecute(spotListItems);

            findViewById(R.id.progressBar).setVisibility(View.GONE);

                // Calling finish in both branches removes the splash from the back stack. On
                // success, MapsActivity gets the spots and the property list as serializable
                // extras.
                if(spotListItems != null){

                    Intent mapIntent = new Intent(SplashScreen.this, MapsActivity.class);
                    mapIntent.putExtra("spotList",spotListItems);
                    mapIntent.putExtra("filterList",propertiesList);
                    startActivity(mapIntent);
                    finish();

                }else{
                    Toast.makeText(SplashScreen.this, getString(R.string.no_spots_available),Toast.LENGTH_LONG).show();
                    finish();
                }
        }
    }

}
