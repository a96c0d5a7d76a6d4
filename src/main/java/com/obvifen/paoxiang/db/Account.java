/*
 * Plain data holder for one ACCOUNT row, written and read by AccountDao. The fields follow the
 * table's column order, and the two Date fields are stored as millisecond longs.
 */
package com.obvifen.paoxiang.db;

/**
 * Entity for one logged-in account: the user and the access token the server gave it.
 */
public class Account {

    /**
     * Boxed so that null means not yet inserted; AccountDao then leaves the key unbound and copies
     * back the row id SQLite assigns.
     */
    private Long id;
    /** 用户Id*/
    private long user_id;
    /** 用户名*/
    private String user_name;
    /** 访问令牌*/
    private String access_token;
    /** 令牌获取时间*/
    private java.util.Date account_access_token_time;
    /** 令牌过期时间*/
    private java.util.Date account_access_token_expired_time;

    /**
     * An empty entity can be filled later through the setters, as AccountDao's second readEntity
     * does.
     */
    public Account() {
    }

    public Account(Long id) {
        this.id = id;
    }

    /**
     * AccountDao.readEntity passes columns 0 to 5 in exactly this argument order, so the order
     * must stay in step with the table.
     */
    public Account(Long id, long user_id, String user_name, String access_token, java.util.Date account_access_token_time,
        java.util.Date account_access_token_expired_time) {
        this.id = id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.access_token = access_token;
        this.account_access_token_time = account_access_token_time;
        this.account_access_token_expired_time = account_access_token_expired_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Primitive, so an unset user id reads as 0; the matching column is NOT NULL.
     */
    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public java.util.Date getAccount_access_token_time() {
        return account_access_token_time;
    }

    public void setAccount_access_token_time(java.util.Date account_access_token_time) {
        this.account_access_token_time = account_access_token_time;
    }

    public java.util.Date getAccount_access_token_expired_time() {
        return account_access_token_expired_time;
    }

    public void setAccount_access_token_expired_time(java.util.Date account_access_token_expired_time) {
        this.account_access_token_expired_time = account_access_token_expired_time;
    }

}
