/*
 * Contract for showing an update prompt selected by an integer upgrade status.
 */
package com.quavatro.ingkee.ui;

import android.content.Context;

import com.quavatro.ingkee.entity.main.UpdateModel;

public interface UpdatePrompter {
    void showUpdateDialog(Context context, UpdateModel updateModel, String info, int upgradeStatus);
}
