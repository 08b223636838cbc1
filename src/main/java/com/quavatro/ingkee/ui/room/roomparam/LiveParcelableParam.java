/*
 * Carries a LiveModel across a Parcelable boundary. One constructor copies the model's fields,
 * writeToParcel and the Parcel constructor move those fields through a Parcel, and toLiveModel
 * builds a fresh LiveModel from them. The creator user travels nested as a UserParcelableParam
 * written with writeParcelable. A Parcel stores no field names, so the read order in the Parcel
 * constructor must match the write order in writeToParcel exactly. A new field must go at the same
 * position in both, and must also be added to the two copy methods.
 */
package com.quavatro.ingkee.ui.room.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.live.LiveModel;

public class LiveParcelableParam implements Parcelable {

    public int slot;
    public UserParcelableParam creator;
    public String id = "";  //直播id
    public String city;
    public String image;    //封面url
    public String name;
    public int multi;   //是否是多人直播
    public int online_users;    //在线人数
    public int status;  //直播状态
    public String stream_addr; //视频流
    public int optimal;
    public int room_id;
    public String publish_addr;
    public String share_addr;   //分享的url
    public int top;
    public int pub; //是否公开
    public int pic;
    public int pub_stat;
    /**
     * Defaults to a color resource id and travels as a plain int like the other numeric fields.
     */
    public int nopic_line_color = R.color.live_item_nopic_line1;
    public String rec;
    public String record_url;
    public String buz_url;
    public int record_seconds;
    public String create_time;
    public int group;
    public String distance;
    public int position;

    public LiveParcelableParam() {
    }

    /**
     * Reads fields in the sequence writeToParcel wrote them. Swapping two reads of the same type
     * would put values in the wrong fields without any error, and a type mismatch shifts every
     * later read.
     */
    protected LiveParcelableParam(Parcel in) {
        slot = in.readInt();
        // The UserParcelableParam class loader lets the nested parcelable's class be found during
        // reading. A null creator written on the other side reads back as null.
        creator = in.readParcelable(UserParcelableParam.class.getClassLoader());
        id = in.readString();
        city = in.readString();
        image = in.readString();
        name = in.readString();
        multi = in.readInt();
        online_users = in.readInt();
        status = in.readInt();
        stream_addr = in.readString();
        optimal = in.readInt();
        room_id = in.readInt();
        publish_addr = in.readString();
        share_addr = in.readString();
        top = in.readInt();
        pub = in.readInt();
        pic = in.readInt();
        pub_stat = in.readInt();
        nopic_line_color = in.readInt();
        rec = in.readString();
        record_url = in.readString();
        buz_url = in.readString();
        record_seconds = in.readInt();
        create_time = in.readString();
        group = in.readInt();
        distance = in.readString();
        position = in.readInt();
    }

    /**
     * A null model leaves every default in place: id "", nopic_line_color the resource default,
     * creator null, and zero or null for the rest.
     */
    public LiveParcelableParam(LiveModel liveModel) {
        if (liveModel == null)
            return;

        this.slot = liveModel.slot;
        // creator is non-null after this constructor even when the model has no creator, because
        // UserParcelableParam takes a null user and keeps its own defaults.
        this.creator = new UserParcelableParam(liveModel.creator);
        this.id = liveModel.id;
        this.city = liveModel.city;
        this.image = liveModel.image;
        this.name = liveModel.name;
        this.multi = liveModel.multi;
        this.online_users = liveModel.online_users;
        this.status = liveModel.status;
        this.stream_addr = liveModel.stream_addr;
        this.optimal = liveModel.optimal;
        this.room_id = liveModel.room_id;
        this.publish_addr = liveModel.publish_addr;
        this.share_addr = liveModel.share_addr;
        this.top = liveModel.top;
        this.pub = liveModel.pub;
        this.pic = liveModel.pic;
        this.pub_stat = liveModel.pub_stat;
        this.nopic_line_color = liveModel.nopic_line_color;
        this.rec = liveModel.rec;
        this.record_url = liveModel.record_url;
        this.buz_url = liveModel.buz_url;
        this.record_seconds = liveModel.record_seconds;
        this.create_time = liveModel.create_time;
        this.group = liveModel.group;
        this.distance = liveModel.distance;
        this.position = liveModel.position;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slot);
        // The flags are passed down, so the nested user is written under the same parcel flags as
        // this object.
        dest.writeParcelable(creator, flags);
        dest.writeString(id);
        dest.writeString(city);
        dest.writeString(image);
        dest.writeString(name);
        dest.writeInt(multi);
        dest.writeInt(online_users);
        dest.writeInt(status);
        dest.writeString(stream_addr);
        dest.writeInt(optimal);
        dest.writeInt(room_id);
        dest.writeString(publish_addr);
        dest.writeString(share_addr);
        dest.writeInt(top);
        dest.writeInt(pub);
        dest.writeInt(pic);
        dest.writeInt(pub_stat);
        dest.writeInt(nopic_line_color);
        dest.writeString(rec);
        dest.writeString(record_url);
        dest.writeString(buz_url);
        dest.writeInt(record_seconds);
        dest.writeString(create_time);
        dest.writeInt(group);
        dest.writeString(distance);
        dest.writeInt(position);
    }

    /**
     * The framework rebuilds instances and arrays through this field; createFromParcel delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<LiveParcelableParam> CREATOR = new Parcelable.Creator<LiveParcelableParam>() {
        @Override
        public LiveParcelableParam createFromParcel(Parcel in) {
            return new LiveParcelableParam(in);
        }

        @Override
        public LiveParcelableParam[] newArray(int size) {
            return new LiveParcelableParam[size];
        }
    };

    //返回处理后的liveModel
    public LiveModel toLiveModel() {
        // Builds a new LiveModel on each call. The creator is converted back through toUserModel,
        // so creator must be set, as it is after the LiveModel constructor or a parcel round trip
        // of such an object.
        LiveModel liveModel = new LiveModel();
        liveModel.slot = this.slot;
        liveModel.creator = this.creator.toUserModel();
        liveModel.id = this.id;
        liveModel.city = this.city;
        liveModel.image = this.image;
        liveModel.name = this.name;
        liveModel.multi = this.multi;
        liveModel.online_users = this.online_users;
        liveModel.status = this.status;
        liveModel.stream_addr = this.stream_addr;
        liveModel.optimal = this.optimal;
        liveModel.room_id = this.room_id;
        liveModel.publish_addr = this.publish_addr;
        liveModel.share_addr = this.share_addr;
        liveModel.top = this.top;
        liveModel.pub = this.pub;
        liveModel.pic = this.pic;
        liveModel.pub_stat = this.pub_stat;
        liveModel.nopic_line_color = this.nopic_line_color;
        liveModel.rec = this.rec;
        liveModel.record_url = this.record_url;
        liveModel.buz_url = this.buz_url;
        liveModel.record_seconds = this.record_seconds;
        liveModel.create_time = this.create_time;
        liveModel.group = this.group;
        liveModel.distance = this.distance;
        liveModel.position = this.position;
        return liveModel;
    }
}
