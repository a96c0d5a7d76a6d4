/*
 * Stand-in for the AMap map SDK class com.amap.api.maps.MapView: an empty FrameLayout (no tiles are
 * drawn) holding one AMap model. The camera and map type survive onSaveInstanceState/onCreate.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";
    private static final String KEY_TYPE = "com.amap.api.maps.MapView.type";

    private final AMap map;

    public MapView(Context context) {
        this(context, new AMap());
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap();
    }

    MapView(Context context, AMap map) {
        super(context);
        this.map = map;
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle state) {
        double[] c = state == null ? null : state.getDoubleArray(KEY_CAMERA);
        if (c != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(c[0], c[1]), (float) c[2]));
            map.setMapType(state.getInt(KEY_TYPE, AMap.MAP_TYPE_NORMAL));
        }
    }

    /** No tiles to load or stop drawing. */
    public void onResume() {
    }

    /** No tiles to load or stop drawing. */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle out) {
        LatLng t = map.getCameraPosition().target;
        out.putDoubleArray(KEY_CAMERA, new double[] {t.latitude, t.longitude, map.getCameraPosition().zoom});
        out.putInt(KEY_TYPE, map.getMapType());
    }

    /** Turns the my-location layer off (deactivating its source) and empties the map. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
        map.clear();
    }
}
