/*
 * Walks from the main page's settings button to the settings screen, taps logout and checks the
 * result. Each screen is built with Robolectric from the intent the previous click started, with
 * short pauses for loading. Logout must finish the settings screen, start the login screen, and
 * leave no login in UserManager or in the cached login file.
 */
package com.quavatro.ingkee.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.ui.activity.login.LoginActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Me → Settings → Logout → the login screen, with the login state cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LogoutTest {

    @Test
    public void logoutFromSettingsOpensLogin() throws Exception {
        // loggedIn is given "logout", so the test starts with a logged-in user.
        Screens.loggedIn("logout");

        Application app = RuntimeEnvironment.getApplication();
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Screens.waitFor(() -> false, 300);
        main.findViewById(R.id.btn_setting).performClick(); // the Me tab's header
        // The click only records the intent; the settings screen is built from it on the next
        // lines.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), open.getComponent().getClassName());
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, open).setup().get();
        Screens.waitFor(() -> false, 300);

        Screens.touch(settings.findViewById(R.id.btn_logout));
        // The pause lets the logout work finish before its effects are checked.
        Screens.waitFor(() -> false, 300);

        assertTrue(settings.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin());
        // The cached login file reads back as null after logout.
        assertNull(AppUtils2.readObject(AppUtils2.getLoginCachePath()));
    }
}
