package com.obvifen.paoxiang.models.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps one PlanTrackCheckpointInfo so it can travel in a Parcel; the wrapped value may be null.
 */
public class PlanTrackCheckpointInfo$$Parcelable implements Parcelable, ParcelWrapper<PlanTrackCheckpointInfo> {
    private PlanTrackCheckpointInfo planTrackCheckpointInfo;

    public PlanTrackCheckpointInfo$$Parcelable(PlanTrackCheckpointInfo planTrackCheckpointInfo) {
        this.planTrackCheckpointInfo = planTrackCheckpointInfo;
    }

    /**
     * Android looks up the unparceling factory through a public static field named CREATOR, so
     * keep this name.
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
        // A leading -1 marks null; any other value means the seven fields follow.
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

    private PlanTrackCheckpointInfo readPlanTrackCheckpointInfo(Parcel dest) {
        PlanTrackCheckpointInfo planTrackCheckpointInfoInfo = new PlanTrackCheckpointInfo();

        // Reads must match the write order exactly: id, name, type, barcode, checkpoint,
        // longtitude, latitude. A Parcel stores no field names.
        planTrackCheckpointInfoInfo.id = dest.readInt();
        planTrackCheckpointInfoInfo.name=dest.readString();
        planTrackCheckpointInfoInfo.checkpoint_type=dest.readString();
        planTrackCheckpointInfoInfo.barcode=dest.readString();
        planTrackCheckpointInfoInfo.checkpoint=dest.readInt();
        planTrackCheckpointInfoInfo.longtitude=dest.readDouble();
        planTrackCheckpointInfoInfo.latitude=dest.readDouble();
        return planTrackCheckpointInfoInfo;
    }

    private void writePlanTrackCheckpointInfo(PlanTrackCheckpointInfo planTrackCheckpointInfoInfo, Parcel dest, int flags) {
        // Changing this order without also changing the reader shifts every later field.
        dest.writeInt(planTrackCheckpointInfoInfo.id);
        dest.writeString(planTrackCheckpointInfoInfo.name);
        dest.writeString(planTrackCheckpointInfoInfo.checkpoint_type);
        dest.writeString(planTrackCheckpointInfoInfo.barcode);
        dest.writeInt(planTrackCheckpointInfoInfo.checkpoint);
        dest.writeDouble(planTrackCheckpointInfoInfo.longtitude);
        dest.writeDouble(planTrackCheckpointInfoInfo.latitude);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PlanTrackCheckpointInfo getParcel() {
        return planTrackCheckpointInfo;
    }
}
