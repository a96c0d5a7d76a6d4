/*
 * Singleton that owns the track being recorded and a timer that adds to its simulated time once a
 * second. Start, pause, resume and stop save the track through TrackDb, write status points
 * through TrackPointDb, switch the app's foreground state, post EventCurTrackStatusChanged, and
 * may notify one registered callback. The lifecycle methods lock on the manager, while timer ticks
 * lock only on the track.
 */
package com.obvifen.paoxiang.logic.manager;

import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.db.Track;
import com.obvifen.paoxiang.io.db.TrackDb;
import com.obvifen.paoxiang.io.db.TrackPointDb;
import com.obvifen.paoxiang.models.events.EventCurTrackStatusChanged;
import com.obvifen.paoxiang.models.events.EventRecordTimeChanged;
import com.obvifen.paoxiang.models.models.RecordStatus;
import com.obvifen.paoxiang.models.models.TrackPointStatus;
import com.obvifen.paoxiang.utils.dbmodel.TrackUtil;
import com.obvifen.paoxiang.utils.tasks.DTXBackgroundTask;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class TrackManager {

    /**
     * Volatile so that the timer thread and getCurTrack see a newly started track, or the null
     * written by stopTrack.
     */
    private volatile Track curTrack;
    private Timer timer = null;
    private static volatile TrackManager instance;

    public static TrackManager getInstance() {
        if (instance == null) {
            synchronized (TrackManager.class) {
                if (instance == null) {
                    instance = new TrackManager();
                }
            }

        }

        return instance;
    }

    private TrackManager() {
    }

    /**
     * stopAllTracks runs before the new track is inserted. curTrack becomes the row read back by
     * the id that add returns; if that read gives null, nothing else happens.
     */
    public synchronized void startTrack() {
        TrackDb.getInstance().stopAllTracks();

        Track track = TrackUtil.newRecordingTrack();

        curTrack = TrackDb.getInstance().queryById(TrackDb.getInstance().add(track));

        if (curTrack != null) {
            if (trackManagerCallback != null) {
                trackManagerCallback.trackDataChanged();
            }

            TrackPointDb.getInstance().trackRecordStartOrResume(curTrack);

            App.app.startForeground();

            EventBus.getDefault().post(new EventCurTrackStatusChanged(curTrack));
            startCountTime();
        }
    }

    /**
     * With a callback registered, the callback is told and no paused point is written here.
     * Without one, the paused point is written directly.
     */
    public synchronized void pauseTrack() {
        if (curTrack != null) {
            curTrack.setRecordStatus(RecordStatus.paused.getValue());
            TrackDb.getInstance().update(curTrack, false);

            App.app.stopForegroundIn();
            stopCountTime();

            if (trackManagerCallback != null) {
                trackManagerCallback.trackDataChanged();
            } else {
                TrackPointDb.getInstance().addTrackPointToCurTrack(TrackPointStatus.paused);
            }

            EventBus.getDefault().post(new EventCurTrackStatusChanged(curTrack));
        }
    }

    /**
     * Unlike startTrack, no callback is told. A resumed point is always written, and the restarted
     * timer keeps adding to the simulated time already stored.
     */
    public synchronized void resumeTrack() {
        if (curTrack != null) {
            curTrack.setRecordStatus(RecordStatus.recording.getValue());
            TrackDb.getInstance().update(curTrack, false);

            App.app.startForeground();

            TrackPointDb.getInstance().addTrackPointToCurTrack(TrackPointStatus.resumed);

            EventBus.getDefault().post(new EventCurTrackStatusChanged(curTrack));
            startCountTime();
        }
    }

    /**
     * The callback is told once and then dropped, so a listener must register again for the next
     * track. curTrack is cleared only after the event, so listeners receive the finished track.
     */
    public synchronized void stopTrack() {
        if (curTrack != null) {
            if (trackManagerCallback != null) {
                trackManagerCallback.trackDataChanged();
                trackManagerCallback = null;
            }
            TrackDb.getInstance().stopAllTracks();

            App.app.stopForeground();

            TrackPointDb.getInstance().trackStoped();

            EventBus.getDefault().post(new EventCurTrackStatusChanged(curTrack));

            curTrack = null;

            stopCountTime();
        }
    }

    /**
     * Runs the synchronized stopTrack off the calling thread and ignores the result.
     */
    public void stopTrackAsyc() {
        new DTXBackgroundTask<Boolean>() {
            @Override
            protected Boolean onRun() {
                stopTrack();

                return true;
            }

            @Override
            protected void onResult(Boolean result) {

            }
        }.start();
    }

    public synchronized boolean isTrackRecording() {
        return curTrack != null && curTrack.getRecordStatus() == RecordStatus.recording.getValue();
    }

    public Track getCurTrack() {
        return curTrack;
    }

    /**
     * Locks on the track, not the manager, so ticks don't wait on the synchronized methods. A null
     * simulated time counts as 0: null plus 1000 gives 1000. The field is read once, since
     * stopTrack may null it meanwhile.
     */
    public void addSimulateTime(int addTime) {
        Track curTrack = this.curTrack;
        if (curTrack != null) {
            synchronized (curTrack) {
                long sTime = 0;
                if (curTrack.getSimulateTime() != null) {
                    sTime = curTrack.getSimulateTime();
                }

                curTrack.setSimulateTime(sTime + addTime);
            }
        }
    }

    /**
     * Returns 0 when there is no track or no simulated time yet.
     */
    public long getSimulatorTime() {
        return curTrack != null && curTrack.getSimulateTime() != null ? curTrack.getSimulateTime() : 0;
    }

    // Adds one second to the track's simulated time every second and posts the new value
    private void startCountTime() {
        // Any previous timer is cancelled first so that two never run at once. The first tick
        // fires immediately: three seconds after starting from 0, four ticks have added 4000.
        stopCountTime();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                addSimulateTime(1000);
                long time = getSimulatorTime();

                EventBus.getDefault().post(new EventRecordTimeChanged(time));
            }
        }, 0, 1000);
    }

    /**
     * A tick that is already running still finishes and can post one last time event.
     */
    private void stopCountTime() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface TrackManagerCallback {

        public void trackDataChanged();
    }

    /**
     * Holds a single listener; registering a new one replaces the previous one.
     */
    private TrackManagerCallback trackManagerCallback;

    public void registTrackManagerCallback(TrackManagerCallback listener) {
        trackManagerCallback = listener;
    }

    public void unRegistTrackManagerCallback() {
        trackManagerCallback = null;
    }
}
