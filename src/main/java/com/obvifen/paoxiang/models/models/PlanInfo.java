/*
 * Plain holder for a plan's id, name, participant count and area.
 */
package com.obvifen.paoxiang.models.models;

public class PlanInfo {
	public int id = 0;
	public String plan_name=null;
	public int participants = 0;
	public String area = null;
}
