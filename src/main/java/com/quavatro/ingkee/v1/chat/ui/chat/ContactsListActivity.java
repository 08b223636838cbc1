/*
 * Shows the contacts layout and keeps the from_push extra of the latest creation in a static
 * field. When that extra is non-empty and this is not the main process, a user log with code 2 is
 * reported. On destroy, Navigator.startIfNotAlive is called with this activity.
 */
package com.quavatro.ingkee.v1.chat.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.nav.Navigator;

public class ContactsListActivity extends IngKeeBaseActivity {

    /**
     * Static, so it keeps the last value after this activity ends; it is null when the intent
     * lacks the extra.
     */
    public static String fromPush = "";

    @Override
    public void finish() {
        super.finish();
        InKeLog.logInfo("BaseActivity", "finish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPush = getIntent().getStringExtra("from_push");
        setContentView(R.layout.activity_contacts_layout);

        if (!TextUtils.isEmpty(fromPush) && !InKeApplication.getInstance().isMainProcess()) {
            LogReporter.getInstance().sendUserLog(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Navigator.startIfNotAlive(this);
    }

}
