/*
 * Moves an AMap camera in the three ways the map screens share: to a given point, to the device's
 * current fix from MyLocationManager, or to a box around every point of a track. Point moves
 * always use DEFAULT_ZOOM. The track fit lets the bounds choose the zoom and keeps BOUNDS_PADDING
 * pixels free at the edges.
 */
package com.obvifen.paoxiang.utils;

import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.obvifen.paoxiang.db.TrackPoint;
import com.obvifen.paoxiang.logic.manager.MyLocationManager;

import java.util.List;

/**
 * Camera moves shared by the map screens.
 */
public class MapUtil {

	/** Street level, the zoom the map screens ask for. */
	public static final float DEFAULT_ZOOM = 18;
	/** Pixels kept free around fitted points. */
	private static final int BOUNDS_PADDING = 50;

	/**
	 * Centres the map on latLng at DEFAULT_ZOOM; animate chooses animateCamera over moveCamera.
	 */
	public static void moveTo(AMap aMap, LatLng latLng, boolean animate) {
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM);
		if (animate) {
			aMap.animateCamera(cu);
		} else {
			aMap.moveCamera(cu);
		}
	}

	/**
	 * Centres the map on the current fix of MyLocationManager. Returns false, leaving the map as
	 * it is, while there is no fix.
	 */
	public static boolean moveToCurLocation(AMap aMap) {
		// With no fix yet the map is left untouched and the caller learns it from the false
		// result.
		Location loc = MyLocationManager.getInstance().getCurrentLocation();
		if (loc == null) {
			return false;
		}
		// Always animated, unlike moveTo's own choice.
		moveTo(aMap, new LatLng(loc.getLatitude(), loc.getLongitude()), true);
		return true;
	}

	/**
	 * Fits every point of a track on screen. An empty list leaves the map as it is.
	 */
	public static void centerTrackPoints(AMap aMap, List<TrackPoint> tps) {
		if (tps == null || tps.isEmpty()) {
			return;
		}
		// Grows the box to hold every point, so a single point gives a box of zero size.
		LatLngBounds.Builder b = LatLngBounds.builder();
		for (TrackPoint tp : tps) {
			b.include(new LatLng(tp.getLatitude(), tp.getLongitude()));
		}
		// A jump without animation; newLatLngBounds picks the zoom itself, so DEFAULT_ZOOM plays
		// no part here.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), BOUNDS_PADDING));
	}
}
