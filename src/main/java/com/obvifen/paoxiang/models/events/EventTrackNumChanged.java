/*
 * Carries no data, so receivers can tell it apart only by its type.
 */
package com.obvifen.paoxiang.models.events;

public class EventTrackNumChanged {

    public EventTrackNumChanged() {
    }
}
