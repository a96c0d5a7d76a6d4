/*
 * Plain holder pairing a school id with its name.
 */
package com.obvifen.paoxiang.models.models;

public class SchoolInfo {
	public int id = 0;
	public String school_name=null;	
}
