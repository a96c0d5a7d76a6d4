/*
 * Lazily creates one DbManager whose constructor opens the database through MyOpenHelper, builds a
 * DaoMaster and a single session. The DAO getters then hand out that session's DAOs. If opening
 * throws, the exception is logged, dbInited stays false and every getter returns null, so callers
 * have to check dbInited or the returned DAO.
 */
package com.obvifen.paoxiang.io.db;

import com.obvifen.paoxiang.db.AccountDao;
import com.obvifen.paoxiang.db.DaoMaster;
import com.obvifen.paoxiang.db.DaoSession;
import com.obvifen.paoxiang.db.TrackDao;
import com.obvifen.paoxiang.db.TrackPointDao;
import com.obvifen.paoxiang.tools.L;

/**
 * Opens the local database once and hands out the DAOs of its single session.
 */
public class DbManager {
    private static final String TAG = "DbManager";

    private static volatile DbManager instance;

    /** True once the database is open and the session is made. */
    public volatile boolean dbInited = false;

    private DaoSession daoSession;

    public static DbManager getInstance() {
        // Double-checked locking; the volatile field makes the finished instance visible to other
        // threads.
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }

        return instance;
    }

    private DbManager() {
        try {
            DaoMaster daoMaster = new DaoMaster(new MyOpenHelper().getWritableDatabase());
            daoSession = daoMaster.newSession();
            dbInited = true;
        } catch (Exception e) {
            // dbInited stays false; the welcome screen reports it.
            L.e(TAG, e);
        }
    }

    public AccountDao getAccountDao() {
        return daoSession != null ? daoSession.getAccountDao() : null;
    }

    public TrackDao getTrackDao() {
        return daoSession != null ? daoSession.getTrackDao() : null;
    }

    public TrackPointDao getTrackPointDao() {
        return daoSession != null ? daoSession.getTrackPointDao() : null;
    }
}
