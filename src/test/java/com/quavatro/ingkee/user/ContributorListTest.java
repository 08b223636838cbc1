/*
 * Builds a star who received gifts from 12 fans in different amounts, opens the star's profile and
 * taps the contributor strip. The ranking page is built from the intent that the tap started. Its
 * first load must hold 10 contributors ordered by amount from the highest down, with matching
 * amounts. Tapping the list's last row loads the remaining two, and the lowest giver ends the
 * list.
 */
package com.quavatro.ingkee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.user.GiftContributorModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.GiftContributorListActivity;
import com.quavatro.ingkee.v1.ui.activity.user.OtherUserHomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.BackendState;

/**
 * A star who got gifts from 12 fans; on the star's profile, tap the contributor strip → the
 * contributor ranking (USER_STATIATIC_CONTRIBUTION) lists them by gold, highest first, with the amounts;
 * scrolling to the end loads the 11th and 12th.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ContributorListTest {

    @Test
    public void rankedByGoldThenNextPage() throws Exception {
        BackendState s = Screens.backend().state();
        long n = System.nanoTime() % 100000;
        BackendState.User star = s.createUser("star" + n), me = s.createUser("viewer" + n);
        List<BackendState.User> fans = new ArrayList<>();
        for (int i = 1; i <= 12; i++) { // fan i gives i*7 gold, so fan 12 ranks first
            BackendState.User f = s.createUser("fan" + i + "_" + n);
            s.addGold(f.id, i * 7);
            // spend is called by name through ReflectionHelpers with the types (User, User, long);
            // fan i pays i*7 gold to the star, so fan 3 pays 21 and fan 12 pays 84.
            ReflectionHelpers.callInstanceMethod(s, "spend", ClassParameter.from(BackendState.User.class, f),
                    ClassParameter.from(BackendState.User.class, star), ClassParameter.from(long.class, (long) i * 7));
            fans.add(f);
        }
        // The viewer logs in only after the gifts, so the profile load already sees every
        // contribution.
        Screens.logIn(s, me);

        // A bare Activity is used as the caller so that Navigator can start the profile intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openOtherUserHome(caller, star.id, false);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity profile = Robolectric.buildActivity(OtherUserHomeActivity.class, home).setup().get();
        // The profile counts as loaded once the star's nick is in its text.
        assertTrue(Screens.waitFor(() -> Screens.texts(profile).contains(star.nick), 5000));
        Screens.pass(1500); // Navigator's repeat-tap guard
        Screens.touch(profile.findViewById(R.id.userhome_gift_contributors));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GiftContributorListActivity.class.getName(), open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(GiftContributorListActivity.class, open).setup().get();
        ListView list = page.findViewById(R.id.listview);

        // The first page has 10 of the 12 contributors.
        assertTrue("first page of 10", Screens.waitFor(() -> ranked(list).size() == 10, 10000));
        List<GiftContributorModel> top = ranked(list);
        // Row i holds fan 12−i with (12−i)*7 gold: row 0 is fan 12 with 84, row 9 is fan 3 with
        // 21.
        for (int i = 0; i < 10; i++) {
            assertEquals(fans.get(11 - i).id, top.get(i).user.id);
            assertEquals((12 - i) * 7, top.get(i).contribution);
        }
        List<String> texts = Screens.texts(page);
        Screens.show(page);
        // The top row shows fan 12's nick and the amount 84 with its label.
        assertTrue(texts.toString(), texts.contains(fans.get(11).nick) && texts.contains("贡献 84"));

        // At the end of the list, tap the "more" footer.
        list.setSelection(list.getCount() - 1);
        Screens.waitFor(() -> false, 200);
        // The last child is the footer row; its adapter position is the first visible position
        // plus its child index.
        int last = list.getChildCount() - 1;
        list.performItemClick(list.getChildAt(last), list.getFirstVisiblePosition() + last, 0);
        // Reaching 12 shows that the second page, holding fans 2 and 1, was appended to the first.
        assertTrue("next page", Screens.waitFor(() -> ranked(list).size() == 12, 10000));
        assertEquals(fans.get(0).id, ranked(list).get(11).user.id);
        // The lowest giver, fan 1, ends the list with 7 gold.
        assertEquals(7, ranked(list).get(11).contribution);
    }

    /**
     * Collects only GiftContributorModel rows, so the footer row is not counted.
     */
    private static List<GiftContributorModel> ranked(ListView list) {
        List<GiftContributorModel> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof GiftContributorModel) {
                out.add((GiftContributorModel) list.getItemAtPosition(i));
            }
        }
        return out;
    }
}
