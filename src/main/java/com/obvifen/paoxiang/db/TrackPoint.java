/*
 * Plain serializable data holder for one TRACK_POINT row, written and read by TrackPointDao.
 * trackId ties the point to a Track's id, and id is the nullable key filled in after insert.
 */
package com.obvifen.paoxiang.db;

import java.io.Serializable;

/**
 * Entity for one recorded point of a track. pointType is "S" (start), "E" (end), "CK" plus a
 * three-digit checkpoint number (e.g. "CK001"), or "" for an ordinary route point; status is a
 * TrackPointStatus value.
 */
@SuppressWarnings("serial")
public class TrackPoint implements Serializable {

    /**
     * Boxed so null means not yet stored; TrackPointDao then leaves the key unbound and keeps the
     * row id SQLite assigns.
     */
    private Long id;
    /** 所属轨迹Id*/
    private long trackId;
    /** 记录时间*/
    private long time;
    /** 纬度*/
    private double latitude;
    /** 经度*/
    private double longitude;
    /** 路点类型*/
    private String pointType;
    /** 路点状态*/
    private int status;

    public TrackPoint() {
    }

    public TrackPoint(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the table's columns 0 to 6, which TrackPointDao.readEntity relies on.
     */
    public TrackPoint(Long id, long trackId, long time, double latitude, double longitude, String pointType, int status) {
        this.id = id;
        this.trackId = trackId;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pointType = pointType;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTrackId() {
        return trackId;
    }

    /**
     * A plain long: the column is NOT NULL, so every stored point carries some track id, 0 if it
     * was never set.
     */
    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
