package com.quavatro.ingkee.home;

import android.app.Activity;
import android.content.Context;

import com.quavatro.ingkee.entity.main.UpdateModel;
import com.quavatro.ingkee.model.ContextListener;
import com.quavatro.ingkee.model.config.UpdateChecker;
import com.quavatro.ingkee.ui.UpdatePrompter;

/**
 * Work the main page starts once it is shown: the update check (LIVE_SERVICEINFO_UPGRADE), whose
 * result goes to the update prompter (forced or optional dialog).
 */
public class SearchHelper {
    private final UpdatePrompter prompter;
    private final ContextListener updateChecker = new UpdateChecker();

    public SearchHelper(UpdatePrompter prompter) {
        this.prompter = prompter;
    }

    public void attach(final Activity activity) {
        updateChecker.load(activity, new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateAvailable(Context context, UpdateModel model, String desc, int mode) {
                if (!activity.isFinishing()) {
                    prompter.showUpdateDialog(activity, model, desc, mode);
                }
            }
        });
    }
}
