/*
 * Plain holder pairing a district id, default 0, with its name, default null.
 */
package com.obvifen.paoxiang.models.models;

public class CityModel {
	public long district_id=0;
	public String district_name=null;
}
