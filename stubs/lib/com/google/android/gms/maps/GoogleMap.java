/*
 * Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap); the served maps packages need
 * AndroidX and the Play services app. No tiles: the map keeps its markers and camera and shows
 * them as text in the view of its SupportMapFragment.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng cameraTarget;
    private float cameraZoom;
    private TextView view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        render();
    }

    /** The text view the map shows itself in, or null while the fragment has no view. */
    void setView(TextView view) {
        this.view = view;
        render();
    }

    private void render() {
        if (view == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("Map");
        if (cameraTarget != null) {
            sb.append("\ncamera: ").append(cameraTarget.latitude).append(", ")
                    .append(cameraTarget.longitude).append(" zoom ").append(cameraZoom);
        }
        for (Marker marker : markers) {
            LatLng p = marker.getPosition();
            sb.append("\nmarker: ");
            sb.append(p == null ? "-" : p.latitude + ", " + p.longitude);
        }
        view.setText(sb.toString());
    }
}
