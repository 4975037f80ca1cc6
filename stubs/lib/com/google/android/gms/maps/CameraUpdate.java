/*
 * Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdate); the served maps packages
 * need AndroidX and the Play services app. Where the camera should go.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
