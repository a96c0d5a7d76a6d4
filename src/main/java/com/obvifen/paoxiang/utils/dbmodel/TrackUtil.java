/*
 * Creates the Track row a new recording starts from. It is stamped with this device's id from
 * CommonTool.getUUID, begins now, has every counter and total at zero, and is in recording status.
 */
package com.obvifen.paoxiang.utils.dbmodel;

import com.obvifen.paoxiang.app.App;
import com.obvifen.paoxiang.db.Track;
import com.obvifen.paoxiang.models.models.RecordStatus;
import com.obvifen.paoxiang.utils.CommonTool;

public class TrackUtil {

    /**
     * A new track of this device, recording from now, with all counts at zero.
     */
    public static Track newRecordingTrack() {
        Track track = new Track();
        track.setUniqueMack(CommonTool.getUUID(App.app));
        // Wall-clock milliseconds, the same unit Location.getTime gives the points.
        track.setBeginTime(System.currentTimeMillis());
        track.setPointsNum(0);
        track.setMovingTime(0L);
        track.setMovingDistance(0d);
        track.setSimulateTime(0L);
        track.setSceneryNum(0);
        track.setRecordStatus(RecordStatus.recording.getValue());
        return track;
    }
}
