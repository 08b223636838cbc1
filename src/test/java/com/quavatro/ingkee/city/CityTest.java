/*
 * Robolectric tests of the area page and the city page, run against a loopback backend whose state
 * the tests seed. One test opens the area page through the navigator, taps the male entry, closes
 * the page, reads the stored sex choice from PrefsCache and then resets it. The other test starts
 * lives in two cities and waits for the hall's hot list to hold one of them. It then taps that
 * card's city label and checks that the city page lists both lives of that city and none from the
 * other. The helpers position and listed read the lists' HallItemModel rows by live id.
 */
package com.quavatro.ingkee.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.city.activity.CityActivity;
import com.quavatro.ingkee.ui.main.HomeChoiceAreaActivity;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import backend.BackendState;

/** The area page's sex choice is kept; the city label of a hall card opens that city's page, which lists the lives of that city only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CityTest {

    /**
     * Returns the adapter position of the first row whose live has the given id, or -1 while the
     * list lacks it; rows that are not HallItemModel or carry no live are skipped.
     */
    private static int position(ListView list, String liveId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof HallItemModel && ((HallItemModel) o).live != null && liveId.equals(((HallItemModel) o).live.id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the adapter rather than the child views, so rows scrolled out of view count too; being
     * a set, a live listed twice counts once.
     */
    private static Set<String> listed(ListView list) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof HallItemModel && ((HallItemModel) o).live != null) {
                ids.add(((HallItemModel) o).live.id);
            }
        }
        return ids;
    }

    @Test
    public void areaPageKeepsTheChosenSex() throws Exception {
        Screens.loggedIn("area");
        Activity hall = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openHallChoiceArea(hall); // as the hall's area entry does
        // The navigator only records a started intent under Robolectric, so the page is built here
        // from that intent.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(HomeChoiceAreaActivity.class, open).setup().get();
        try {
            TextView male = page.findViewById(R.id.tv_choice_sex_male);
            assertEquals(page.getString(R.string.choice_area_male), male.getText().toString());
            // The colour before the tap is kept so the test checks for a change rather than for
            // one particular colour.
            int unchosen = male.getCurrentTextColor();
            Screens.touch(page.findViewById(R.id.layout_choice_male));
            assertNotEquals("the chosen sex is marked", unchosen, male.getCurrentTextColor());
            Screens.touch(page.findViewById(R.id.btn_area_close));
            assertTrue(page.isFinishing());
            // After choosing the male entry and closing, the page must have stored 2 under
            // CHOICE_SEX_ZIP; the 0 passed here is only the default of the read.
            assertEquals(2, PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0));
        } finally {
            // Runs in finally, so a failed assertion still resets the stored choice to 0 and
            // commits it.
            PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", 0);
            PrefsCache.getInstance().commitEdits();
        }
    }

    @Test
    public void cityLabelListsOnlyThatCity() throws Exception {
        BackendState s = Screens.backend().state();
        Screens.configLoopback();
        // A suffix from the nanosecond clock keeps names apart from other tests' users on the
        // shared backend state; for example 1234567891 % 100000 gives 67891, so the user is
        // "city67891".
        long n = System.nanoTime() % 100000;
        BackendState.User me = s.createUser("city" + n);
        Screens.logIn(s, me);
        // Two Shenzhen lives, so the city page must list more than the tapped one; the Beijing
        // live must stay off it.
        BackendState.Live sz = s.startLive(s.createUser("sz" + n).id, "seaside " + n, "Shenzhen");
        BackendState.Live sz2 = s.startLive(s.createUser("sz2" + n).id, "harbour " + n, "Shenzhen");
        BackendState.Live bj = s.startLive(s.createUser("bj" + n).id, "hutong " + n, "Beijing");

        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        ListView hot = (ListView) main.findViewById(R.id.listview);
        assertNotNull(hot);
        assertTrue(Screens.waitFor(() -> position(hot, sz.id) >= 0, 15000));
        // The card as the hall's list shows it; its city label is the link.
        int at = position(hot, sz.id);
        // Scrolls the row into view so it has a child view; getChildAt counts visible children
        // only, so the adapter position is offset by the first visible position, e.g. position 7
        // with first visible 5 gives child 2.
        hot.setSelection(at);
        Screens.pass(100);
        View card = hot.getChildAt(at - hot.getFirstVisiblePosition());
        TextView city = (TextView) card.findViewById(R.id.txt_location);
        assertEquals("Shenzhen", city.getText().toString());
        Screens.touch(card.findViewById(R.id.lay_city));

        // The tap only records an intent, whose component names the activity to build next.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), open.getComponent().getClassName());
        CityActivity page = Robolectric.buildActivity(CityActivity.class, open).setup().get();
        assertEquals("Shenzhen", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> listed(list).contains(sz.id) && listed(list).contains(sz2.id), 10000));
        Screens.show(page);
        // Besides excluding the Beijing live, each listed id is checked against the backend's own
        // record of its city.
        assertFalse(listed(list).contains(bj.id));
        for (String id : listed(list)) {
            assertEquals("Shenzhen", s.live(id).city);
        }
    }
}
