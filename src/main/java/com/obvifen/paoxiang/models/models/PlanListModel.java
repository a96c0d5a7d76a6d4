/*
 * Holds one page of PlanInfo entries; the -1 paging defaults differ from any real count.
 */
package com.obvifen.paoxiang.models.models;

import java.util.List;

public class PlanListModel {
	public List<PlanInfo> lstPlan=null;
	public int page=-1;
	public int page_count=-1;
	public int total_count=-1;
}
