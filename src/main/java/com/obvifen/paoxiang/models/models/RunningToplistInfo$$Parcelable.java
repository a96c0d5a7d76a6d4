/*
 * Wraps a RunningToplistInfo for an Android Parcel. Writing emits -1 for a null object, or 1
 * followed by id, rank, username, truename, college and used_time. Reading restores the fields in
 * that same order after any marker that is not -1. CREATOR rebuilds the wrapper, and getParcel
 * returns the wrapped object.
 */
package com.obvifen.paoxiang.models.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class RunningToplistInfo$$Parcelable implements Parcelable, ParcelWrapper<RunningToplistInfo> {
    private RunningToplistInfo runningToplistInfo;

    public RunningToplistInfo$$Parcelable(RunningToplistInfo runningToplistInfo) {
        this.runningToplistInfo = runningToplistInfo;
    }

    /**
     * Android finds this public static field by name when it recreates wrappers from a parcel.
     */
    public static final Creator CREATOR = new Creator();

    private static final class Creator implements android.os.Parcelable.Creator<RunningToplistInfo$$Parcelable> {
        @Override
        public RunningToplistInfo$$Parcelable createFromParcel(Parcel source) {
            return new RunningToplistInfo$$Parcelable(source);
        }

        @Override
        public RunningToplistInfo$$Parcelable[] newArray(int size) {
            return new RunningToplistInfo$$Parcelable[size];
        }
    }

    public RunningToplistInfo$$Parcelable(Parcel in) {
        // Only -1 means null; any other marker makes the fields get read.
        runningToplistInfo = (in.readInt() == -1 ? null : readRunningToplistInfo(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (runningToplistInfo == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeRunningToplistInfo(runningToplistInfo, dest, flags);
        }
    }

    private RunningToplistInfo readRunningToplistInfo(Parcel in) {
        RunningToplistInfo runningTopinfo = new RunningToplistInfo();

        // Reads must mirror the write order of writeRunningToplistInfo, two ints and then four
        // strings; swapping username and truename here would silently exchange their values.
        runningTopinfo.id = in.readInt();
        runningTopinfo.rank=in.readInt();
        runningTopinfo.username=in.readString();
        runningTopinfo.truename=in.readString();
        runningTopinfo.college=in.readString();
        runningTopinfo.used_time=in.readString();
        return runningTopinfo;
    }

    private void writeRunningToplistInfo(RunningToplistInfo runningTopinfo, Parcel dest, int flags) {
        dest.writeInt(runningTopinfo.id);
        dest.writeInt(runningTopinfo.rank);
        dest.writeString(runningTopinfo.username);
        dest.writeString(runningTopinfo.truename);
        dest.writeString(runningTopinfo.college);
        dest.writeString(runningTopinfo.used_time);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public RunningToplistInfo getParcel() {
        // Null if a null object was wrapped or read back.
        return runningToplistInfo;
    }
}
