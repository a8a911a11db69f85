/*
 * Carries one room's details as public fields and passes them around both as a Parcelable and as a
 * Serializable. writeToParcel and the Parcel constructor handle the same thirteen fields in the
 * same order, with the boolean display sent as an int. Adding or moving a field in one without the
 * other shifts every later read.
 */
package com.quavatro.cyvozo.common.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class RoomInfo implements Parcelable, ProguardKeep, Serializable {
    public static final int CHECK_ING = 0;
    public static final int CHECK_FAIL = 1;
    public static final int CHECK_PASS = 2;
    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel, so it must
     * stay public and keep the name CREATOR.
     */
    public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel parcel) {
            return new RoomInfo(parcel);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };
    public int id;
    public int owner;
    public String title;
    public String annoncement;
    public String cover;
    public int status;
    public String liveid;
    public int playid;
    public int show_room_id;
    public int cover_status;
    public String cover_check;
    public String statement;
    public boolean display;

    /**
     * Protected, so code outside this package and its subclasses creates instances through CREATOR
     * or the no-argument constructor.
     */
    protected RoomInfo(Parcel parcel) {
        this.id = parcel.readInt();
        this.owner = parcel.readInt();
        this.title = parcel.readString();
        this.annoncement = parcel.readString();
        this.cover = parcel.readString();
        this.status = parcel.readInt();
        this.liveid = parcel.readString();
        this.playid = parcel.readInt();
        this.show_room_id = parcel.readInt();
        this.cover_status = parcel.readInt();
        this.cover_check = parcel.readString();
        this.statement = parcel.readString();
        // Any value other than 1 reads back as false; writeToParcel only ever writes 1 or 0.
        this.display = parcel.readInt() == 1;
    }

    public RoomInfo() {

    }

    @Override
    public int describeContents() {
        // Returns zero, since no field here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.owner);
        parcel.writeString(this.title);
        parcel.writeString(this.annoncement);
        parcel.writeString(this.cover);
        parcel.writeInt(this.status);
        parcel.writeString(this.liveid);
        parcel.writeInt(this.playid);
        parcel.writeInt(this.show_room_id);
        parcel.writeInt(this.cover_status);
        parcel.writeString(this.cover_check);
        parcel.writeString(this.statement);
        parcel.writeInt(this.display ? 1 : 0);
    }
}
