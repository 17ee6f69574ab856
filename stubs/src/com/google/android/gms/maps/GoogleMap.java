/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), whose tiles come from Google's
 * servers (not reachable here). The map keeps the markers, camera and my-location layer it is given and shows them
 * on its SupportMapFragment's view: each marker as its icon and title at its place around the camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final SupportMapFragment.MapCanvas canvas;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;

    GoogleMap(SupportMapFragment.MapCanvas canvas) {
        this.canvas = canvas;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        canvas.show(this);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        canvas.show(this);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }
}
