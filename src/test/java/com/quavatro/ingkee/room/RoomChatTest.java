package com.quavatro.ingkee.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.v1.core.manager.UserInfoManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendState;

/** Job 8: a viewer joins a backend live's room over the chat socket, chats "hello" and taps hearts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class RoomChatTest {

    @Test
    public void joinChatAndLike() throws Exception {
        BackendState state = Screens.backend().state();
        assertTrue(Screens.waitFor(() -> ConfigUrl.IMAGE.getUrl().startsWith("http://127.0.0.1"), 10000));
        BackendState.User me;
        BackendState.Live live;
        String session;
        synchronized (state) {
            BackendState.User host = state.createUser("RoomHost");
            me = state.createUser("RoomViewer");
            session = state.login(me);
            live = state.startLive(host.id, "room test", "Shenzhen");
        }
        logIn(me.id, session);

        Activity room = openRoom(live.id);
        assertTrue("joined the room (c.jr)", Screens.waitFor(() -> inRoom(state, live, me.id), 20000));

        int likes = likes(state, live);
        tap(room.getWindow().getDecorView());
        assertTrue("a tap on the screen sends a like (c.lk)", Screens.waitFor(() -> likes(state, live) > likes, 10000));

        room.findViewById(R.id.img_chat).performClick();
        ((EditText) room.findViewById(R.id.edittext_chat)).setText("hello");
        room.findViewById(R.id.btn_send).performClick();
        assertTrue("the backend's room got the line",
                Screens.waitFor(() -> events(state, live).contains("\"c\":\"hello\""), 10000));
        ListView chat = room.findViewById(R.id.listview_public_chat);
        assertTrue("the line is in the room's public chat", Screens.waitFor(() -> shows(chat, "hello"), 10000));

        leave(room);
        assertTrue("leaving the room", Screens.waitFor(() -> !inRoom(state, live, me.id), 10000));
    }

    /** Opens a live by its id as a link (inke://?live=ID) does from a page: LIVE_INFO, then the room. */
    static Activity openRoom(String liveId) {
        freshThrottles();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this one
        }
        Navigator.requestAndEnterLive(page, liveId, "web", 0);
        Intent[] next = new Intent[1];
        assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(RoomActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(RoomActivity.class, next[0]).setup().get();
    }

    /**
     * Navigator's room-entry and charge throttles are statics stamped with the clock, which Robolectric restarts
     * for each test in one JVM: they start as in a new process, as the EventBus does in HostApplication.
     */
    public static void freshThrottles() {
        ReflectionHelpers.setStaticField(Navigator.class, "lastRequestTime", 0L);
        ReflectionHelpers.setStaticField(Navigator.class, "lastRoomEnterTime", 0L);
        ReflectionHelpers.setStaticField(Navigator.class, "lastChargeTime", -1L);
    }

    /** Closes the room with its close button. */
    public static void leave(Activity room) {
        room.findViewById(R.id.room_close).performClick();
        Screens.waitFor(room::isFinishing, 5000);
    }

    static boolean inRoom(BackendState state, BackendState.Live live, int uid) {
        synchronized (state) {
            return live.inRoom(uid);
        }
    }

    static int likes(BackendState state, BackendState.Live live) {
        synchronized (state) {
            return live.likes;
        }
    }

    static String events(BackendState state, BackendState.Live live) {
        synchronized (state) {
            return live.events();
        }
    }

    /** Whether a laid-out row of the list shows the text. */
    static boolean shows(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i))).append('\n');
            }
        }
        return sb.toString();
    }

    /** A finger taps the video, in the upper part of the screen (the chat list fills the lower left). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 3f, y = v.getHeight() / 4f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The login state as the app keeps it after a logout and a phone login: the result, then the profile synced from USER_INFO. */
    public static void logIn(int uid, String session) {
        UserManager.getInstance().logout();
        LoginResultModel r = new LoginResultModel();
        r.uid = uid;
        r.session = session;
        UserManager.getInstance().setLoginResult(r);
        UserInfoManager.getInstance().sync();
        assertTrue(Screens.waitFor(() -> UserManager.getInstance().getUser() != null
                && UserManager.getInstance().getUser().id == uid, 10000));
    }
}
