/*
 * A grey label above a large time text, built in code. The time is read from TrackManager's
 * getSimulatorTime when the view is created and again on attach, and afterwards it comes from each
 * EventRecordTimeChanged while the view is attached. stopRunning is the single control for
 * TrackManager's shared track. mControlling tells a run this view owns, which it toggles, from one
 * found already going, which it only resumes.
 */
package com.obvifen.paoxiang.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.paoxiang.logic.manager.TrackManager;
import com.obvifen.paoxiang.models.events.EventRecordTimeChanged;
import com.obvifen.paoxiang.tools.Contents;

import de.greenrobot.event.EventBus;

/**
 * 跑步计时控件: shows the run time (hh:mm:ss) posted by TrackManager and starts, pauses, resumes
 * or stops the recorded track.
 */
public class RunningWatchCtrlView extends LinearLayout {

	private TextView tvTime;

	/** Set once this view has started or taken over a track. */
	private boolean mControlling = false;

	public RunningWatchCtrlView(Context context) {
		super(context);
		init(context);
	}

	public RunningWatchCtrlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		TextView tvLabel = new TextView(context);
		tvLabel.setText("用时");
		tvLabel.setTextColor(Color.GRAY);
		tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		addView(tvLabel);
		tvTime = new TextView(context);
		tvTime.setTextColor(Color.BLACK);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		addView(tvTime);
		showTime(TrackManager.getInstance().getSimulatorTime());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering twice is refused by EventBus, so a repeated attach checks first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Events posted while the view was detached were missed, so the time is read again here.
		showTime(TrackManager.getInstance().getSimulatorTime());
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	public void onEventMainThread(EventRecordTimeChanged e) {
		showTime(e.time);
	}

	private void showTime(long millis) {
		// Example: 3725000 ms gives s = 3725, shown as "01:02:05"; past 99 hours the hour field
		// just grows wider.
		long s = millis / 1000;
		tvTime.setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
	}

	/**
	 * @param stop         true stops the track; false starts one when none is recording, else
	 *                     pauses a recording track or resumes a paused one (called twice in a row
	 *                     it marks a checkpoint: a pause point, then recording goes on)
	 * @param gpsFrequency GPS fix interval in ms while recording, kept in
	 *                     Contents.TIME_INTERVAL_UPDATE_GPS_RUNNING for the location listener
	 */
	public void stopRunning(boolean stop, long gpsFrequency) {
		// The interval is stored on every call, stop included; the cast keeps only the int part of
		// the long.
		Contents.TIME_INTERVAL_UPDATE_GPS_RUNNING = (int) gpsFrequency;
		TrackManager tm = TrackManager.getInstance();
		if (stop) {
			// Synchronous, so the finish point is written before the caller reads or deletes the track
			tm.stopTrack();
			mControlling = false;
		} else if (tm.getCurTrack() == null) {
			tm.startTrack();
			mControlling = true;
		} else if (!mControlling) {
			// A run already going when this screen opened (reopened from the notification): carry on
			if (!tm.isTrackRecording()) {
				tm.resumeTrack();
			}
			mControlling = true;
		} else if (tm.isTrackRecording()) {
			tm.pauseTrack();
		} else {
			tm.resumeTrack();
		}
	}
}
