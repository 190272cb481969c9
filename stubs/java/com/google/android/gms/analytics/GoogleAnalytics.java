// Stand-in for Google Analytics (not served here, and not rebuilt): it sends nothing anywhere; its
// trackers log each hit under the tag "Tracker", and a dispatch is logged under "GoogleAnalytics".
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void dispatchLocalHits() {
        Log.i("GoogleAnalytics", "dispatchLocalHits");
    }
}
