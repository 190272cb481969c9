// Stand-in for the Google Maps SDK: see SupportMapFragment. Says where the camera goes.
package com.google.android.gms.maps;

public class CameraUpdate {

    private final String description;

    CameraUpdate(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
