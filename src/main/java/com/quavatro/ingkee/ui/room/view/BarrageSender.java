/*
 * Holds the data for one barrage message, fixed at construction and read through getters.
 * BarrageView.bindViews puts the avatar, auth type, name and text into its views, and compares the
 * sender's user id and toUserId with the current user to pick a background colour.
 */
package com.quavatro.ingkee.ui.room.view;

import com.quavatro.ingkee.entity.user.UserModel;

public class BarrageSender {
    private String name; //用户名
    private String message; //弹幕内容
    private String icon; //用户头像
    /**
     * Auth type code: BarrageView hides the auth icon when it is 0 and otherwise passes the code
     * to AppUtils.setUserTypeIcon.
     */
    private int authImage; //认证图标
    private UserModel userModel; //用户信息
    private int toUserId; //给谁送弹幕

    public BarrageSender(String name, String message, String icon, int authImage, UserModel userModel, int toUserId) {
        this.name = name;
        this.message = message;
        this.icon = icon;
        this.authImage = authImage;
        this.userModel = userModel;
        this.toUserId = toUserId;
    }

    public String getName() {
        return name;
    }
    public String getMessage() {
        return message;
    }
    public String getIcon() {
        return icon;
    }
    public int getAuthImage() {
        return authImage;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public int getToUserId() {
        return toUserId;
    }

    @Override
    public String toString() {
        return "BarrageViewSender{" +
                "name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", icon='" + icon + '\'' +
                ", authImage=" + authImage +
                ", userModel=" + userModel +
                ", toUserId=" + toUserId +
                '}';
    }
}
