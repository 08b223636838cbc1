/*
 * Checks two behaviours of the main page: a stale login sends the user back to the login page, and
 * back must be pressed twice within a short window to leave. Screens.loggedIn gives each test its
 * signed-in user.
 */
package com.quavatro.ingkee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendState;

/** The session check on the main page, and exit on a double back press. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MainPageTest {

    @Test
    public void expiredSessionGoesToLogin() throws Exception {
        BackendState.User u = Screens.loggedIn("expired");
        // The third-party token's expiry, as AccountCtrl stores it at login, has passed...
        PrefsCache.getInstance().putLong("login_expire_time", System.currentTimeMillis() - 1000);
        PrefsCache.getInstance().commitEdits();
        // ...and the server has ended the session.
        Screens.backend().state().logout(u.id);

        // The finally block sets the expiry back to -1 even if an assertion fails, so later tests
        // in this process don't start with a passed expiry.
        try {
            MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
            // The page closes itself and must start LoginActivity, with the local login cleared.
            assertTrue(Screens.waitFor(() -> main.isFinishing(), 10000));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(UserManager.getInstance().isLogin());
            Screens.pass(300);
            // The toast is read 300 ms later, giving the session-timeout message time to show.
            assertEquals(main.getString(R.string.login_session_timeout), Screens.toast());
        } finally {
            PrefsCache.getInstance().putLong("login_expire_time", -1);
            PrefsCache.getInstance().commitEdits();
        }
    }

    @Test
    public void doubleBackExits() throws Exception {
        Screens.loggedIn("back");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Screens.waitFor(() -> false, 500);
        String again = main.getString(R.string.tip_base_exit);

        // Timeline: the press at 0 ms shows the tip; at 1700 ms a press counts as a first one
        // again; at 2200 ms, 500 ms after that, the press exits. So the window lasts at least 500
        // ms and less than 1700 ms.
        main.onBackPressed();
        Screens.pass(100);
        assertEquals(again, Screens.toast());
        assertFalse(main.isFinishing());
        Screens.pass(1600); // the window closes: the next press counts as a first one again
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Screens.pass(500);
        main.onBackPressed();
        Screens.pass(100);
        assertTrue(main.isFinishing());
    }
}
