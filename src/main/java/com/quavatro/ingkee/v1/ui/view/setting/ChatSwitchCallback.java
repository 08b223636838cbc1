/*
 * Single callback through which an integer chat switch state is handed to an implementer.
 */
package com.quavatro.ingkee.v1.ui.view.setting;

public interface ChatSwitchCallback {
    public void setChatSwitch(int chatSwitch);
}
