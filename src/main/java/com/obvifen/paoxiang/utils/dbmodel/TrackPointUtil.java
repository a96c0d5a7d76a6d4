/*
 * Builds TrackPoint rows from Android locations and turns a stored list of them into map lines.
 * New points carry a null id, the track id, the fix time and coordinates; only their status
 * differs, normal or paused. getTrackPointsLatLng cuts the list at each resumed point and gives
 * every piece the same colour and width.
 */
package com.obvifen.paoxiang.utils.dbmodel;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.obvifen.paoxiang.db.TrackPoint;
import com.obvifen.paoxiang.models.models.PathConfig;
import com.obvifen.paoxiang.models.models.TrackPointStatus;

import java.util.ArrayList;
import java.util.List;

public class TrackPointUtil {

    /**
     * A normal point at the location and its fix time.
     */
    public static TrackPoint newNormalPoint(Location loc, long trackId, String pointType) {
        return new TrackPoint(null, trackId, loc.getTime(), loc.getLatitude(), loc.getLongitude(),
                pointType, TrackPointStatus.normal.getValue());
    }

    /**
     * A paused point (it ends a running segment) at the location and its fix time.
     */
    public static TrackPoint newPausedPoint(long trackId, String pointType, Location loc) {
        return new TrackPoint(null, trackId, loc.getTime(), loc.getLatitude(), loc.getLongitude(),
                pointType, TrackPointStatus.paused.getValue());
    }

    /**
     * One line per running segment: a resumed point starts a new line, so the way walked while
     * paused is not drawn.
     */
    public static List<PathConfig> getTrackPointsLatLng(List<TrackPoint> points, int lineColor, int lineWidth) {
        // points must not be null; an empty list gives an empty result.
        List<PathConfig> paths = new ArrayList<PathConfig>();
        PathConfig path = null;
        for (TrackPoint tp : points) {
            // A new line starts at the first point and at every resumed point, which opens it.
            // Example: normal, normal, paused, resumed, normal gives two lines, of three points
            // and then two.
            if (path == null || tp.getStatus() == TrackPointStatus.resumed.getValue()) {
                path = new PathConfig();
                path.points = new ArrayList<LatLng>();
                path.lineColor = lineColor;
                path.lineWidth = lineWidth;
                paths.add(path);
            }
            // Every point lands in exactly one line, in list order.
            path.points.add(new LatLng(tp.getLatitude(), tp.getLongitude()));
        }
        return paths;
    }
}
