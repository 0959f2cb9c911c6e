// Stand-in for the AMap map SDK's Marker: a marker placed on the map.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    /**
     * The placeholder map has no info windows; the marker is drawn the same either way.
     */
    public void showInfoWindow() {
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
