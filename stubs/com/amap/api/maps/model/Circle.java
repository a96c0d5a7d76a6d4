/* Stand-in for the AMap map SDK class com.amap.api.maps.model.Circle: a circle kept by an AMap. */
package com.amap.api.maps.model;

public final class Circle {

    private final LatLng center;
    private final double radius;
    private final int fillColor;

    public Circle(CircleOptions o) {
        center = o.center;
        radius = o.radius;
        fillColor = o.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }
}
