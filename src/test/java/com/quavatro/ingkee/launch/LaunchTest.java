package com.quavatro.ingkee.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.activity.IngkeeLauncher;
import com.quavatro.ingkee.v1.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendState;

/** The splash, then after 2 s the login screen or the main page by login state; an ad tap opens its link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LaunchTest {

    /**
     * Runs before launch(): it starts or reuses the backend and waits until the config points at
     * loopback.
     */
    private static BackendState state() throws Exception {
        BackendState s = Screens.backend().state();
        Screens.configLoopback();
        IngkeeLauncher.showFlash = true; // a new process: the splash has not been shown yet
        return s;
    }

    private static IngkeeLauncher launch() {
        return Robolectric.buildActivity(IngkeeLauncher.class).setup().get();
    }

    @Test
    public void freshInstallShowsSplashThenLogin() throws Exception {
        state();
        // UserManager is a singleton, so a login left by an earlier test in this JVM is cleared
        // and the launcher takes the logged-out path.
        UserManager.getInstance().logout();
        IngkeeLauncher launcher = launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertNotNull(launcher.findViewById(R.id.img_flash));
        Screens.pass(1900);
        // peek leaves the intent queued; at 1.9 s nothing has started, and at 2.1 s below the
        // login screen has, which brackets the 2 s delay.
        assertNull(app.peekNextStartedActivity());
        assertFalse(launcher.isFinishing());
        Screens.pass(200);
        // get removes the intent it returns from the queue.
        Intent next = app.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void loggedInGoesToMainPage() throws Exception {
        BackendState s = state();
        // nanoTime modulo 100000 gives a suffix from 0 to 99999, so users made in one backend run
        // get differing nicks.
        BackendState.User u = s.createUser("launch" + System.nanoTime() % 100000);
        Screens.logIn(s, u);
        IngkeeLauncher launcher = launch();
        // 2.1 s is just past the 2 s splash delay.
        Screens.pass(2100);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void adTapOpensItsLink() throws Exception {
        BackendState s = state();
        UserManager.getInstance().logout();
        String link = "http://127.0.0.1:" + Screens.backend().port() + "/ad/page" + System.nanoTime();
        s.addAd(s.putImage(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "png"), link);
        IngkeeLauncher launcher = launch();
        View image = launcher.findViewById(R.id.img_flash);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A tap before the ad has arrived does nothing; tap until the served ad is there.
        assertTrue(Screens.waitFor(() -> {
            // performClick calls the listener directly, with no touch dispatch; between tries
            // waitFor idles the main looper so the ad fetch can finish.
            image.performClick();
            return app.peekNextStartedActivity() != null;
        }, 10000));
        Intent next = app.getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), next.getComponent().getClassName());
        // The web screen gets its target as a serialized WebKitParam under WEBKIT_PARAMS.
        WebKitParam param = (WebKitParam) next.getSerializableExtra("WEBKIT_PARAMS");
        // The URL passed as the message shows what arrived if the prefix check fails.
        assertTrue(param.getUrl(), param.getUrl().startsWith("http://127.0.0.1:" + Screens.backend().port() + "/ad/page"));
    }
}
