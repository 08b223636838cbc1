/*
 * Carries a UserModel across a Parcelable boundary in the same way: a copy constructor from the
 * model, a Parcel round trip, and toUserModel to build a new model. Several fields change name
 * between the two forms. following pairs with isFollowing, verifiedReason with verified_reason,
 * verifyType with verify_type and verifyDetail with verify_info, so both copy methods must keep
 * these pairings. The reads and writes of the Parcel must use the same field order.
 */
package com.quavatro.ingkee.ui.room.roomparam;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.ingkee.entity.user.UserModel;

public class UserParcelableParam implements Parcelable {

    /**
     * These defaults survive only with the no-argument constructor or a null user; the Parcel and
     * model constructors each assign all 22 fields.
     */
    public int id = 0;
    public String nick = "";
    public String portrait = "";

    public int gender = 3;

    public String location;
    public String description;

    public String third_platform;

    public int rank_veri;
    public String veri_info;
    public int level;

    /**
     * The default is the four-letter string "null", not a null reference.
     */
    public String relation = "null";
    public boolean following = false;

    public String emotion;
    public int inke_verify;
    public String hometown;
    public String verified;
    public String profession;
    public String verifiedReason;
    public String birth;
    public String verifyType;
    public String verifyDetail;
    public String gmutex;

    public UserParcelableParam() {
    }

    protected UserParcelableParam(Parcel in) {
        id = in.readInt();
        nick = in.readString();
        portrait = in.readString();
        gender = in.readInt();
        location = in.readString();
        description = in.readString();
        third_platform = in.readString();
        rank_veri = in.readInt();
        veri_info = in.readString();
        level = in.readInt();
        relation = in.readString();
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        following = in.readByte() != 0;
        emotion = in.readString();
        inke_verify = in.readInt();
        hometown = in.readString();
        verified = in.readString();
        profession = in.readString();
        verifiedReason = in.readString();
        birth = in.readString();
        verifyType = in.readString();
        verifyDetail = in.readString();
        gmutex = in.readString();
    }

    /**
     * A null user returns early with the defaults: id 0, nick and portrait "", gender 3, relation
     * "null", following false, and zero or null for the rest.
     */
    public UserParcelableParam(UserModel user) {
        if (user == null)
            return;

        this.id = user.id;
        this.nick = user.nick;
        this.portrait = user.portrait;
        this.gender = user.gender;
        this.location = user.location;
        this.description = user.description;
        this.third_platform = user.third_platform;
        this.rank_veri = user.rank_veri;
        this.veri_info = user.veri_info;
        this.level = user.level;
        this.relation = user.relation;
        // The model's isFollowing is stored here as following, and toUserModel maps it back.
        this.following = user.isFollowing;
        this.emotion = user.emotion;
        this.inke_verify = user.inke_verify;
        this.hometown = user.hometown;
        this.verified = user.verified;
        this.profession = user.profession;
        this.verifiedReason = user.verified_reason;
        this.birth = user.birth;
        this.verifyType = user.verify_type;
        // The model's verify_info is stored as verifyDetail, while veri_info keeps its own name;
        // both directions must keep this pairing.
        this.verifyDetail = user.verify_info;
        this.gmutex = user.gmutex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nick);
        dest.writeString(portrait);
        dest.writeInt(gender);
        dest.writeString(location);
        dest.writeString(description);
        dest.writeString(third_platform);
        dest.writeInt(rank_veri);
        dest.writeString(veri_info);
        dest.writeInt(level);
        dest.writeString(relation);
        // Writes 1 for true and 0 for false, which matches the non-zero test in the Parcel
        // constructor.
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeString(emotion);
        dest.writeInt(inke_verify);
        dest.writeString(hometown);
        dest.writeString(verified);
        dest.writeString(profession);
        dest.writeString(verifiedReason);
        dest.writeString(birth);
        dest.writeString(verifyType);
        dest.writeString(verifyDetail);
        dest.writeString(gmutex);
    }

    /**
     * The framework rebuilds instances and arrays through this field, including the nested reads
     * done by LiveParcelableParam's readParcelable.
     */
    public static final Parcelable.Creator<UserParcelableParam> CREATOR = new Parcelable.Creator<UserParcelableParam>() {
        @Override
        public UserParcelableParam createFromParcel(Parcel in) {
            return new UserParcelableParam(in);
        }

        @Override
        public UserParcelableParam[] newArray(int size) {
            return new UserParcelableParam[size];
        }
    };

    public UserModel toUserModel() {
        // Each call builds a new UserModel and copies all 22 fields back under the model's names.
        UserModel user = new UserModel();
        user.id = this.id;
        user.nick = this.nick;
        user.portrait = this.portrait;
        user.gender = this.gender;
        user.location = this.location;
        user.description = this.description;
        user.third_platform = this.third_platform;
        user.rank_veri = this.rank_veri;
        user.veri_info = this.veri_info;
        user.level = this.level;
        user.relation = this.relation;
        user.isFollowing = this.following;
        user.emotion = this.emotion;
        user.inke_verify = this.inke_verify;
        user.hometown = this.hometown;
        user.verified = this.verified;
        user.profession = this.profession;
        user.verified_reason = this.verifiedReason;
        user.birth = this.birth;
        user.verify_type = this.verifyType;
        user.verify_info = this.verifyDetail;
        user.gmutex = this.gmutex;
        return user;
    }

}
