/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model.MarkerOptions); the served maps
 * packages need AndroidX and the Play services app. What a marker is made from.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
