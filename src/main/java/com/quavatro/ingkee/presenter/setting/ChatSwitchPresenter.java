package com.quavatro.ingkee.presenter.setting;

import com.quavatro.ingkee.v1.core.logic.callback.NotifyController;
import com.quavatro.ingkee.v1.ui.view.setting.ChatSwitchCallback;

/**
 * The private-chat receive switch on the notification settings page: loads its state from the
 * server into the view, and sends the user's change ("on" or "off"), which the controller also
 * stores locally once the server accepts it.
 */
public class ChatSwitchPresenter {

    private final ChatSwitchCallback view;
    private final NotifyController controller = new NotifyController();

    public ChatSwitchPresenter(ChatSwitchCallback view) {
        this.view = view;
    }

    /**
     * A failed request reports state 1.
     */
    public void loadChatSwitch() {
        controller.onResult(new NotifyController.Callback() {
            @Override
            public void onResult(int stat) {
                view.setChatSwitch(stat);
            }
        });
    }

    public void updateChatSwitch(String action) {
        controller.onResultForUrl(action, new NotifyController.Callback() {
            @Override
            public void onResult(int stat) {
                view.setChatSwitch(stat);
            }
        });
    }
}
