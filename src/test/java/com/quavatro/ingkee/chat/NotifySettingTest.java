/*
 * One Robolectric test covers the push-notification settings page. User A follows X, so X is
 * listed on the page. A tap on the icon in X's row must add X to A's private notifyBlocked set in
 * the backend, and turning off the global toggle, which the server reported as on, must clear A's
 * notifyOn and hide the per-user list.
 */
package com.quavatro.ingkee.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.user.UserSettingMsgNoDisturbActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendState;

/** In "manage push", turning off followed user X (USER_NOTIFY_BLOCK) and the global switch (USER_NOTIFY_SWITCH) reach the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class NotifySettingTest {

    @Test
    public void turnOffUserAndGlobalPush() throws Exception {
        BackendState s = Screens.backend().state();
        long n = System.nanoTime() % 100000;
        BackendState.User a = s.createUser("notifyA" + n), x = s.createUser("notifyX" + n);
        // Following X is what puts X on the page's list of users whose pushes can be turned off.
        s.follow(a.id, x.id);
        Screens.logIn(s, a);
        // This is the live backend set, so the wait below sees X's id as soon as the server stores
        // it.
        Set<Integer> blocked = ReflectionHelpers.getField(a, "notifyBlocked");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openUserSettingMsgNoDisturb(caller);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserSettingMsgNoDisturbActivity.class.getName(), open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UserSettingMsgNoDisturbActivity.class, open).setup().get();
        assertTrue("X listed", Screens.waitFor(() -> Screens.texts(page).contains(x.nick), 5000));
        Screens.show(page);

        ListView list = page.findViewById(R.id.listview);
        // A follows only X, so the first row is X's.
        View row = list.getChildAt(0);
        row.findViewById(R.id.img_msg).performClick();
        assertTrue("USER_NOTIFY_BLOCK stored", Screens.waitFor(() -> blocked.contains(x.id), 5000));

        ToggleButton push = page.findViewById(R.id.togglebtn_msg);
        // The toggle starts in the state the server reports, and that state must be on before it
        // can be switched off.
        assertTrue(Screens.waitFor(push::isChecked, 5000)); // USER_NOTIFY_STAT: on
        push.performClick();
        assertTrue("USER_NOTIFY_SWITCH off stored", Screens.waitFor(() -> !a.notifyOn, 5000));
        // With the global switch off, the per-user list is hidden.
        assertTrue(list.getVisibility() != View.VISIBLE);
        Screens.show(page);
        assertFalse(a.notifyOn);
    }
}
