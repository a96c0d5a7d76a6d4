/*
 * Plain user profile with a token string; gender, age, school_id, height and weight default to -1,
 * while id defaults to 0.
 */
package com.obvifen.paoxiang.models.models;

public class UserInfo {
	public long id = 0;
	public String username=null;
	public String telephone = null;
	public String truename = null;
	public int gender = -1;
	public int age = -1;

    public int school_id=-1;
    public int height=-1;
    public int weight=-1;

	public String schoolname=null;

	public String token=null;
}
