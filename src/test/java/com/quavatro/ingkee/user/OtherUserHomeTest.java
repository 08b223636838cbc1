package com.quavatro.ingkee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.user.OtherUserHomeActivity;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendState;

/** Another user's home page; Follow changes the button and gives that user one more fan on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class OtherUserHomeTest {

    @Test
    public void followFromTheirHomePage() throws Exception {
        BackendState s = Screens.backend().state();
        BackendState.User[] ab = users(s);
        s.startLive(ab[1].id, "home live", "Shenzhen");
        RoomManager.getInstance().reset(); // in no room, as after leaving one (an earlier test's room is never destroyed)
        OtherUserHomeActivity home = openHome(ab[1]);
        Button follow = (Button) home.findViewById(R.id.txt_followinlahei);
        Screens.waitFor(() -> false, 500);
        assertEquals("关注", follow.getText().toString());
        long fans = fans(s, ab[1]);
        assertTrue(Screens.onScreen(home.findViewById(R.id.txt_username))); // the header, under the title bar

        Screens.touch(follow);
        assertTrue(Screens.waitFor(() -> fans(s, ab[1]) == fans + 1, 10000));
        synchronized (s) {
            assertTrue(set(s, ab[0], "follows").contains(ab[1].id));
        }
        Screens.waitFor(() -> false, 300);
        Screens.show(home);
        assertEquals("已关注", follow.getText().toString());

        // B is live: the header's "now live" entry enters B's room.
        Screens.freshThrottles();
        Screens.drainStarted();
        Screens.touch(home.findViewById(R.id.onlive_container));
        assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        assertEquals(RoomActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger drags the page from its left edge to the right and lets go: the page slides off and closes. */
    @Test
    public void swipeFromTheLeftEdgeClosesThePage() throws Exception {
        BackendState.User[] ab = users(Screens.backend().state());
        OtherUserHomeActivity home = openHome(ab[1]);
        View root = home.getWindow().getDecorView();
        float y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 2 + i * root.getWidth() / 20f, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 2 + root.getWidth() / 2f, y, 0));
        for (int i = 0; i < 60 && !home.isFinishing(); i++) { // each frame drawn moves the slide on
            Screens.pass(16);
            Screens.show(home);
        }
        assertTrue("finished", home.isFinishing());
    }

    /** A logged-in user A and another user B. */
    private static BackendState.User[] users(BackendState s) throws Exception {
        BackendState.User a, b;
        LoginResultModel login = new LoginResultModel();
        synchronized (s) {
            a = s.createUser("fanA" + System.nanoTime() % 100000);
            b = s.createUser("starB" + System.nanoTime() % 100000);
            login.uid = a.id;
            login.session = s.login(a);
        }
        UserManager.getInstance().setLoginResult(login);
        return new BackendState.User[]{a, b};
    }

    private static OtherUserHomeActivity openHome(BackendState.User b) {
        Application app = RuntimeEnvironment.getApplication();
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Navigator.openOtherUserHomeById(main, b.id); // as a user row, a room card or a search hit does
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherUserHomeActivity.class.getName(), open.getComponent().getClassName());
        OtherUserHomeActivity home = Robolectric.buildActivity(OtherUserHomeActivity.class, open).setup().get();
        assertTrue(Screens.waitFor(() -> Screens.texts(home).contains(b.nick), 10000));
        return home;
    }

    /** B's fans on the server: the users who follow B. */
    private static long fans(BackendState s, BackendState.User b) {
        synchronized (s) {
            Map<Integer, BackendState.User> all = ReflectionHelpers.getField(s, "users");
            return all.values().stream().filter(u -> set(s, u, "follows").contains(b.id)).count();
        }
    }

    private static Set<Integer> set(BackendState s, BackendState.User u, String field) {
        return ReflectionHelpers.<Set<Integer>>getField(s.user(u.id), field);
    }
}
