/*
 * One Robolectric test covers blocking a user and then unblocking them. User A blocks B from B's
 * profile page and confirms the tip dialog, and the blacklist page then lists B's nick. A long
 * press on that row and a second confirmation remove B, and the page shows its empty-list text.
 * The backend's private set of A's blocked ids, read through reflection, is checked after each
 * step alongside the screen.
 */
package com.quavatro.ingkee.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.v1.chat.ui.chat.BlackListActivity;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.user.OtherUserHomeActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendState;

/** A blocks B from B's profile (USER_BLACK); B is listed in the blacklist; long-press → remove (USER_DELBLACK) → gone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class BlackListTest {

    @Test
    public void blockedUserListedThenRemoved() throws Exception {
        BackendState s = Screens.backend().state();
        // One random suffix is shared by both names so that this run's pair of users stays
        // distinct from earlier runs in the same backend.
        long n = System.nanoTime() % 100000;
        BackendState.User a = s.createUser("blackA" + n), b = s.createUser("blackB" + n);
        Screens.logIn(s, a);
        // This is the live set held by A in the backend, so the waits below see each change as
        // soon as the server stores it.
        Set<Integer> blacks = ReflectionHelpers.getField(a, "blacks");

        // A bare activity serves only as the context the Navigator starts screens from.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openOtherUserHome(caller, b.id, false);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<OtherUserHomeActivity> profileCtl = Robolectric.buildActivity(OtherUserHomeActivity.class, home).setup();
        Activity profile = profileCtl.get();
        // The block label appears only after B's profile has loaded.
        assertTrue(Screens.waitFor(() -> Screens.texts(profile).contains("拉黑"), 5000));
        profile.findViewById(R.id.txt_lahei).performClick();
        confirm();
        assertTrue("USER_BLACK stored", Screens.waitFor(() -> blacks.contains(b.id), 5000));
        // After blocking, the profile's label changes to the unblock text, which shows the page
        // read the new state.
        assertTrue(Screens.waitFor(() -> Screens.texts(profile).contains("解除拉黑"), 5000));
        profileCtl.pause().stop().destroy(); // back, then Me → settings → blacklist

        Navigator.openBlackList(caller);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlackListActivity.class.getName(), open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(BlackListActivity.class, open).setup().get();
        // The blacklist is loaded from the server, so the test waits until B's nick appears.
        assertTrue("B listed", Screens.waitFor(() -> Screens.texts(page).contains(b.nick), 5000));
        Screens.show(page);

        ListView list = page.findViewById(R.id.blacklist_listview);
        // A long press on the first row, as the list reports it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        confirm();
        assertTrue("USER_DELBLACK stored", Screens.waitFor(() -> !blacks.contains(b.id), 5000));
        // Removal must both empty the list and bring up the page's empty-list text.
        assertTrue("B gone from the list", Screens.waitFor(() -> !Screens.texts(page).contains(b.nick)
                && Screens.texts(page).contains("暂无黑名单"), 5000));
        Screens.show(page);
        // Checked once more after the page is shown, so that no late update puts B back.
        assertFalse(blacks.contains(b.id));
    }

    /** Taps the confirm button of the tip dialog now showing. */
    private static void confirm() {
        // Waits up to 2 s for a dialog to be showing, and the result is ignored, so the next lines
        // take whatever dialog was shown last.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_confirm).performClick();
        // A short pause after the tap lets the click's work start before the caller begins
        // polling.
        Screens.waitFor(() -> false, 100);
    }
}
