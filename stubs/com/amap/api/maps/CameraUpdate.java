/* Stand-in for the AMap map SDK class com.amap.api.maps.CameraUpdate: a change of where the map looks. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;        // null: keep the target
    final float zoom;           // NaN: keep the zoom
    final LatLngBounds bounds;  // null unless fitting a box
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update. A box is centred; with no screen to measure, the zoom is kept. */
    CameraPosition applyTo(CameraPosition cur) {
        // padding is never used here, whereas the SDK keeps that many pixels free around a fitted
        // box.
        LatLng t = bounds != null ? bounds.getCenter() : (target != null ? target : cur.target);
        return new CameraPosition(t, Float.isNaN(zoom) ? cur.zoom : zoom);
    }
}
