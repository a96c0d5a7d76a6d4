/*
 * Holds a list of checkpoint entries with a total count that defaults to -1.
 */
package com.obvifen.paoxiang.models.models;

import java.util.List;

public class PlanTrackCheckPointListModel {
	public List<PlanTrackCheckpointInfo> lstPlanTrackCheckpoint =null;
	public int total_count=-1;
}
