/*
 * Serializable entry that pairs a UserModel with a count, a relationship status and a name.
 */
package com.quavatro.ingkee.entity.notify;

import com.quavatro.ingkee.entity.user.UserModel;

import java.io.Serializable;

public class NotifyUserModel implements Serializable {

    public UserModel user;
    public int total;
    public int stat; // 0:关注者, 1:互相关注者
    public String name;

}
