package com.quavatro.ingkee.v1.chat.event;

/**
 * EventBus event naming an action that happened, such as a change of the admin list.
 */
public class ActionEvent {

    public final String action;

    public ActionEvent(String action) {
        this.action = action;
    }
}
