package com.obvifen.paoxiang.models.models;

import java.io.Serializable;

public class PlanTrackInfo implements Serializable {
	public int id = 0;
	public String trackname=null;
	public String des = null;
	public int autosign=0;
    /**
     * Java serialization and Gson skip transient fields, so route comes back as 0.
     */
    transient public int route = 0;
	public int gps_range=0;
	public long gps_frequency=0;
}
