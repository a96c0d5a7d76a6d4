/*
 * Ranking entry of id, rank, names, college and used_time; its $$Parcelable wrapper copies all six
 * fields.
 */
package com.obvifen.paoxiang.models.models;

import org.parceler.Parcel;

@Parcel
public class RunningToplistInfo {
    public int id = 0;
    public String used_time=null;
    public String username = null;
    public String truename = null;
    public String college = null;
    public int rank = 0;
}
