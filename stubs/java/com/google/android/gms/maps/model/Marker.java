// Stand-in for the Google Maps SDK: see SupportMapFragment.
package com.google.android.gms.maps.model;

import android.util.Log;

public class Marker {

    private final MarkerOptions options;
    private String snippet;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        Log.i("GoogleMap", "snippet " + this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Only logs here; the real marker opens its info window on the map.
     */
    public void showInfoWindow() {
        Log.i("GoogleMap", "info window " + this);
    }

    @Override
    public String toString() {
        return "'" + options.title + "' at " + options.position
                + (options.icon != null ? " icon " + options.icon : "")
                + (snippet != null ? ": " + snippet : "");
    }
}
