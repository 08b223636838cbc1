package com.quavatro.ingkee.ui.room.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.ingkee.entity.room.RoomParam;

/**
 * Parcelable carrier of the playback fields a room screen needs, filled by Navigator.openRoom and
 * turned back into a RoomParam by the room screen.
 */
public class RoomParcelableParam implements Parcelable {

    public String live_id;
    public String stream_name;
    public String stream_addr;
    public int optimal;
    /**
     * The room's slot, which picks the chat server list.
     */
    public int postCount;
    public String fromSub;
    public int pub_stat;

    public RoomParcelableParam() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected RoomParcelableParam(Parcel in) {
        live_id = in.readString();
        stream_name = in.readString();
        stream_addr = in.readString();
        optimal = in.readInt();
        postCount = in.readInt();
        fromSub = in.readString();
        pub_stat = in.readInt();
    }

    /**
     * A new RoomParam on every call. A null fromSub keeps RoomParam's empty default source.
     */
    public RoomParam getRoomParam() {
        RoomParam param = new RoomParam();
        param.roomId = live_id;
        param.name = stream_name;
        param.stream_addr = stream_addr;
        param.optimal = optimal;
        param.slot = postCount;
        if (fromSub != null) {
            param.from = fromSub;
        }
        param.pub_stat = pub_stat;
        return param;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(live_id);
        dest.writeString(stream_name);
        dest.writeString(stream_addr);
        dest.writeInt(optimal);
        dest.writeInt(postCount);
        dest.writeString(fromSub);
        dest.writeInt(pub_stat);
    }

    public static final Parcelable.Creator<RoomParcelableParam> CREATOR = new Parcelable.Creator<RoomParcelableParam>() {
        @Override
        public RoomParcelableParam createFromParcel(Parcel in) {
            return new RoomParcelableParam(in);
        }

        @Override
        public RoomParcelableParam[] newArray(int size) {
            return new RoomParcelableParam[size];
        }
    };
}
