/*
 * Maps Track entities to the 18-column TRACK table, using the same scheme as the other DAOs:
 * Properties ordinals, the CREATE TABLE text, 1-based bind indexes and 0-based cursor offsets all
 * share one column order. Only the key and BEGIN_TIME are special: the key may be null before
 * insert, and BEGIN_TIME is the one NOT NULL data column, while every other field is boxed and
 * nullable. Unlike AccountDao, this DAO keeps its DaoSession and hands it to every Track the base
 * class attaches, which gives the Track access to the session's DAOs.
 */
package com.obvifen.paoxiang.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TRACK.
 */
public class TrackDao extends AbstractDao<Track, Long> {

    public static final String TABLENAME = "TRACK";

    /**
     * Properties of entity Track.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position: the cursor offset from the start, and one less
         * than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UniqueMack = new Property(1, String.class, "uniqueMack", false, "UNIQUE_MACK");
        public final static Property RunningTrackId = new Property(2, Integer.class, "runningTrackId", false, "RUNNING_TRACK_ID");
        public final static Property Version = new Property(3, Integer.class, "version", false, "VERSION");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        /**
         * The only primitive data field, matching the one NOT NULL data column, so it is always
         * bound.
         */
        public final static Property BeginTime = new Property(6, long.class, "beginTime", false, "BEGIN_TIME");
        public final static Property EndTime = new Property(7, Long.class, "endTime", false, "END_TIME");
        public final static Property PointsNum = new Property(8, Integer.class, "pointsNum", false, "POINTS_NUM");
        public final static Property FirstPointTime = new Property(9, Long.class, "firstPointTime", false, "FIRST_POINT_TIME");
        public final static Property LastPointTime = new Property(10, Long.class, "lastPointTime", false, "LAST_POINT_TIME");
        public final static Property MovingTime = new Property(11, Long.class, "movingTime", false, "MOVING_TIME");
        public final static Property MovingDistance = new Property(12, Double.class, "movingDistance", false, "MOVING_DISTANCE");
        public final static Property SimulateTime = new Property(13, Long.class, "simulateTime", false, "SIMULATE_TIME");
        public final static Property SceneryNum = new Property(14, Integer.class, "sceneryNum", false, "SCENERY_NUM");
        public final static Property RecordStatus = new Property(15, Integer.class, "recordStatus", false, "RECORD_STATUS");
        public final static Property TrackCalorie = new Property(16, Integer.class, "trackCalorie", false, "TRACK_CALORIE");
        /**
         * Float in Java but REAL in the table, like MovingDistance's Double.
         */
        public final static Property TrackPace = new Property(17, Float.class, "trackPace", false, "TRACK_PACE");
    };

    /**
     * Null when built with the one-argument constructor, and attachEntity then hands each Track a
     * null session.
     */
    private DaoSession daoSession;


    public TrackDao(DaoConfig config) {
        super(config);
    }

    public TrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call a no-op when TRACK already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match Properties and the indexes below, e.g. RECORD_STATUS is
        // ordinal 15, bind index 16 and cursor offset+15.
        db.execSQL("CREATE TABLE " + constraint + "'TRACK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UNIQUE_MACK' TEXT," + // 1: uniqueMack
                "'RUNNING_TRACK_ID' INTEGER," + // 2: runningTrackId
                "'VERSION' INTEGER," + // 3: version
                "'NAME' TEXT," + // 4: name
                "'DESCRIPTION' TEXT," + // 5: description
                "'BEGIN_TIME' INTEGER NOT NULL ," + // 6: beginTime
                "'END_TIME' INTEGER," + // 7: endTime
                "'POINTS_NUM' INTEGER," + // 8: pointsNum
                "'FIRST_POINT_TIME' INTEGER," + // 9: firstPointTime
                "'LAST_POINT_TIME' INTEGER," + // 10: lastPointTime
                "'MOVING_TIME' INTEGER," + // 11: movingTime
                "'MOVING_DISTANCE' REAL," + // 12: movingDistance
                "'SIMULATE_TIME' INTEGER," + // 13: simulateTime
                "'SCENERY_NUM' INTEGER," + // 14: sceneryNum
                "'RECORD_STATUS' INTEGER," + // 15: recordStatus
                "'TRACK_CALORIE' INTEGER," + // 16: trackCalorie
                "'TRACK_PACE' REAL);"); // 17: trackPace
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Track entity) {
        // Cleared so skipped null fields end up NULL rather than keeping a value bound earlier on
        // this statement.
        stmt.clearBindings();

        // A null id leaves index 1 unbound, so the INTEGER PRIMARY KEY column gets a fresh row id
        // from SQLite on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uniqueMack = entity.getUniqueMack();
        if (uniqueMack != null) {
            stmt.bindString(2, uniqueMack);
        }

        Integer runningTrackId = entity.getRunningTrackId();
        if (runningTrackId != null) {
            // Integer values widen to long for bindLong; SQLite keeps them all as INTEGER.
            stmt.bindLong(3, runningTrackId);
        }

        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(4, version);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
        // Bound without a null check, matching the NOT NULL BEGIN_TIME column.
        stmt.bindLong(7, entity.getBeginTime());

        // A null endTime leaves index 8 unbound, which is stored as NULL.
        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(8, endTime);
        }

        Integer pointsNum = entity.getPointsNum();
        if (pointsNum != null) {
            stmt.bindLong(9, pointsNum);
        }

        Long firstPointTime = entity.getFirstPointTime();
        if (firstPointTime != null) {
            stmt.bindLong(10, firstPointTime);
        }

        Long lastPointTime = entity.getLastPointTime();
        if (lastPointTime != null) {
            stmt.bindLong(11, lastPointTime);
        }

        Long movingTime = entity.getMovingTime();
        if (movingTime != null) {
            stmt.bindLong(12, movingTime);
        }

        Double movingDistance = entity.getMovingDistance();
        if (movingDistance != null) {
            // bindDouble keeps the full double value in the REAL column.
            stmt.bindDouble(13, movingDistance);
        }

        Long simulateTime = entity.getSimulateTime();
        if (simulateTime != null) {
            stmt.bindLong(14, simulateTime);
        }

        Integer sceneryNum = entity.getSceneryNum();
        if (sceneryNum != null) {
            stmt.bindLong(15, sceneryNum);
        }

        Integer recordStatus = entity.getRecordStatus();
        if (recordStatus != null) {
            stmt.bindLong(16, recordStatus);
        }

        Integer trackCalorie = entity.getTrackCalorie();
        if (trackCalorie != null) {
            stmt.bindLong(17, trackCalorie);
        }

        Float trackPace = entity.getTrackPace();
        if (trackPace != null) {
            // The Float widens to double for binding, and reading it back with getFloat gives the
            // same float.
            stmt.bindDouble(18, trackPace);
        }
    }

    @Override
    protected void attachEntity(Track entity) {
        // Runs whenever the base DAO attaches a Track; after the base hook the Track receives this
        // DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key; offset is where this entity's columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Track readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, because reading NULL with getLong or
        // getInt yields 0, which would turn an unset endTime into 0 instead of null.
        Track entity = new Track( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uniqueMack
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // runningTrackId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // version
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.getLong(offset + 6), // beginTime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // endTime
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // pointsNum
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // firstPointTime
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // lastPointTime
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // movingTime
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // movingDistance
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // simulateTime
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // sceneryNum
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // recordStatus
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // trackCalorie
            cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17) // trackPace
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Track entity, int offset) {
        // Refills an existing Track in place with the same mapping, so an object already held can
        // be brought back in line with its row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUniqueMack(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRunningTrackId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No isNull check because BEGIN_TIME is NOT NULL.
        entity.setBeginTime(cursor.getLong(offset + 6));
        entity.setEndTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPointsNum(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setFirstPointTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setLastPointTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setMovingTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setMovingDistance(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setSimulateTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setSceneryNum(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setRecordStatus(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setTrackCalorie(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        // getFloat narrows the stored REAL value to float.
        entity.setTrackPace(cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Track entity, long rowId) {
        // The SQLite row id becomes the entity's id, so later updates or deletes by key find this
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Track entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
