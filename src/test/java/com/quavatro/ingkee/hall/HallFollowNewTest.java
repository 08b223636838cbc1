/*
 * Drives the main page's Follow and New hall tabs against a loopback backend, whose users, follows
 * and lives the tests create while holding the state's monitor. The first test logs a fan in and
 * checks that the Follow tab shows a followed star's live but not others. It then starts more
 * lives and checks they arrive after a pull-down, after a re-tap of the tab and after leaving the
 * tab and coming back. Finally it checks the New tab's first row and that a tap on its first cell
 * starts RoomActivity. The second test makes replays and drags the list up until two pages of ten
 * are listed. Gestures are built from MotionEvents by hand, settle draws a frame so the pager
 * finishes scrolling, and find, texts and names read views and adapters.
 */
package com.quavatro.ingkee.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.main.view.HomeHallFollowView;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.v1.chat.ui.recent.HallRecentView;
import com.quavatro.ingkee.v1.core.manager.UserInfoManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendState;

/** The hall's Follow tab lists a followed user's live and reloads on a pull and a re-tap; the New tab lists new lives, 3 a row, and opens the room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class HallFollowNewTest {

    /**
     * Robolectric's application, whose shadow records the intents that activities start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void followTabListsFollowedLiveAndNewTabOpensRoom() throws Exception {
        BackendState st = Screens.backend().state();
        // Waits up to 10 s for the image address to point at the local host; the outcome is not
        // asserted.
        Screens.waitFor(() -> ConfigUrl.IMAGE.getUrl().startsWith("http://127.0.0.1"), 10000);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Thread.sleep(1100); // lives of earlier tests are older than these
        BackendState.User x, me, later, third;
        // Holding the state's monitor keeps other code that locks the same object from seeing the
        // setup half done.
        synchronized (st) {
            x = st.createUser("Star" + System.nanoTime() % 100000);
            me = st.createUser("Fan" + System.nanoTime() % 100000);
            later = st.createUser("Later" + System.nanoTime() % 100000);
            third = st.createUser("Third" + System.nanoTime() % 100000);
            st.follow(me.id, x.id);
            st.follow(me.id, later.id);
            st.follow(me.id, third.id);
            st.startLive(x.id, "#follow# " + x.nick, "Shenzhen");
            // Two lives by users the fan does not follow: they must stay off the Follow tab but
            // appear on the New tab.
            for (String city : new String[]{"Wuhan", "Xiamen"}) {
                st.startLive(st.createUser("New" + city).id, "new in " + city, city);
            }
        }
        // Logs in by hand: a result carrying the fan's uid and backend session is set, the profile
        // is synced, and the test waits until the synced user's id is the fan's.
        LoginResultModel r = new LoginResultModel();
        r.uid = me.id;
        r.session = st.login(me);
        UserManager.getInstance().setLoginResult(r);
        UserInfoManager.getInstance().sync();
        assertTrue(Screens.waitFor(() -> UserManager.getInstance().getUser() != null
                && UserManager.getInstance().getUser().id == me.id, 10000));

        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone used by touch
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // A condition that is never true makes waitFor simply run for 500 ms, giving the page's
        // first loads time; the same pattern recurs below.
        Screens.waitFor(() -> false, 500);
        TextView followTab = main.findViewById(R.id.tv_hall_follow), hotTab = main.findViewById(R.id.tv_hall_hot);
        Screens.touch(followTab);
        assertNotEquals("the selected tab is coloured apart", hotTab.getCurrentTextColor(), followTab.getCurrentTextColor());
        settle(main);
        // Found by type across the whole window rather than by id, taking the first match.
        View follow = find(main.getWindow().getDecorView(), HomeHallFollowView.class);
        assertTrue(Screens.waitFor(() -> texts(follow).contains("#follow# " + x.nick), 10000));
        // A live by a user the fan does not follow must not appear on the Follow tab.
        assertFalse(texts(follow).contains("new in Wuhan"));

        // A followed user who goes live after the tab loaded appears on a pull; a re-tap of the tab reloads it too.
        ListView list = follow.findViewById(R.id.listview);
        synchronized (st) {
            st.startLive(later.id, "live of " + later.nick, "Xiamen");
        }
        // A pull-down from the top: down at y 20, ten moves of 40 px at 20 ms steps down to y 420,
        // then up at 300 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 20 + i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 420, 0));
        assertTrue(Screens.waitFor(() -> names(list).contains("live of " + later.nick), 10000));
        synchronized (st) {
            // A second start by the same user gives a new live name, so only a reload can show it.
            st.startLive(later.id, "again " + later.nick, "Xiamen");
        }
        Screens.pass(1000);
        Screens.touch(followTab);
        assertTrue(Screens.waitFor(() -> names(list).contains("again " + later.nick), 10000));
        // Once the new live is listed, the refresh that the re-tap started must also have ended.
        assertFalse(((RefreshableListView) list).isRefreshing());

        // Another tab and back while a third goes live: each row shows the item its adapter holds there.
        Screens.touch(hotTab);
        settle(main);
        synchronized (st) {
            st.startLive(third.id, "live of " + third.nick, "Xiamen");
        }
        Screens.touch(followTab);
        Screens.waitFor(() -> false, 1000);
        // Compares each visible child with the adapter item at its position (first visible
        // position plus child index), so a row still showing an older item after the reload fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof HallItemModel && ((HallItemModel) item).live != null) {
                assertTrue(texts(list.getChildAt(i)).contains(((HallItemModel) item).live.name));
            }
        }

        Screens.touch(main.findViewById(R.id.tv_hall_new));
        settle(main);
        View recent = find(main.getWindow().getDecorView(), HallRecentView.class);
        // The newest lives, three to a row: the first row holds the three started above.
        assertTrue(Screens.waitFor(() -> recent.findViewById(R.id.ll_hall_recent_one_root) != null, 10000));
        // The row is the first cell's parent, so the count and city checks cover every cell in
        // that row.
        ViewGroup row = (ViewGroup) recent.findViewById(R.id.ll_hall_recent_one_root).getParent();
        assertEquals(3, row.getChildCount());
        List<String> cities = texts(row);
        assertTrue(cities.toString(), cities.containsAll(Arrays.asList("Shenzhen", "Wuhan", "Xiamen")));
        Screens.show(main);
        View first = row.getChildAt(0);
        // Empties the record of started intents, so the next one read is the one this click
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        first.performClick();
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        ActivityController<RoomActivity> roomPage = Robolectric.buildActivity(RoomActivity.class, room).setup();
        Screens.waitFor(() -> false, 500);
        Screens.show(roomPage.get());
        // Moves the room through pause, stop and destroy, so its work ends with the test.
        roomPage.pause().stop().destroy();
    }

    /** The Follow tab's replays come 10 a page; a finger scrolled to the end loads the next page from the replay after the last one shown. */
    @Test
    public void replaysPageOnWithoutSkipping() throws Exception {
        BackendState st = Screens.backend().state();
        Screens.configLoopback();
        BackendState.User star, me;
        List<String> replays = new ArrayList<>();
        synchronized (st) {
            star = st.createUser("Rec" + System.nanoTime() % 100000);
            me = st.createUser("Viewer" + System.nanoTime() % 100000);
            st.follow(me.id, star.id);
            // Only the first 20 names, replays 0 to 19, are expected: two full pages of ten.
            for (int i = 0; i < 22; i++) { // each start ends the live before it, which becomes a replay
                st.startLive(star.id, "replay " + i + " " + star.nick, "Shenzhen");
                if (i < 20) {
                    replays.add("replay " + i + " " + star.nick);
                }
            }
        }
        Screens.logInSynced(me.id, st.login(me));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Screens.waitFor(() -> false, 500);
        Screens.touch(main.findViewById(R.id.tv_hall_follow));
        settle(main);
        ListView list = find(main.getWindow().getDecorView(), HomeHallFollowView.class).findViewById(R.id.listview);
        // Before any scrolling, exactly ten of the expected replays must be listed: the first
        // page.
        assertTrue(Screens.waitFor(() -> names(list).stream().filter(replays::contains).count() == 10, 10000));
        // Two full pages: the second starts with the eleventh replay.
        for (int i = 0; i < 40 && !names(list).containsAll(replays); i++) { // drags up, held still before lifting
            // Each pass drags from 5 px above the bottom towards the top in ten moves, e.g. h 800
            // gives steps of 79 px ending at y 5, holds there until 600 ms, then lifts at 700 ms;
            // it stops after 40 passes or once all 20 names are listed.
            long t = SystemClock.uptimeMillis();
            int h = list.getHeight();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h - 5, 0));
            for (int y = 1; y <= 10; y++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 20, MotionEvent.ACTION_MOVE, 100, h - 5 - y * (h - 10) / 10, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 100, 5, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 5, 0));
            // Time for the next page's request to come back before the next drag.
            Screens.pass(300);
            Screens.waitFor(() -> false, 200);
        }
        assertTrue(names(list).toString(), names(list).containsAll(replays));
        Screens.show(main);
    }

    /** The pager's page change scrolls on drawn frames, as on a phone: let it run and draw a frame. */
    private static void settle(Activity activity) {
        Screens.pass(1000);
        View root = activity.getWindow().getDecorView();
        // The bitmap is at least 1 by 1 because createBitmap rejects a zero width or height, which
        // a window not yet laid out would give.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.pager).computeScroll(); // the frame's scroll step, which drawing in legacy graphics skips
        Screens.pass(100);
    }

    /** The lives that the list's adapter holds, by name. */
    private static List<String> names(ListView list) {
        // Reads the adapter, not the child views, so rows scrolled out of view count too; rows
        // with no live are skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HallItemModel && ((HallItemModel) item).live != null) {
                out.add(((HallItemModel) item).live.name);
            }
        }
        return out;
    }

    /**
     * Depth-first search that tests the view itself before its children and returns the first
     * match in child order, or null if none matches.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Trimmed texts of the visible TextViews under v, in depth-first order.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Skipping a hidden view skips its whole subtree, so text inside a hidden parent is never
        // collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
