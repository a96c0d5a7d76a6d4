/*
 * Track point states with fixed int codes: normal 0, paused 1, resumed 2.
 */
package com.obvifen.paoxiang.models.models;

public enum TrackPointStatus {
	normal(0),
	paused(1),
	resumed(2);
	private int value;

	TrackPointStatus(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}
