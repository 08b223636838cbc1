/*
 * Interface for a view that shows a LiveModel with an event string, errors, refresh and empty
 * states.
 */
package com.quavatro.ingkee.ui.main.contract;

import com.quavatro.ingkee.entity.live.LiveModel;

public interface LiveListView {

    void showLive(LiveModel liveModel, String event);

    void showError(String data);

    void showRefresh();

    void hideRefresh();

    void showEmptyState();
}
