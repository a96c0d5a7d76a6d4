/*
 * Event carrying an updated Track in a final field set once by the constructor.
 */
package com.obvifen.paoxiang.models.events;

import com.obvifen.paoxiang.db.Track;

public class EventTrackUpdated {

    public final Track track;

    public EventTrackUpdated(Track track) {
        this.track = track;
    }
}
