/*
 * Stand-in for the AMap location SDK class com.amap.api.location.LocationManagerProxy. Hands on to
 * android.location.LocationManager: provider "gps" listens to GPS only; any other (the SDK's
 * network provider "lbs") listens to the network provider, plus GPS while setGpsEnable is true
 * (the default). Each platform fix is wrapped in an AMapLocation and delivered on the main looper.
 * Every getInstance call gives its own proxy, so one screen's destroy() never stops another's.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager lm;
    private final Map<AMapLocationListener, Request> requests = new HashMap<AMapLocationListener, Request>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        Request r = new Request(provider, minTime, minDistance, listener);
        requests.put(listener, r);
        register(r);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
        for (Request r : requests.values()) {
            lm.removeUpdates(r);
            register(r);
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Request r = requests.remove(listener);
        if (r != null) {
            lm.removeUpdates(r);
        }
    }

    public void destroy() {
        for (Request r : requests.values()) {
            lm.removeUpdates(r);
        }
        requests.clear();
    }

    /** The SDK's misspelt alias of destroy(). */
    public void destory() {
        destroy();
    }

    private void register(Request r) {
        boolean gpsOnly = LocationManager.GPS_PROVIDER.equals(r.provider);
        if (!gpsOnly) {
            requestFrom(LocationManager.NETWORK_PROVIDER, r);
        }
        if (gpsOnly || gpsEnable) {
            requestFrom(LocationManager.GPS_PROVIDER, r);
        }
    }

    private void requestFrom(String provider, Request r) {
        if (lm.getAllProviders().contains(provider)) {
            lm.requestLocationUpdates(provider, r.minTime, r.minDistance, r, Looper.getMainLooper());
        }
    }

    /** One platform listener per AMap listener. */
    private static class Request implements LocationListener {
        final String provider;
        final long minTime;
        final float minDistance;
        final AMapLocationListener target;

        Request(String provider, long minTime, float minDistance, AMapLocationListener target) {
            this.provider = provider;
            this.minTime = minTime;
            this.minDistance = minDistance;
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            target.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            target.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            target.onProviderDisabled(provider);
        }
    }
}
