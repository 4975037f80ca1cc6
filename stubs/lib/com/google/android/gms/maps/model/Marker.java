/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model.Marker); the served maps packages
 * need AndroidX and the Play services app. A marker on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}
