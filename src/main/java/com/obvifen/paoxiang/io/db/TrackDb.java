/*
 * Wraps the track and track-point DAOs from DbManager behind one lazily created singleton, so
 * callers can add, load, update and delete tracks without handling the session. Any change to how
 * many tracks exist posts EventTrackNumChanged on the default EventBus, and update can post
 * EventTrackUpdated. Both events are posted after the write returns. Deleting a track removes its
 * points before the track row.
 */
package com.obvifen.paoxiang.io.db;

import com.obvifen.paoxiang.db.Track;
import com.obvifen.paoxiang.db.TrackDao;
import com.obvifen.paoxiang.db.TrackPoint;
import com.obvifen.paoxiang.db.TrackPointDao;
import com.obvifen.paoxiang.models.events.EventTrackNumChanged;
import com.obvifen.paoxiang.models.events.EventTrackUpdated;
import com.obvifen.paoxiang.models.models.RecordStatus;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TrackDb {
    private TrackDao dao;
    private TrackPointDao pointDao;

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile TrackDb instance;

    public static TrackDb getInstance() {
        if (instance == null) {
            synchronized (TrackDb.class) {
                if (instance == null) {
                    instance = new TrackDb();
                }
            }
        }

        return instance;
    }

    private TrackDb() {
        dao = DbManager.getInstance().getTrackDao();
        pointDao = DbManager.getInstance().getTrackPointDao();
    }

    /**
     * Inserts the track and returns its new row id, which is also written back into the track.
     */
    public long add(Track track) {
        long id = dao.insert(track);
        // Posted only after the insert returns, so a listener that counts tracks again already
        // sees the new row.
        EventBus.getDefault().post(new EventTrackNumChanged());
        return id;
    }

    /**
     * The session's identity scope returns the same instance for the same id while it is held,
     * e.g. TrackManager's current track.
     */
    public Track queryById(long id) {
        return dao.load(id);
    }

    /**
     * @param notify also post EventTrackUpdated with the track
     */
    public void update(Track track, boolean notify) {
        dao.update(track);
        if (notify) {
            EventBus.getDefault().post(new EventTrackUpdated(track));
        }
    }

    /**
     * Deletes the track and all of its points.
     */
    public void delete(long id) {
        // The points are removed first, in one transaction, so no stored point is left with the id
        // of a deleted track.
        List<TrackPoint> points = pointDao.queryBuilder()
                .where(TrackPointDao.Properties.TrackId.eq(id)).list();
        pointDao.deleteInTx(points);
        dao.deleteByKey(id);
        EventBus.getDefault().post(new EventTrackNumChanged());
    }

    /**
     * Marks every recording or paused track finished. Loaded through the DAO, so a track already
     * held in memory (the current one) gets the new status too.
     */
    public void stopAllTracks() {
        List<Track> tracks = dao.queryBuilder().where(TrackDao.Properties.RecordStatus.in(
                RecordStatus.recording.getValue(), RecordStatus.paused.getValue())).list();
        for (Track track : tracks) {
            track.setRecordStatus(RecordStatus.finished.getValue());
        }
        // All changed rows are written in one transaction. With no recording or paused track, the
        // list is empty.
        dao.updateInTx(tracks);
    }
}
