// Stand-in for the TalkingData push service (not served): no push gateway is reachable here, so the
// service takes its command, logs it and stops.
package com.apptalkingdata.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PushService", "command " + (intent == null ? null : intent.getStringExtra("service-cmd")));
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
