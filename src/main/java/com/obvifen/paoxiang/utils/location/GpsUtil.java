/*
 * Checks whether the GPS provider is switched on, and builds the intent that opens the system
 * location settings. A caller can use that intent to send the user there when GPS is off.
 */
package com.obvifen.paoxiang.utils.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.obvifen.paoxiang.app.App;

public class GpsUtil {

    /**
     * 是否打开了GPS
     */
    public static boolean isGPSOpen() {
        LocationManager lm = (LocationManager) App.app.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开系统位置设置的 Intent
     */
    public static Intent getLocationSetingIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }
}
