/* Stand-in for the AMap map SDK class com.amap.api.maps.model.Polyline: a line kept by an AMap. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private volatile float width;

    public Polyline(PolylineOptions o) {
        points = Collections.unmodifiableList(new ArrayList<LatLng>(o.points));
        color = o.color;
        width = o.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
