/*
 * Recording states with fixed int codes: finished 0, recording 1, paused 2.
 */
package com.obvifen.paoxiang.models.models;

public enum RecordStatus {
	finished(0),
	recording(1),
	paused(2);
	private int value;

	RecordStatus(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
}
