/*
 * Holds one page of ranking entries plus a separate entry in myTopinfo; the counts default to -1.
 */
package com.obvifen.paoxiang.models.models;

import java.util.List;

public class RunningTopinfoListModel {
	public RunningToplistInfo myTopinfo= null;
	public List<RunningToplistInfo> lstRunningTopinfo = null;
	public int page=-1;
	public int page_per_count=-1;
	public int total_count=-1;
}
