/*
 * A Gson-mapped record of one chat contact. Each field is bound to its JSON key through
 * SerializedName, so Java names may differ from the keys; for example, JSON "unread" fills
 * unreadCount.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.user.UserModel;

public class ContactModel {
    @SerializedName("id")
    public int contactId;
    @SerializedName("uid")
    public int userId;
    @SerializedName("userInfo")
    public String userInfo;
    @SerializedName("userModel")
    public UserModel userModel = new UserModel();
    @SerializedName("unread")
    public int unreadCount;
    @SerializedName("block")
    public int block;
    @SerializedName("updateTime")
    public long updateTime;
    @SerializedName("peerType")
    public int peerType;
    @SerializedName("latestMessage")
    public String latestMessage; // 最后一句内容

    @Override
    public String toString() {
        // The labels use the JSON key names, not the field names.
        return "ContactModel [id=" + contactId + ", uid=" + userId
                + ", userInfo=" + userInfo + ", userModel=" + userModel
                + ", unread=" + unreadCount + ", block=" + block
                + ", updateTime=" + updateTime + ", peerType=" + peerType
                + ", latestMessage=" + latestMessage + "]";
    }

}
