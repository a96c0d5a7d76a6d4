/*
 * Builds the data access objects for accounts, tracks and track points from a shared config map,
 * and registers each one in the session under its entity class. Each DAO gets its own cloned
 * config with an identity scope of the given type, and clear empties those three scopes.
 */
package com.obvifen.paoxiang.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig accountDaoConfig;
    private final DaoConfig trackDaoConfig;
    private final DaoConfig trackPointDaoConfig;

    private final AccountDao accountDao;
    private final TrackDao trackDao;
    private final TrackPointDao trackPointDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up here private to this session, so it is not
        // attached to the map's shared config; a missing map entry throws NullPointerException.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        trackDaoConfig = daoConfigMap.get(TrackDao.class).clone();
        trackDaoConfig.initIdentityScope(type);

        trackPointDaoConfig = daoConfigMap.get(TrackPointDao.class).clone();
        trackPointDaoConfig.initIdentityScope(type);

        accountDao = new AccountDao(accountDaoConfig, this);
        trackDao = new TrackDao(trackDaoConfig, this);
        trackPointDao = new TrackPointDao(trackPointDaoConfig, this);

        registerDao(Account.class, accountDao);
        registerDao(Track.class, trackDao);
        registerDao(TrackPoint.class, trackPointDao);
    }
    
    /**
     * Empties only the per-entity caches; rows in the database are untouched and entities already
     * loaded stay as they are.
     */
    public void clear() {
        accountDaoConfig.getIdentityScope().clear();
        trackDaoConfig.getIdentityScope().clear();
        trackPointDaoConfig.getIdentityScope().clear();
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public TrackDao getTrackDao() {
        return trackDao;
    }

    public TrackPointDao getTrackPointDao() {
        return trackPointDao;
    }

}
