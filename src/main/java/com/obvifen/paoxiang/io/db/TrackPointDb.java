/*
 * Records GPS points on the track that TrackManager reports as current, and folds each point into
 * that track's running totals. The status overload builds a point from MyLocationManager's latest
 * fix and passes it to the point overload. The point overload inserts it, updates the count,
 * times, distance and moving time, saves the track through TrackDb with notification, and posts
 * EventNewTrackPoint. The cached lastPoint serves as the previous point for distance:
 * trackRecordStartOrResume reloads it from the database and trackStoped clears it. Every public
 * method is synchronized on the instance, so points are added one at a time.
 */
package com.obvifen.paoxiang.io.db;

import android.location.Location;

import com.obvifen.paoxiang.db.Track;
import com.obvifen.paoxiang.db.TrackPoint;
import com.obvifen.paoxiang.db.TrackPointDao;
import com.obvifen.paoxiang.logic.manager.MyLocationManager;
import com.obvifen.paoxiang.logic.manager.TrackManager;
import com.obvifen.paoxiang.models.events.EventNewTrackPoint;
import com.obvifen.paoxiang.models.models.RecordStatus;
import com.obvifen.paoxiang.models.models.TrackPointStatus;
import com.obvifen.paoxiang.utils.dbmodel.TrackPointUtil;
import com.obvifen.paoxiang.utils.location.LocationUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Writes the points of TrackManager's current track and keeps the track's totals (points count,
 * first/last point time, moving distance and time) up to date.
 */
public class TrackPointDb {
    private TrackPointDao dao;

    /** Last point written to the current track, so each new point need not query it. */
    private TrackPoint lastPoint;

    private static volatile TrackPointDb instance;

    public static TrackPointDb getInstance() {
        if (instance == null) {
            synchronized (TrackPointDb.class) {
                if (instance == null) {
                    instance = new TrackPointDb();
                }
            }
        }

        return instance;
    }

    private TrackPointDb() {
        dao = DbManager.getInstance().getTrackPointDao();
    }

    /**
     * Adds a point at MyLocationManager's current location. Normal points take the fix time;
     * paused and resumed points are stamped now. Nothing is added without a current track or
     * location.
     */
    public synchronized void addTrackPointToCurTrack(TrackPointStatus status) {
        Track track = TrackManager.getInstance().getCurTrack();
        Location loc = MyLocationManager.getInstance().getCurrentLocation();
        if (track == null || loc == null) {
            return;
        }

        // A paused point and a resumed point are both stamped with the current clock. Any other
        // status keeps the time of the fix. A resumed point is built as a normal point and then
        // given the resumed status.
        TrackPoint tp;
        if (status == TrackPointStatus.paused) {
            tp = TrackPointUtil.newPausedPoint(track.getId(), "", loc);
            tp.setTime(System.currentTimeMillis());
        } else {
            tp = TrackPointUtil.newNormalPoint(loc, track.getId(), "");
            if (status == TrackPointStatus.resumed) {
                tp.setStatus(TrackPointStatus.resumed.getValue());
                tp.setTime(System.currentTimeMillis());
            }
        }
        addTrackPointToCurTrack(tp);
    }

    /**
     * Stores the point on the current track. The way from the previous point counts as moving
     * unless the new point is a resumed one, which opens a new running segment.
     */
    public synchronized void addTrackPointToCurTrack(TrackPoint tp) {
        Track track = TrackManager.getInstance().getCurTrack();
        if (track == null) {
            return;
        }

        // Read before the insert. Otherwise a cache miss would query by highest _id and return the
        // new point as its own predecessor.
        TrackPoint prev = getLastRecordedPoint();
        // The track id is set here as well, so a point built with any other id is still stored on
        // the current track.
        tp.setTrackId(track.getId());
        dao.insert(tp);

        // A null count is treated as zero, so the first point stored also sets firstPointTime.
        int num = track.getPointsNum() != null ? track.getPointsNum() : 0;
        if (num == 0) {
            track.setFirstPointTime(tp.getTime());
        }
        track.setPointsNum(num + 1);
        track.setLastPointTime(tp.getTime());

        // Example: prev stamped 10000 and tp stamped 13000 add their distance and 3000 ms of
        // moving time. A resumed point adds neither, so the gap while paused is not counted. Equal
        // or earlier times add distance but no time.
        if (prev != null && tp.getStatus() != TrackPointStatus.resumed.getValue()) {
            double distance = LocationUtil.getDistance(prev.getLatitude(), prev.getLongitude(),
                    tp.getLatitude(), tp.getLongitude());
            track.setMovingDistance(track.getMovingDistance() + distance);
            long time = tp.getTime() - prev.getTime();
            if (time > 0) {
                track.setMovingTime(track.getMovingTime() + time);
            }
        }
        // Caching tp means the next call finds its predecessor without a query.
        lastPoint = tp;
        // the loaded point list of the track is stale now
        track.resetTrackToTrackPoints();

        // The track is saved and EventTrackUpdated posted before EventNewTrackPoint, so listeners
        // to the new point see the updated totals.
        TrackDb.getInstance().update(track, true);
        EventBus.getDefault().post(new EventNewTrackPoint(tp));
    }

    /**
     * The last point stored on the current track, or null when there is none.
     */
    public synchronized TrackPoint getLastRecordedPoint() {
        Track track = TrackManager.getInstance().getCurTrack();
        if (track == null) {
            return null;
        }
        // The cache is reused only while it belongs to the current track. After the current track
        // changes, the last point is queried again.
        if (lastPoint == null || lastPoint.getTrackId() != track.getId()) {
            lastPoint = queryLastPoint(track.getId());
        }
        return lastPoint;
    }

    /**
     * Recording of the track starts (or goes on): later points continue from its last stored one.
     */
    public synchronized void trackRecordStartOrResume(Track track) {
        // Reloaded from the database so the first new point measures from this track's last stored
        // point, not from a point of another track.
        lastPoint = queryLastPoint(track.getId());
    }

    /**
     * Closes the current track: end time now, status finished.
     */
    public synchronized void trackStoped() {
        Track track = TrackManager.getInstance().getCurTrack();
        if (track != null) {
            track.setEndTime(System.currentTimeMillis());
            track.setRecordStatus(RecordStatus.finished.getValue());
            TrackDb.getInstance().update(track, true);
        }
        // Cleared even without a current track, so the next recording starts from a query.
        lastPoint = null;
    }

    private TrackPoint queryLastPoint(long trackId) {
        // Highest _id means last inserted, not latest point time. limit(1) fetches a single row,
        // and an empty result gives null.
        List<TrackPoint> points = dao.queryBuilder()
                .where(TrackPointDao.Properties.TrackId.eq(trackId))
                .orderRaw("_id DESC").limit(1).list();
        return points.isEmpty() ? null : points.get(0);
    }
}
