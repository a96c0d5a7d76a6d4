/*
 * Measures distance in metres with Location.distanceBetween, which writes its result into a float
 * array. The Location overload only unpacks the coordinates.
 */
package com.obvifen.paoxiang.utils.location;

import android.location.Location;

public class LocationUtil {

    /**
     * Distance in metres between two locations.
     */
    public static double getDistance(Location from, Location to) {
        return getDistance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    /**
     * Distance in metres between two coordinates.
     */
    public static double getDistance(double fromLat, double fromLng, double toLat, double toLng) {
        float[] results = new float[1];
        Location.distanceBetween(fromLat, fromLng, toLat, toLng, results);
        // Index 0 holds the distance, a float widened to double.
        return results[0];
    }
}
