/*
 * Wraps a PlanTrackCheckpointInfo so it can cross an Android Parcel. Writing puts a marker int
 * first, -1 for a null object and 1 otherwise, then the seven fields. Reading checks the marker
 * and reads the fields back in the same order; CREATOR rebuilds the wrapper and getParcel returns
 * the object.
 */
package com.obvifen.paoxiang.models.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class PlanTrackCheckpointInfo$$Parcelable implements Parcelable, ParcelWrapper<PlanTrackCheckpointInfo> {
    private PlanTrackCheckpointInfo planTrackCheckpointInfo;

    public PlanTrackCheckpointInfo$$Parcelable(PlanTrackCheckpointInfo planTrackCheckpointInfo) {
        this.planTrackCheckpointInfo = planTrackCheckpointInfo;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild wrappers from a parcel.
     */
    public static final Creator CREATOR = new Creator();

    private static final class Creator implements android.os.Parcelable.Creator<PlanTrackCheckpointInfo$$Parcelable> {
        @Override
        public PlanTrackCheckpointInfo$$Parcelable createFromParcel(Parcel source) {
            return new PlanTrackCheckpointInfo$$Parcelable(source);
        }

        @Override
        public PlanTrackCheckpointInfo$$Parcelable[] newArray(int size) {
            return new PlanTrackCheckpointInfo$$Parcelable[size];
        }
    }

    public PlanTrackCheckpointInfo$$Parcelable(Parcel in) {
        // Any marker other than -1 counts as a present object, so the writer's 1 is never checked.
        planTrackCheckpointInfo = (in.readInt() == -1 ? null : readPlanTrackCheckpointInfo(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (planTrackCheckpointInfo == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writePlanTrackCheckpointInfo(planTrackCheckpointInfo, dest, flags);
        }
    }

    private PlanTrackCheckpointInfo readPlanTrackCheckpointInfo(Parcel in) {
        PlanTrackCheckpointInfo info = new PlanTrackCheckpointInfo();

        // Fields come back in exactly the order writePlanTrackCheckpointInfo wrote them;
        // reordering either side shifts every later value into the wrong field.
        info.id = in.readInt();
        info.name=in.readString();
        info.checkpoint_type=in.readString();
        info.barcode=in.readString();
        info.checkpoint=in.readInt();
        info.longtitude=in.readDouble();
        info.latitude=in.readDouble();
        return info;
    }

    private void writePlanTrackCheckpointInfo(PlanTrackCheckpointInfo info, Parcel dest, int flags) {
        dest.writeInt(info.id);
        dest.writeString(info.name);
        dest.writeString(info.checkpoint_type);
        dest.writeString(info.barcode);
        dest.writeInt(info.checkpoint);
        dest.writeDouble(info.longtitude);
        dest.writeDouble(info.latitude);

    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public PlanTrackCheckpointInfo getParcel() {
        // Null when a null object was wrapped or read back.
        return planTrackCheckpointInfo;
    }
}
