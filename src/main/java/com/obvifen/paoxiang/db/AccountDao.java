/*
 * Maps Account objects to rows of the ACCOUNT table for greenDAO. createTable defines the columns,
 * bindValues writes an entity into a prepared insert or update statement, and readKey and
 * readEntity rebuild keys and entities from a cursor starting at a given column offset. One column
 * order is shared by Properties ordinals, the CREATE TABLE text, the 1-based bind indexes and the
 * 0-based cursor offsets, so a new column has to be added in all four places together. Dates are
 * kept as milliseconds since the epoch.
 */
package com.obvifen.paoxiang.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ACCOUNT.
 */
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key, stored in the _id column as Android cursor adapters
         * expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, long.class, "user_id", false, "USER_ID");
        public final static Property User_name = new Property(2, String.class, "user_name", false, "USER_NAME");
        public final static Property Access_token = new Property(3, String.class, "access_token", false, "ACCESS_TOKEN");
        public final static Property Account_access_token_time = new Property(4, java.util.Date.class, "account_access_token_time", false, "ACCOUNT_ACCESS_TOKEN_TIME");
        public final static Property Account_access_token_expired_time = new Property(5, java.util.Date.class, "account_access_token_expired_time", false, "ACCOUNT_ACCESS_TOKEN_EXPIRED_TIME");
    };


    public AccountDao(DaoConfig config) {
        super(config);
    }

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone instead of the statement failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER NOT NULL ," + // 1: user_id
                "'USER_NAME' TEXT," + // 2: user_name
                "'ACCESS_TOKEN' TEXT," + // 3: access_token
                "'ACCOUNT_ACCESS_TOKEN_TIME' INTEGER," + // 4: account_access_token_time
                "'ACCOUNT_ACCESS_TOKEN_EXPIRED_TIME' INTEGER);"); // 5: account_access_token_expired_time
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // A null field is skipped below and its slot left unbound, which SQLite stores as NULL;
        // clearing first keeps an earlier binding on this statement from standing in for it.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so column 0 (id) goes to index 1.
            stmt.bindLong(1, id);
        }
        // Bound without a null check because user_id is primitive and its column is NOT NULL.
        stmt.bindLong(2, entity.getUser_id());

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(3, user_name);
        }

        String access_token = entity.getAccess_token();
        if (access_token != null) {
            stmt.bindString(4, access_token);
        }

        java.util.Date account_access_token_time = entity.getAccount_access_token_time();
        if (account_access_token_time != null) {
            // Stored as milliseconds, e.g. a Date 1000 ms after the epoch is written as 1000.
            stmt.bindLong(5, account_access_token_time.getTime());
        }

        java.util.Date account_access_token_expired_time = entity.getAccount_access_token_expired_time();
        if (account_access_token_expired_time != null) {
            stmt.bindLong(6, account_access_token_expired_time.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first, so a NULL date stays null instead of
        // becoming a Date of 0 ms.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // access_token
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // account_access_token_time
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // account_access_token_expired_time
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Refills an existing entity in place, column for column like the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.getLong(offset + 1));
        entity.setUser_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccess_token(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccount_access_token_time(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setAccount_access_token_expired_time(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // The row id SQLite chose is copied back, so the same object can later be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // A null entity gives a null key rather than an exception.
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
