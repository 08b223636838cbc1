// Stand-in for the Getui push SDK (not served): no push service runs here, so no client id ever
// arrives; feedback is accepted only once initialized.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (this.context == null) {
            return false;
        }
        Log.i("PushManager", "feedback " + taskId + " " + messageId + " " + actionId);
        return true;
    }
}
