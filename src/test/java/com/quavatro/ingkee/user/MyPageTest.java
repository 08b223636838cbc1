package com.quavatro.ingkee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendState;

/** The Me tab shows the user's level, diamonds and gold sent; tapping the level opens the level page, and the visits are logged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MyPageTest {

    @Test
    public void meTabShowsLevelAndDiamonds() throws Exception {
        BackendState s = Screens.backend().state();
        BackendState.User u;
        synchronized (s) {
            u = s.createUser("me" + System.nanoTime() % 100000);
            s.addGold(u.id, 120);
            u.spent = 250; // has sent 250 gold in gifts: level 6
            Screens.logIn(s, u);
        }

        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Screens.waitFor(() -> false, 300);
        Screens.meTab(main);

        TextView level = main.findViewById(R.id.my_level);
        TextView diamonds = main.findViewById(R.id.txt_my_account);
        TextView sent = main.findViewById(R.id.txt_account_inout);
        assertTrue(Screens.waitFor(() -> "6 级".equals(level.getText().toString())
                && "120".equals(diamonds.getText().toString().trim()) && "送出 250".equals(sent.getText().toString()), 10000));
        assertTrue(Screens.onScreen(main.findViewById(R.id.txt_username))); // the header is not covered
        Screens.show(main);

        diamonds.requestRectangleOnScreen(new Rect(0, 0, diamonds.getWidth(), diamonds.getHeight()), true); // scrolls down
        assertTrue(Screens.onScreen(level) && Screens.onScreen(diamonds));
        Screens.touch(main.findViewById(R.id.btn_my_level));
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), web.getComponent().getClassName());
        WebKitParam param = (WebKitParam) web.getSerializableExtra(WebKitParam.WEBKIT_PARAMS);
        assertTrue(param.getUrl(), param.getUrl().startsWith(ConfigUrl.RANK_INFO_PAGE.getUrl()));

        // The verification entry opens the verify page.
        Screens.touch(main.findViewById(R.id.myview_verify));
        param = (WebKitParam) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra(WebKitParam.WEBKIT_PARAMS);
        assertTrue(param.getUrl(), param.getUrl().startsWith(ConfigUrl.USER_INKE_VERIFY.getUrl()));

        // Each visit to the level page is logged (page view 2500 from "uc"); the app sends its logs four at a time.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.btn_my_level).performClick();
        }
        assertTrue("the page views reached the log server", Screens.waitFor(() -> logs(s).stream()
                .anyMatch(l -> l.startsWith("01321200\u00012500\u0002uc\u0001")), 10000));
    }

    private static java.util.List<String> logs(BackendState s) {
        synchronized (s) {
            return s.logs("common");
        }
    }
}
