/*
 * Maps TrackPoint objects to TRACK_POINT rows. Apart from _id and POINT_TYPE every column is NOT
 * NULL and primitive, so those fields are bound and read without null checks. It also serves the
 * Track-to-points relation through one query that is built lazily, cached on the DAO and run per
 * call with the wanted trackId.
 */
package com.obvifen.paoxiang.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table TRACK_POINT.
 */
public class TrackPointDao extends AbstractDao<TrackPoint, Long> {

    public static final String TABLENAME = "TRACK_POINT";

    /**
     * Properties of entity TrackPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are cursor offsets and one less than the bind indexes in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TrackId = new Property(1, long.class, "trackId", false, "TRACK_ID");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
        /**
         * The only nullable data column; see TrackPoint for its values.
         */
        public final static Property PointType = new Property(5, String.class, "pointType", false, "POINT_TYPE");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
    };

    /**
     * Built on first use and then reused; each thread works on its own copy via forCurrentThread.
     */
    private Query<TrackPoint> track_TrackToTrackPointsQuery;

    public TrackPointDao(DaoConfig config) {
        super(config);
    }

    public TrackPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Coordinates are REAL NOT NULL, so a stored point always has both, 0.0 if never set.
        db.execSQL("CREATE TABLE " + constraint + "'TRACK_POINT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TRACK_ID' INTEGER NOT NULL ," + // 1: trackId
                "'TIME' INTEGER NOT NULL ," + // 2: time
                "'LATITUDE' REAL NOT NULL ," + // 3: latitude
                "'LONGITUDE' REAL NOT NULL ," + // 4: longitude
                "'POINT_TYPE' TEXT," + // 5: pointType
                "'STATUS' INTEGER NOT NULL );"); // 6: status
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TrackPoint entity) {
        // Cleared so a null id or pointType leaves its slot NULL instead of a value bound earlier
        // on this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTrackId());
        stmt.bindLong(3, entity.getTime());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());

        String pointType = entity.getPointType();
        if (pointType != null) {
            stmt.bindString(6, pointType);
        }
        // status is an int bound as a long; it is always present because its column is NOT NULL.
        stmt.bindLong(7, entity.getStatus());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TrackPoint readEntity(Cursor cursor, int offset) {
        // Only id and pointType go through isNull; the other columns are NOT NULL and read
        // directly.
        TrackPoint entity = new TrackPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // trackId
            cursor.getLong(offset + 2), // time
            cursor.getDouble(offset + 3), // latitude
            cursor.getDouble(offset + 4), // longitude
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pointType
            cursor.getInt(offset + 6) // status
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrackPoint entity, int offset) {
        // Refills an existing point in place with the same mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrackId(cursor.getLong(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
        entity.setPointType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TrackPoint entity, long rowId) {
        // Copies the row id SQLite assigned back onto the point.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TrackPoint entity) {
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

    /** Internal query to resolve the "trackToTrackPoints" to-many relationship of Track. Points come in the order they were recorded. */
    public List<TrackPoint> _queryTrack_TrackToTrackPoints(Long trackId) {
        // Locks on the DAO so two threads can't both build the cached query at once.
        synchronized (this) {
            if (track_TrackToTrackPointsQuery == null) {
                QueryBuilder<TrackPoint> queryBuilder = queryBuilder();
                // eq(null) only leaves a placeholder; the real trackId is set on each call through
                // setParameter(0, ...).
                queryBuilder.where(Properties.TrackId.eq(null));
                // Sorted by _id, not TIME, so points stored as ids 7, 8, 9 come back 7, 8, 9
                // whatever their time values.
                queryBuilder.orderRaw("_id ASC");
                track_TrackToTrackPointsQuery = queryBuilder.build();
            }
        }
        // The per-thread copy lets this call set its parameter without disturbing other threads
        // using the shared query.
        Query<TrackPoint> query = track_TrackToTrackPointsQuery.forCurrentThread();
        query.setParameter(0, trackId);
        // A trackId with no points gives an empty list.
        return query.list();
    }

}
