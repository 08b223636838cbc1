/*
 * Decides whether to show the hot room tip and forwards stored values to HallManager. The tip
 * appears only after has_into_hot_room has been set true, and the has_show_hot_tip flag keeps it
 * from appearing again.
 */
package com.quavatro.ingkee.home.presenter;

import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.model.home.HallManager;
import com.quavatro.ingkee.model.home.PreferenceStore;
import com.quavatro.ingkee.ui.main.contract.LoadCallback;

public class HotRoomTipPresenter {

    private LoadCallback hotView;
    private PreferenceStore tipModel;

    public HotRoomTipPresenter(LoadCallback hotView) {
        this.hotView = hotView;
        tipModel = new HallManager();
    }

    /**
     * These three methods delegate to the preference store, and the view plays no part in them.
     */
    public int getTipFlag() {
        return tipModel.getStoredInt();
    }

    public String getTipValue(String key, String def) {
        return tipModel.getStoredString(key, def);
    }

    public void setTipFlag(boolean tab) {
        tipModel.setStoredFlag(tab);
    }

    public void showHotTipIfNeeded() {
        boolean hotFlag = PrefsCache.getInstance().getBoolean(
                "has_into_hot_room", false);
        boolean tipFlag = PrefsCache.getInstance().getBoolean(
                "has_show_hot_tip", false);

        if (!hotFlag) {
            return;
        }

        if (tipFlag) {
            return;
        }
        // The flag is stored and committed before the view is told, so a later call returns at the
        // tipFlag check whatever the view does.
        PrefsCache.getInstance().putBoolean("has_show_hot_tip",
                true);
        PrefsCache.getInstance().commitEdits();

        hotView.onLoadFinished();
    }
}
