/*
 * Registers the three DAO classes against one database and builds DaoSessions that share their
 * configs; createAllTables makes the matching tables. newSession() uses a session identity scope,
 * so within one session the same row loads as the same object.
 */
package com.obvifen.paoxiang.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Order is free here since none of the statements declare foreign keys.
        AccountDao.createTable(db, ifNotExists);
        TrackDao.createTable(db, ifNotExists);
        TrackPointDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountDao.class);
        registerDaoClass(TrackDao.class);
        registerDaoClass(TrackPointDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
