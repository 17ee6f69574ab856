/* Stand-in for Google Maps' Marker (com.google.android.gms:play-services-maps): a marker on the map, fixed when added. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    public final int iconResource;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        iconResource = options.icon == null ? 0 : options.icon.resourceId;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
