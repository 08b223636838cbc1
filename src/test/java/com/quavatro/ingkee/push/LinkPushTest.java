/*
 * Simulates a pass-through push for a live started by another user. The test builds the receiver's
 * broadcast with a JSON payload linking to that live and waits for a notification whose ticker is
 * the payload's abs text. It then replays the notification's saved content intent into
 * LivePushActivity, confirms the dialog there, and checks that RoomActivity was started with the
 * live id and push as its source. Room state and the push preference are reset first, because
 * other tests in the same process can leave them changed.
 */
package com.quavatro.ingkee.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.ui.room.roomparam.RoomParcelableParam;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.room.LivePushActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.v1.core.manager.RoomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;

import backend.BackendState;

/** Push: a "link" push for a live → a notification → its tap opens the push screen → the room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LinkPushTest {

    @Test
    public void livePushNotifiesAndOpensRoom() throws Exception {
        BackendState s = Screens.backend().state();
        Screens.configLoopback();
        long n = System.nanoTime() % 100000;
        BackendState.User me = s.createUser("fan" + n);
        Screens.logIn(s, me);
        BackendState.Live live = s.startLive(s.createUser("star" + n).id, "night show " + n, "Beijing");
        Screens.freshThrottles();
        // Not watching a room, live pushes on (earlier tests may have left a room open or pushes off).
        RoomManager.getInstance().reset();
        // The preference write is committed before the broadcast, so the receiver sees the new
        // value when it handles the push.
        PrefsCache.getInstance().putBoolean("no_alert_time", true);
        PrefsCache.getInstance().commitEdits();

        // The Getui SDK hands the pass-through message to the app's receiver.
        Application app = RuntimeEnvironment.getApplication();
        // The abs text becomes the notification ticker checked below, and the link carries the
        // live id that must reach the room parameters; logid is left empty.
        String payload = "{\"type\":\"link\",\"abs\":\"star" + n + " is live\",\"link\":\"inke://?live=" + live.id + "\",\"logid\":\"\"}";
        Intent push = new Intent("com.igexin.sdk.action.com.quavatro.ingkee").setPackage(app.getPackageName());
        push.putExtra("action", 10001);
        push.putExtra("taskid", "t" + n);
        push.putExtra("messageid", "m" + n);
        // The payload travels as UTF-8 bytes in the payload extra, not as a string.
        push.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(push);

        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(Screens.waitFor(() -> notices.size() > 0, 10000));
        // Takes the first notification posted; the wait above only proves that at least one
        // exists.
        Notification notice = notices.getAllNotifications().get(0);
        assertEquals("star" + n + " is live", notice.tickerText.toString());

        // The tap.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(LivePushActivity.class.getName(), tap.getComponent().getClassName());
        LivePushActivity page = Robolectric.buildActivity(LivePushActivity.class, tap).setup().get();
        // Waiting on a never-true condition only lets the page's startup work run for 300 before
        // the dialog is fetched; its content text just has to be non-empty.
        Screens.waitFor(() -> false, 300);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(((TextView) ask.findViewById(R.id.txt_content)).getText().toString().length() > 0);
        ask.findViewById(R.id.btn_confirm).performClick();

        // The confirm click must queue a RoomActivity start whose room_params parcel names the
        // pushed live and the push origin.
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        RoomParcelableParam param = room.getParcelableExtra("room_params");
        assertEquals(live.id, param.live_id);
        assertEquals("push", param.fromSub);
    }
}
