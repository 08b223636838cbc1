/*
 * Checks three pieces of outside code through the app's own paths against a loopback backend. A
 * click on the empty Follow page's go-to-hot button moves the hall's pager from page 0 to 1. The
 * launcher's splash view has a Fresco hierarchy and gets a controller once a backend image is
 * loaded into it. BlackManager's block and block-status requests reach the backend and their
 * replies come back. The @Before method fetches the backend state for each test, and two of the
 * tests log a fresh user in first.
 */
package com.quavatro.ingkee.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.chat.model.black.BlackManager;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.ui.activity.IngkeeLauncher;

import org.apache.http.Header;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendState;

/** Outside code as the app uses it: EventBus between its views, Fresco from its init, HTTP through HttpClientUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class OutsideCodeTest {

    /**
     * Backend state shared by the helpers, fetched again before each test.
     */
    private BackendState state;

    @Before
    public void backend() throws Exception {
        state = Screens.backend().state();
        Screens.configLoopback();
    }

    /** Logs a fresh backend user in as the app keeps a login: the result, then its own profile sync. */
    private BackendState.User login(String nick) {
        BackendState.User u = state.createUser(nick);
        // The session that the backend's login returns is handed to the app together with the
        // user's id.
        Screens.logInSynced(u.id, state.login(u));
        return u;
    }

    @Test
    public void goToHotOnTheEmptyFollowPageIsPostedToTheHall() {
        login("Bus");
        Activity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        main.findViewById(R.id.tv_hall_follow).performClick();
        // Waits up to 10 s for the empty page's button; the pager must still be on page 0 at that
        // point.
        Screens.waitFor(() -> main.findViewById(R.id.btn_goto_hot) != null, 10000);
        assertEquals(0, pager.getCurrentItem());

        main.findViewById(R.id.btn_goto_hot).performClick();
        // The page change is not immediate, so the test waits up to 2 s for page 1 before
        // asserting it.
        Screens.waitFor(() -> pager.getCurrentItem() == 1, 2000);

        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void frescoIsUpAndTheSplashShowsItsDraweeView() {
        // Set before the launcher is built, so its setup already sees the flag.
        IngkeeLauncher.showFlash = true;
        Activity launcher = Robolectric.buildActivity(IngkeeLauncher.class).setup().get();
        SimpleDraweeView flash = launcher.findViewById(R.id.img_flash);
        assertNotNull(Fresco.getImagePipeline());
        assertNotNull(flash.getHierarchy());

        // The backend stores these bytes with a png extension and returns a name, which buildUrl
        // turns into the address handed to the loader.
        String image = state.putImage(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "png");
        ImageLoader.load(flash, ImageUrlBuilder.buildUrl(image), ImageRequest.ImageType.DEFAULT);

        // A controller on the view shows that the request reached Fresco; the image content itself
        // is not checked.
        assertNotNull(flash.getController());
    }

    @Test
    public void httpClientUtilCarriesABlockToTheBackendAndItsStateBack() throws Exception {
        BackendState.User other = state.createUser("Blocked");
        login("Blocker");
        AtomicReference<String> posted = new AtomicReference<>(), stat = new AtomicReference<>();

        // The other user's id goes in a JSON array; the handler writes the outcome into posted,
        // which the test then polls.
        BlackManager.getInstance().addBlack(new JSONArray().put(other.id), handler(posted));
        assertTrue(Screens.waitFor(() -> posted.get() != null, 10000));
        BlackManager.getInstance().requestBlackStats(String.valueOf(other.id), handler(stat));
        assertTrue(Screens.waitFor(() -> stat.get() != null, 10000));

        // A success reads "<status> <body>", so it must begin with "200 "; on failure the whole
        // outcome string is the assertion message.
        assertTrue(posted.get(), posted.get().startsWith("200 "));
        assertTrue(stat.get(), stat.get().contains("\"stat\":\"blacklist\""));
    }

    /**
     * Turns either outcome into one string in out, so a test can wait for it to become non-null: a
     * success gives "<status> <body>" and a failure "failed <status> <body> <error>".
     */
    private static TextHttpResponseHandler handler(AtomicReference<String> out) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                out.set(status + " " + body);
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                out.set("failed " + status + " " + body + " " + error);
            }
        };
    }
}
