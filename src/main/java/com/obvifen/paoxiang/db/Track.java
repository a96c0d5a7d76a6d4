/*
 * Holds one track record as a plain bean, which its constructors and setters fill and its getters
 * read back. Once a DaoSession is attached through __setDaoSession, the entity can delete, update
 * or refresh itself through its TrackDao. It can also lazily load its TrackPoint list through the
 * session's TrackPointDao. Session and DAO are transient, so a deserialized copy comes back
 * detached and those calls throw DaoException until it is attached again.
 */
package com.obvifen.paoxiang.db;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared and the annotation only silences that warning, so the serial
 * identity is computed from the class and changes to its fields can make stored copies unreadable.
 */
@SuppressWarnings("serial")
public class Track implements Serializable {

    /** 轨迹Id*/
    private Long id;
    /** 终端身份证号*/
    private String uniqueMack;
    /** 轨迹Id*/
    private Integer runningTrackId;
    /** 轨迹版本号*/
    private Integer version;
    /** 轨迹名称*/
    private String name;
    /** 轨迹描述*/
    private String description;
    /** 开始时间*/
    private long beginTime;
    /** 结束时间*/
    private Long endTime;
    /** 路点个数*/
    private Integer pointsNum;
    /** 第一个路点的记录时间*/
    private Long firstPointTime;
    /** 最后一个路点的记录时间*/
    private Long lastPointTime;
    /** 活动的运动时间*/
    private Long movingTime;
    /** 运动距离*/
    private Double movingDistance;
    /** 模拟时间*/
    private Long simulateTime;
    /** 景点个数*/
    private Integer sceneryNum;
    /** 状态*/
    private Integer recordStatus;
    /** 消耗热量*/
    private Integer trackCalorie;
    /** 配速*/
    private Float trackPace;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TrackDao myDao;

    /**
     * Cached result of getTrackToTrackPoints; null means not loaded yet or reset, and is the only
     * state that triggers a query.
     */
    private List<TrackPoint> trackToTrackPoints;

    /**
     * Leaves every reference field null and beginTime at 0.
     */
    public Track() {
    }

    /**
     * Sets only the key; the other fields stay at their defaults until set.
     */
    public Track(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field order; endTime and the other boxed fields may be null, while
     * beginTime is a primitive and cannot be.
     */
    public Track(Long id, String uniqueMack, Integer runningTrackId, Integer version, String name, String description, long beginTime, 
        Long endTime, Integer pointsNum, Long firstPointTime, Long lastPointTime, Long movingTime, Double movingDistance, Long simulateTime, 
        Integer sceneryNum, Integer recordStatus, Integer trackCalorie, Float trackPace) {
        this.id = id;
        this.uniqueMack = uniqueMack;
        this.runningTrackId = runningTrackId;
        this.version = version;
        this.name = name;
        this.description = description;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.pointsNum = pointsNum;
        this.firstPointTime = firstPointTime;
        this.lastPointTime = lastPointTime;
        this.movingTime = movingTime;
        this.movingDistance = movingDistance;
        this.simulateTime = simulateTime;
        this.sceneryNum = sceneryNum;
        this.recordStatus = recordStatus;
        this.trackCalorie = trackCalorie;
        this.trackPace = trackPace;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so delete, update and refresh
        // throw, and a null daoSession makes an unloaded point list throw too.
        myDao = daoSession != null ? daoSession.getTrackDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUniqueMack() {
        return uniqueMack;
    }

    public void setUniqueMack(String uniqueMack) {
        this.uniqueMack = uniqueMack;
    }

    public Integer getRunningTrackId() {
        return runningTrackId;
    }

    public void setRunningTrackId(Integer runningTrackId) {
        this.runningTrackId = runningTrackId;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * beginTime is a primitive long, so an unset value reads as 0 rather than null, unlike
     * endTime.
     */
    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getPointsNum() {
        return pointsNum;
    }

    public void setPointsNum(Integer pointsNum) {
        this.pointsNum = pointsNum;
    }

    public Long getFirstPointTime() {
        return firstPointTime;
    }

    public void setFirstPointTime(Long firstPointTime) {
        this.firstPointTime = firstPointTime;
    }

    public Long getLastPointTime() {
        return lastPointTime;
    }

    public void setLastPointTime(Long lastPointTime) {
        this.lastPointTime = lastPointTime;
    }

    public Long getMovingTime() {
        return movingTime;
    }

    public void setMovingTime(Long movingTime) {
        this.movingTime = movingTime;
    }

    public Double getMovingDistance() {
        return movingDistance;
    }

    public void setMovingDistance(Double movingDistance) {
        this.movingDistance = movingDistance;
    }

    public Long getSimulateTime() {
        return simulateTime;
    }

    public void setSimulateTime(Long simulateTime) {
        this.simulateTime = simulateTime;
    }

    public Integer getSceneryNum() {
        return sceneryNum;
    }

    public void setSceneryNum(Integer sceneryNum) {
        this.sceneryNum = sceneryNum;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public Integer getTrackCalorie() {
        return trackCalorie;
    }

    public void setTrackCalorie(Integer trackCalorie) {
        this.trackCalorie = trackCalorie;
    }

    public Float getTrackPace() {
        return trackPace;
    }

    public void setTrackPace(Float trackPace) {
        this.trackPace = trackPace;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TrackPoint> getTrackToTrackPoints() {
        // The cache is checked first, so an already loaded list is still returned after the
        // session has been detached.
        if (trackToTrackPoints == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TrackPointDao targetDao = daoSession.getTrackPointDao();
            // Loads the points linked by this track's id; the list is stored as returned, so later
            // database changes are not seen until resetTrackToTrackPoints is called.
            List<TrackPoint> trackToTrackPointsNew = targetDao._queryTrack_TrackToTrackPoints(id);
            // The query runs outside the lock, so two threads can both query; this second check
            // keeps only the first result, and both callers return that same list.
            synchronized (this) {
                if(trackToTrackPoints == null) {
                    trackToTrackPoints = trackToTrackPointsNew;
                }
            }
        }
        return trackToTrackPoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTrackToTrackPoints() {
        // Synchronized like the getter's assignment block, so a reset cannot land between that
        // block's null check and its store.
        trackToTrackPoints = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so a Track built with a constructor and never
        // attached fails here instead of hitting a null reference.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        // Reloads field values through the DAO but leaves trackToTrackPoints untouched; call
        // resetTrackToTrackPoints to reload the points as well.
        myDao.refresh(this);
    }

}
