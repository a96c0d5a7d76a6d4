/*
 * Event carrying the Track whose current status changed, held in a final field.
 */
package com.obvifen.paoxiang.models.events;

import com.obvifen.paoxiang.db.Track;

public class EventCurTrackStatusChanged {

    public final Track track;

    public EventCurTrackStatusChanged(Track track) {
        this.track = track;
    }
}
