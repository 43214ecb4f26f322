/*
 * Carries one transfer's settings between components, either as a Parcelable across Binder or
 * through Java serialization: file id, tracker fields, path, size, timeout and two other ints.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order and
 * types. CREATOR is how the platform rebuilds instances from a parcel.
 */
package com.zalnotix.p2p;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class P2PParams implements Parcelable, Serializable {
    /**
     * As a non-static field it is written into the parcel first and read back first, like any
     * other field.
     */
    private long serialVersionUID = 4L;
    /**
     * A no-arg instance starts with empty strings and zeros until its fields are assigned.
     */
    public String fileId = "";
    public String trackIp = "";
    public int trackId = 0;
    public int trackPort = 0;
    public String path = "";
    public int noData = 0;
    public int shareTime = 0;
    public long size = 0;

    public int timeout = 0;

    public P2PParams() {

    }

    protected P2PParams(Parcel in) {
        serialVersionUID = in.readLong();
        fileId = in.readString();
        trackIp = in.readString();
        trackId = in.readInt();
        trackPort = in.readInt();
        path = in.readString();
        noData = in.readInt();
        shareTime = in.readInt();
        size = in.readLong();
        timeout = in.readInt();
    }

    public P2PParams(String fileId, String trackIp, int trackId, int trackPort, String path,
                     int noData, int shareTime, long size, int timeout) {
        this.fileId = fileId;
        this.trackIp = trackIp;
        this.trackId = trackId;
        this.trackPort = trackPort;
        this.path = path;
        this.noData = noData;
        this.shareTime = shareTime;
        this.size = size;
        this.timeout = timeout;
    }

    public static final Creator<P2PParams> CREATOR = new Creator<P2PParams>() {
        @Override
        public P2PParams createFromParcel(Parcel in) {
            return new P2PParams(in);
        }

        @Override
        public P2PParams[] newArray(int size) {
            return new P2PParams[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first value written is the long serialVersionUID and the last is the int timeout,
        // exactly as the Parcel constructor reads them; a new field must go at the same position
        // in both.
        dest.writeLong(serialVersionUID);
        dest.writeString(fileId);
        dest.writeString(trackIp);
        dest.writeInt(trackId);
        dest.writeInt(trackPort);
        dest.writeString(path);
        dest.writeInt(noData);
        dest.writeInt(shareTime);
        dest.writeLong(size);
        dest.writeInt(timeout);
    }

    @Override
    public String toString() {
        return "P2PParams{" +
                "serialVersionUID=" + serialVersionUID +
                ", fileId='" + fileId + '\'' +
                ", trackIp='" + trackIp + '\'' +
                ", trackId=" + trackId +
                ", trackPort=" + trackPort +
                ", path='" + path + '\'' +
                ", noData=" + noData +
                ", shareTime=" + shareTime +
                ", size=" + size +
                ", timeout=" + timeout +
                '}';
    }
}
