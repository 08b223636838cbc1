package com.quavatro.ingkee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.account.LoginResultModel;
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

/** Job 4 part: the session check on the main page, and exit on a double back press. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MainPageTest {

    /** The text of the app's own toast (CustomToast, a window of its own), or null while none is up. */
    private static String toast() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            TextView t = v.findViewById(R.id.toast_text);
            if (t != null && v.getParent() != null) {
                return t.getText().toString();
            }
        }
        return null;
    }

    private static BackendState.User loggedIn(String nick) throws Exception {
        BackendState s = Screens.backend().state();
        Screens.waitFor(() -> ConfigUrl.IMAGE.getUrl().startsWith("http://127.0.0.1"), 10000);
        BackendState.User u = s.createUser(nick + System.nanoTime() % 100000);
        LoginResultModel login = new LoginResultModel();
        login.uid = u.id;
        login.session = s.login(u);
        UserManager.getInstance().setLoginResult(login);
        return u;
    }

    @Test
    public void expiredSessionGoesToLogin() throws Exception {
        BackendState.User u = loggedIn("expired");
        // The third-party token's expiry, as AccountCtrl stores it at login, has passed...
        PrefsCache.getInstance().putLong("login_expire_time", System.currentTimeMillis() - 1000);
        PrefsCache.getInstance().commitEdits();
        // ...and the server has ended the session.
        Screens.backend().state().logout(u.id);

        try {
            MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
            assertTrue(Screens.waitFor(() -> main.isFinishing(), 10000));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(UserManager.getInstance().isLogin());
            Screens.pass(300);
            assertEquals(main.getString(R.string.login_session_timeout), toast());
        } finally {
            PrefsCache.getInstance().putLong("login_expire_time", -1);
            PrefsCache.getInstance().commitEdits();
        }
    }

    @Test
    public void doubleBackExits() throws Exception {
        loggedIn("back");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Screens.waitFor(() -> false, 500);
        String again = main.getString(R.string.tip_base_exit);

        main.onBackPressed();
        Screens.pass(100);
        assertEquals(again, toast());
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
