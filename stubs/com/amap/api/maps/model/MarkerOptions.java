/* Stand-in for the AMap map SDK class com.amap.api.maps.model.MarkerOptions. */
package com.amap.api.maps.model;

public final class MarkerOptions {

    String title;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Marker ignores the anchor; the SDK aligns icons by it.
     */
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
