/*
 * Stand-in for Google Maps (com.google.android.gms.maps.OnMapReadyCallback); the served maps
 * packages need AndroidX and the Play services app.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
