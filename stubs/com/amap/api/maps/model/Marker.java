/* Stand-in for the AMap map SDK class com.amap.api.maps.model.Marker: a marker kept by an AMap. */
package com.amap.api.maps.model;

public final class Marker {

    private final String title;
    private final BitmapDescriptor icon;
    private volatile LatLng position;

    public Marker(MarkerOptions o) {
        title = o.title;
        icon = o.icon;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
