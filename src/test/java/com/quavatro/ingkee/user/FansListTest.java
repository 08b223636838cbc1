/*
 * Checks the fans list. A new user gets twelve followers on the backend, logs in, and opens the
 * fans list from the Me tab. The test waits for the first ten rows and compares them with the
 * creation order. If the next page has not loaded by itself, it clicks the list's footer, then
 * expects all twelve in order. Finally a tap on the first drawn row must start the fan's home page
 * carrying that fan's id.
 */
package com.quavatro.ingkee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.entity.user.UserFollowingOrFanModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.activity.user.OtherUserHomeActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendState;

/** Me → fans → the server's fans, ten a page and more at the bottom; a row opens that fan's home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FansListTest {

    /** The nicks of the rows the list holds (the footer excluded). */
    private static List<String> nicks(ListView rows) {
        // Reads the adapter's items rather than the drawn views, so rows scrolled off screen still
        // count.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            // Only fan models are kept, which drops the footer and any other non-fan entry.
            if (item instanceof UserFollowingOrFanModel) out.add(((UserFollowingOrFanModel) item).user.nick);
        }
        return out;
    }

    @Test
    public void ownFansListPagesAndOpensAFan() throws Exception {
        BackendState s = Screens.backend().state();
        BackendState.User me;
        List<BackendState.User> fans = new ArrayList<>();
        LoginResultModel login = new LoginResultModel();
        synchronized (s) {
            me = s.createUser("star" + System.nanoTime() % 100000);
            // Twelve fans is two more than a page of ten, so the second page is needed to see them
            // all.
            for (int i = 0; i < 12; i++) {
                BackendState.User f = s.createUser("fan" + i + "-" + me.id);
                // follow(f.id, me.id) makes each new user a fan of me; expected later keeps this
                // creation order.
                s.follow(f.id, me.id);
                fans.add(f);
            }
            login.uid = me.id;
            login.session = s.login(me);
        }
        UserManager.getInstance().setLoginResult(login);
        Application app = RuntimeEnvironment.getApplication();

        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Screens.meTab(main);
        assertTrue(Screens.waitFor(() -> Screens.texts(main).contains(me.nick), 10000));
        Screens.touch(main.findViewById(R.id.btn_fans));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), open.getComponent().getClassName());
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, open).setup().get();

        // The first page: ten of the server's fans, drawn on the next frames (the clock runs on while waiting).
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Each poll advances the clock 20 ms so frames get drawn. Both ten loaded items and at
        // least one drawn row are needed before comparing.
        assertTrue(Screens.waitFor(() -> { Screens.pass(20); return nicks(rows).size() >= 10 && rows.getChildCount() > 0; }, 10000));
        List<String> expected = new ArrayList<>();
        for (BackendState.User f : fans) expected.add(f.nick);
        // Only the first ten are compared, because the first page holds ten.
        assertEquals(expected.subList(0, 10), nicks(rows).subList(0, 10));
        Screens.show(list);
        // Copied because retainAll changes the list; what remains are fan nicks actually drawn on
        // screen.
        List<String> onScreen = new ArrayList<>(Screens.texts(list));
        onScreen.retainAll(expected);
        assertTrue(onScreen.toString(), !onScreen.isEmpty());

        // At the bottom the rest loads (by itself once the list rests there, or on a tap of the footer).
        if (nicks(rows).size() < 12) {
            // The footer is the adapter's last entry; with ten rows loaded and only the footer
            // added, its position is 10.
            int footer = rows.getAdapter().getCount() - 1;
            View more = rows.getAdapter().getView(footer, null, rows); // the list's own "more" footer
            assertEquals(View.VISIBLE, more.getVisibility());
            // Clicks the footer's position as a tap would, which asks for the next page.
            rows.performItemClick(more, footer, rows.getAdapter().getItemId(footer));
        }
        // Exactly 12 is required, so a page appended twice would fail here.
        assertTrue(Screens.waitFor(() -> nicks(rows).size() == 12, 10000));
        assertEquals(expected, nicks(rows));

        // Tap a fan's row: that fan's home page opens.
        Screens.pass(100);
        View row = rows.getChildAt(0);
        // getChildAt(0) is the first drawn row, which may not be position 0, so the model is
        // looked up through its real position.
        UserFollowingOrFanModel item = (UserFollowingOrFanModel) rows.getItemAtPosition(rows.getPositionForView(row));
        row.performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(OtherUserHomeActivity.class.getName(), home.getComponent().getClassName());
        // The fan's id travels in the "userid" extra; 0 is the default when the extra is absent.
        assertEquals(item.user.id, home.getIntExtra("userid", 0));
    }
}
