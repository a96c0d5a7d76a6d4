/*
 * Checkpoint record whose seven fields its $$Parcelable wrapper copies in a fixed order;
 * checkpoint defaults to -1.
 */
package com.obvifen.paoxiang.models.models;

import org.parceler.Parcel;

@Parcel
public class PlanTrackCheckpointInfo {
	public int id = 0;
	public String name=null;
	public double latitude=0;
	public double longtitude=0;
    public int checkpoint=-1;
	public String barcode=null;
	public String checkpoint_type=null;
}
