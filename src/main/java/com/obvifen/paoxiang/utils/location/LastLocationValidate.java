/*
 * Keeps the last accepted fix as state, so one instance should see the fixes of one recording in
 * order. A rejected fix never replaces it.
 */
package com.obvifen.paoxiang.utils.location;

import android.location.Location;

/**
 * Judges fixes against the last accepted one: a fix is rejected when its reported accuracy is
 * worse than MAX_ACCURACY, when it is older than the last accepted fix, or when reaching it from
 * the last accepted fix would take more than MAX_SPEED (a jump of the receiver).
 */
public class LastLocationValidate {
    /** metres */
    private static final float MAX_ACCURACY = 100;
    /** metres per second */
    private static final double MAX_SPEED = 50;

    private Location lastLocation;

    public boolean isAccurateLocation(Location loc) {
        // A fix that reports no accuracy passes this check; only a reported accuracy over 100 m
        // fails.
        if (loc == null || (loc.hasAccuracy() && loc.getAccuracy() > MAX_ACCURACY)) {
            return false;
        }
        if (lastLocation != null) {
            // Fix times are in milliseconds, so the division by 1000.0 gives seconds.
            long time = loc.getTime() - lastLocation.getTime();
            if (time < 0) {
                return false;
            }
            // only judged when both fixes carry a time
            if (time > 0 && lastLocation.getTime() > 0
                    && LocationUtil.getDistance(lastLocation, loc) / (time / 1000.0) > MAX_SPEED) {
                return false;
            }
        }
        lastLocation = loc;
        return true;
    }
}
