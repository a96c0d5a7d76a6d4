/*
 * Stand-in for the AMap location SDK class com.amap.api.location.AMapLocation: an android Location
 * that also names its province and administrative code. Without the vendor's server nothing
 * geocodes a fix, so both are read from the Location's extras ("province", "adcode"), which is
 * how a device-side feeder or a test supplies them; otherwise they are null.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    public static final String EXTRA_PROVINCE = "province";
    public static final String EXTRA_ADCODE = "adcode";

    private final AMapLocException exception = new AMapLocException(0);

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location l) {
        super(l);
    }

    public String getProvince() {
        return extra(EXTRA_PROVINCE);
    }

    public String getAdCode() {
        return extra(EXTRA_ADCODE);
    }

    /** Error code 0: a fix handed on from the platform is always a successful one. */
    public AMapLocException getAMapException() {
        return exception;
    }

    private String extra(String key) {
        Bundle b = getExtras();
        return b == null ? null : b.getString(key);
    }
}
