package com.quavatro.ingkee.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.ui.room.roomparam.RoomParcelableParam;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.activity.ChargeActivity;
import com.quavatro.ingkee.v1.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendState;

/** inke:// links open the charge page and a live's room; a web page opens and closes cleanly. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DeepLinkTest {

    @Test
    public void linksOpenChargeRoomAndWebPage() throws Exception {
        BackendState s = Screens.backend().state();
        BackendState.User u = s.createUser("link" + System.nanoTime() % 100000);
        Screens.logIn(s, u);
        BackendState.User anchor = s.createUser("anchor" + System.nanoTime() % 100000);
        // live.id is what the link carries and what the room's parameters must echo.
        BackendState.Live live = s.startLive(anchor.id, "deep link live", "Beijing");

        // A new process: no room or charge page was opened in the last seconds (the openers' throttles).
        Screens.freshThrottles();

        // The shadow keeps the queue of started intents that the rest of the test reads.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Lets 300 ms of startup run, so the main page's own intents are queued before they are
        // drained.
        Screens.waitFor(() -> false, 300);
        Screens.drainStarted(); // what the main page itself opened

        // The charge link starts its page at once, so its intent is read without waiting.
        LinkRouter.handleLink(main, "inke://?pname=charge", 3);
        Intent charge = app.getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());

        // The live link needs a server lookup before the room starts, hence the wait.
        LinkRouter.handleLink(main, "inke://?live=" + live.id, 3);
        assertTrue(Screens.waitFor(() -> app.peekNextStartedActivity() != null, 10000));
        Intent room = app.getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // The room's parameters travel as a parcelable under "room_params".
        RoomParcelableParam param = room.getParcelableExtra("room_params");
        assertEquals(live.id, param.live_id);

        // The page is served by the backend on its local port.
        String url = "http://127.0.0.1:" + Screens.backend().port() + "/page/help";
        InKeWebActivity.openLink(main, new WebKitParam("Help", url));
        Intent web = app.getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), web.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<InKeWebActivity> page =
                Robolectric.buildActivity(InKeWebActivity.class, web).setup();
        assertEquals("Help", ((TextView) page.get().findViewById(R.id.title)).getText().toString());
        String loaded = shadowOf((android.webkit.WebView) page.get().findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded url must be url followed by "?", so the page adds query parameters to the
        // given address.
        assertTrue(loaded, loaded.startsWith(url + "?"));

        // Back must finish the page; pause, stop and destroy then run its teardown.
        page.get().findViewById(R.id.back).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // Lets work posted during teardown run before checking that nothing started.
        Screens.waitFor(() -> false, 300);
        assertNull(app.getNextStartedActivity()); // closing a web page opens nothing (no blacklist)
    }

    /** A live link in the form LinkRouter documents (inke://in/?live=…), followed while logged out: the room asks for a login. */
    @Test
    public void documentedRoomLinkWhileLoggedOutAsksForLogin() throws Exception {
        BackendState s = Screens.backend().state();
        // Only the anchor exists as a user here; the viewer is logged out on the next line.
        BackendState.Live live = s.startLive(s.createUser("anchor" + System.nanoTime() % 100000).id, "open to all", "Beijing");
        // Without a login, the room is expected to ask for one.
        UserManager.getInstance().logout();
        Screens.freshThrottles();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A plain Activity as the caller shows the router needs no main page.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        LinkRouter.handleLink(caller, "inke://in/?live=" + live.id, 3);
        assertTrue(Screens.waitFor(() -> app.peekNextStartedActivity() != null, 10000));
        Intent room = app.getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // Building the room runs its start-up, which checks for a login.
        Robolectric.buildActivity(RoomActivity.class, room).setup();
        Screens.pass(300); // requireLogin opens the login page after 300 ms
        // The next started intent must be the login page.
        assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }
}
