/*
 * Carries no data, so only its type tells receivers what happened.
 */
package com.obvifen.paoxiang.models.events;

public class EventTrackStopedAndDelete{

    public EventTrackStopedAndDelete() {
    }
}
