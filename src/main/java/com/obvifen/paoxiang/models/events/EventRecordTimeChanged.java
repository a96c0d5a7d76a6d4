/*
 * Event carrying the updated recording time as a single long value.
 */
package com.obvifen.paoxiang.models.events;

/**
 * 时间有更新后，发出的事件
 */

public class EventRecordTimeChanged {
    public long time=0;

    public EventRecordTimeChanged(long time) {
        this.time = time;
    }
}
