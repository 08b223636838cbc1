/*
 * Immutable holder: the constructor stores the given user, which getUser returns unchanged, null
 * included.
 */
package com.quavatro.ingkee.event;

import com.quavatro.ingkee.entity.user.UserModel;

/**
 * A user entered the room.
 */
public class UserEvent {

    private final UserModel user;

    public UserEvent(UserModel user) {
        this.user = user;
    }

    public UserModel getUser() {
        return user;
    }
}
