/*
 * Holds three lists describing a track listing, with a factory that fills every field with an
 * empty list.
 */
package com.obvifen.paoxiang.models.models;

import com.obvifen.paoxiang.db.Track;

import java.util.ArrayList;
import java.util.List;

public class TrackListData {
	
	public List<Track> tracks;
	public List<Integer> sectionIndices;
	public List<String> headLetters;
	
	/**
	 * Unlike a bare constructor call, which leaves all three lists null, this gives callers lists
	 * they can add to at once.
	 */
	public static TrackListData createEmptyTrackListData() {
		TrackListData data = new TrackListData();
		data.tracks = new ArrayList<Track>();
		data.sectionIndices = new ArrayList<Integer>();
		data.headLetters = new ArrayList<String>();
		return data;
	}
}
