// Stand-in for the Google Maps SDK: see SupportMapFragment. There are no map controls to show.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
