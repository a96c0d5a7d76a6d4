/*
 * Event carrying one newly recorded TrackPoint in a public, non-final field.
 */
package com.obvifen.paoxiang.models.events;

import com.obvifen.paoxiang.db.TrackPoint;

public class EventNewTrackPoint {
    public TrackPoint newPoint;

    public EventNewTrackPoint(TrackPoint newPoint) {
        this.newPoint = newPoint;
    }
}
