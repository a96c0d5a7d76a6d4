/*
 * Lazily created singleton that wraps the greenDAO Account DAO taken from DbManager. It offers
 * insert, delete by key, update and a lookup by user id.
 */
package com.obvifen.paoxiang.io.db;

import com.obvifen.paoxiang.db.Account;
import com.obvifen.paoxiang.db.AccountDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class AccountDb {
    private AccountDao dao;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AccountDb instance;

    public static AccountDb getInstance() {
        if (instance == null) {
            synchronized (AccountDb.class) {
                if (instance == null) {
                    instance = new AccountDb();
                }
            }

        }

        return instance;
    }

    private AccountDb() {
        dao = DbManager.getInstance().getAccountDao();
    }

    /**
     * The id that insert returns is written back onto the object, so the same instance can be
     * passed to update afterwards.
     */
    public long add(Account account) {
        long id = dao.insert(account);
        account.setId(id);
        return id;
    }

    public void delete(long id) {
        dao.deleteByKey(id);
    }

    public void update(Account account) {
        dao.update(account);
    }

    /**
     * If several accounts share the user id, the first listed is returned. Returns null when
     * nothing matches or the query throws.
     */
    public Account queryByUserId(long userId) {
        try {
            QueryBuilder<Account> query = dao.queryBuilder();
            List<Account> lstAccount = query.where(AccountDao.Properties.User_id.eq(userId)).list();

            if (lstAccount != null && !lstAccount.isEmpty()) {
                return lstAccount.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
