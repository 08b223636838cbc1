package com.quavatro.ingkee.presenter.user;

import com.quavatro.ingkee.entity.user.NickNameStatusModel;
import com.quavatro.ingkee.model.config.ConfigService;
import com.quavatro.ingkee.ui.user.NickNameCallback;

/**
 * Asks the server whether the user may still change the nickname and hands the status to the
 * profile editor; a failed request is reported through isScrollIdle.
 */
public class NickNameStatusPresenter {

    private final NickNameCallback view;
    private final ConfigService service = new ConfigService();

    public NickNameStatusPresenter(NickNameCallback view) {
        this.view = view;
    }

    public void refresh() {
        service.searchNickName(new ConfigService.NickNameCallback() {
            @Override
            public void onSuccess(NickNameStatusModel model) {
                view.onStatusReceived(model);
            }

            @Override
            public void onFailure() {
                view.isScrollIdle();
            }
        });
    }
}
