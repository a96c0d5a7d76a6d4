/* Stand-in for the AMap map SDK class com.amap.api.maps.AMapUtils. */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {

    private AMapUtils() {
    }

    /** Distance in metres along the earth's surface (WGS84 ellipsoid) between two points. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        float[] r = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, r);
        return r[0];
    }
}
