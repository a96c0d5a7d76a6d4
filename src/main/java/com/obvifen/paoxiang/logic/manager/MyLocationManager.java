/*
 * Singleton that owns one LocationListener on the GPS provider, started and stopped by
 * startListenLocation and stopListenLocation. Each fix must pass LastLocationValidate first; a
 * rejected fix changes nothing and notifies nobody. An accepted fix is stored in currentLocation,
 * then passed to the map listener set through setOnLocationChangedListener, then to each
 * registered LocationCallback in registration order. Readers on other threads get the latest
 * values through volatile fields rather than the lock.
 */
package com.obvifen.paoxiang.logic.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.LocationSource;
import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.tools.Contents;
import com.obvifen.paoxiang.tools.L;
import com.obvifen.paoxiang.utils.location.LastLocationValidate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to the GPS receiver while a track is recorded. Accurate fixes become the current
 * location, are shown on the map that asked for them and are handed to every registered callback.
 */
public class MyLocationManager {
    private static final String TAG = "MyLocationManager";

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile MyLocationManager instance;

    public static MyLocationManager getInstance() {
        if (instance == null) {
            synchronized (MyLocationManager.class) {
                if (instance == null) {
                    instance = new MyLocationManager();
                }
            }
        }

        return instance;
    }

    public interface LocationCallback {
        void locationChanged(Location newLoc);
    }

    private final LocationManager locationManager;
    // callbacks may unregister themselves while being called
    private final List<LocationCallback> callbacks = new CopyOnWriteArrayList<LocationCallback>();
    private final LastLocationValidate validate = new LastLocationValidate();
    /**
     * Written on the main thread by the listener, and read from any thread, for example by
     * TrackPointDb when it adds a point.
     */
    private volatile Location currentLocation;
    private volatile LocationSource.OnLocationChangedListener onLocationChangedListener;
    /**
     * Guarded by the instance lock. It stops a second start from registering the same listener
     * again.
     */
    private boolean listening = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!validate.isAccurateLocation(location)) {
                return;
            }
            currentLocation = location;
            // Copied to a local so that a concurrent setOnLocationChangedListener(null) between
            // the check and the call cannot cause a NullPointerException.
            LocationSource.OnLocationChangedListener mapListener = onLocationChangedListener;
            if (mapListener != null) {
                mapListener.onLocationChanged(location);
            }
            // Iterates over a snapshot, so a callback that unregisters during the loop does not
            // disturb it.
            for (LocationCallback callback : callbacks) {
                callback.locationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private MyLocationManager() {
        locationManager = (LocationManager) App.app.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registLocationCallback(LocationCallback callback) {
        // Registration is idempotent: a callback already in the list is not added twice, so it
        // receives each fix once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unRegistLocationCallback(LocationCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * GPS fixes are delivered on the main thread, at most one per Contents.TIME_INTERVAL_UPDATE_GPS_RUNNING.
     */
    public synchronized void startListenLocation() {
        if (listening) {
            return;
        }
        // If location permission is missing, the SecurityException is logged and listening stays
        // false, so a later call tries again.
        try {
            // A minimum distance of 0 means updates are limited by time only, not by movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Contents.TIME_INTERVAL_UPDATE_GPS_RUNNING, 0, locationListener, Looper.getMainLooper());
            listening = true;
        } catch (SecurityException e) {
            L.e(TAG, e);
        }
    }

    public synchronized void stopListenLocation() {
        locationManager.removeUpdates(locationListener);
        listening = false;
    }

    /**
     * The last accurate fix received, or null before the first one.
     */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * The current location, else the receiver's last known fix (may be null).
     */
    public Location getLatestKnowLocation() {
        Location loc = currentLocation;
        if (loc == null) {
            try {
                // This fallback fix has not passed LastLocationValidate and may be old.
                loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                L.e(TAG, e);
            }
        }
        return loc;
    }

    /**
     * The map's my-location layer to feed with each accurate fix.
     */
    public void setOnLocationChangedListener(LocationSource.OnLocationChangedListener listener) {
        onLocationChangedListener = listener;
    }
}
