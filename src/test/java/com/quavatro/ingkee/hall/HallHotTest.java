/*
 * Tests the hall's hot list on the main page against a loopback backend. The first test seeds a
 * host with a portrait and checks the host's row: its city, viewer text and cover address. It then
 * pulls down to load a later live and taps the host's row, checking that the started RoomActivity
 * carries that live's id. The second test picks the female entry and a per-run city on the area
 * page, pulls the list and waits until it holds only that city's woman. It then resets the stored
 * choices. row scrolls a live's row into view at a fixed 480 by 800 size, pullDown drags the list,
 * and coverUrl reads the address Fresco was asked to fetch.
 */
package com.quavatro.ingkee.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.HomeChoiceAreaActivity;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.ui.room.roomparam.RoomParcelableParam;
import com.quavatro.ingkee.v1.chat.model.hall.HallAreaModel;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import backend.BackendState;

/** The hall's hot list shows the lives started on the backend, refreshes on pull, opens a room on tap; the hall's area choice shapes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class HallHotTest {

    @Test
    public void hotListShowsLivesRefreshesAndOpensRoom() throws Exception {
        BackendState state = Screens.backend().state();
        assertTrue(Screens.configLoopback());
        BackendState.User host, me, second;
        BackendState.Live live;
        String session;
        synchronized (state) {
            // Created with an empty nick, which is then set from the id so it is unique per run;
            // id 42, say, gives "HallHost42".
            host = state.createUser("");
            host.nick = "HallHost" + host.id;
            host.portrait = state.putImage(new byte[]{1, 2, 3}, "jpg");
            me = state.createUser("HallViewer");
            session = state.login(me);
            live = state.startLive(host.id, "hall test", "Shenzhen");
            // A second live, so the list holds more than one row.
            state.startLive(state.createUser("HallOther").id, "a longer list", "Wuhan");
            // This user's live starts only after the list is first shown, so it can appear only
            // through the pull.
            second = state.createUser("");
            second.nick = "HallLate" + second.id;
        }
        Screens.relogIn(me.id, session);

        ActivityController<MainPageActivity> mainPage = Robolectric.buildActivity(MainPageActivity.class).setup();
        Activity main = mainPage.get();
        PullToRefreshListView list = main.findViewById(R.id.listview);
        assertTrue("the hot list shows the live", Screens.waitFor(() -> row(list, host.nick) != null, 15000));
        View row = row(list, host.nick);
        assertEquals("Shenzhen", ((TextView) row.findViewById(R.id.txt_location)).getText().toString());
        assertEquals("0人看过", ((TextView) row.findViewById(R.id.txt_onlinenum)).getText().toString());
        SimpleDraweeView cover = row.findViewById(R.id.img_cover);
        // Expected address: the image base URL followed by the stored portrait name.
        assertEquals("the cover is the creator's portrait", ConfigUrl.IMAGE.getUrl() + host.portrait, coverUrl(cover));

        synchronized (state) {
            state.startLive(second.id, "late one", "Beijing");
        }
        pullDown(list);
        assertTrue("pull-down shows the new live", Screens.waitFor(() -> row(list, second.nick) != null, 15000));
        // The pull must not start any activity.
        assertNull("the pull opens no room", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Screens.freshThrottles();
        row(list, host.nick).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        // The room's parameters travel as the parcelable extra "room_params", and their live_id
        // must be the tapped live's id.
        assertEquals(live.id, ((RoomParcelableParam) next.getParcelableExtra("room_params")).live_id);
        mainPage.pause().stop(); // the room covers the main page, as on a phone
        Activity room = Robolectric.buildActivity(RoomActivity.class, next).setup().get();
        Screens.waitFor(() -> false, 1000);
        // After a second of running, the room must still be open.
        assertFalse(room.isFinishing());
        Screens.leave(room);
        mainPage.destroy();
    }

    @Test
    public void areaChoiceFromTheHallShapesHotList() throws Exception {
        BackendState state = Screens.backend().state();
        assertTrue(Screens.configLoopback());
        // A city name unique per run, e.g. "Ningbo67891", so lives that earlier runs started
        // elsewhere cannot match it.
        String city = "Ningbo" + System.nanoTime() % 100000;
        BackendState.User here, man, elsewhere, me;
        String session;
        synchronized (state) {
            here = state.createUser("AreaHere" + System.nanoTime() % 100000);
            elsewhere = state.createUser("AreaThere" + System.nanoTime() % 100000);
            // With 女 chosen, the list must keep here (gender 0) and drop man (gender 1) in the
            // same city.
            here.gender = 0;
            state.startLive(here.id, "in " + city, city);
            man = state.createUser("AreaMan" + System.nanoTime() % 100000);
            man.gender = 1;
            state.startLive(man.id, "his " + city, city);
            state.startLive(elsewhere.id, "in Wuhan", "Wuhan");
            me = state.createUser("AreaViewer");
            session = state.login(me);
        }
        Screens.relogIn(me.id, session);
        Activity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        PullToRefreshListView list = main.findViewById(R.id.listview);
        // Waits for the Wuhan live, so the list has loaded before the area is chosen.
        assertTrue(Screens.waitFor(() -> row(list, elsewhere.nick) != null, 15000));
        try {
            // The hall's area entry opens the area and sex page; 女 and the city there.
            Screens.drainStarted();
            Screens.touch(main.findViewById(R.id.tv_hall_area));
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HomeChoiceAreaActivity.class.getName(), open.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(HomeChoiceAreaActivity.class, open).setup().get();
            ListView areas = page.findViewById(R.id.choiceAreaList);
            Screens.touch(page.findViewById(R.id.layout_choice_female));
            // On each poll the loaded areas are scanned and the city's row is clicked if present;
            // an area list still empty just means another poll, and the wait ends when the page
            // finishes.
            assertTrue(Screens.waitFor(() -> { // the page fetches its areas, then a tap on the city
                for (int i = 0; i < areas.getCount(); i++) {
                    if (city.equals(((HallAreaModel) areas.getItemAtPosition(i)).name)) {
                        // The click passes a null view, with both position and id set to i.
                        areas.performItemClick(null, i, i);
                    }
                }
                return page.isFinishing();
            }, 10000));

            // The pull reloads the hot list, which must now follow the stored choice.
            pullDown(list);
            assertTrue("the hot list holds the chosen city's women only", Screens.waitFor(() -> row(list, here.nick) != null
                    && row(list, man.nick) == null && row(list, elsewhere.nick) == null, 15000));
        } finally {
            PrefsCache.getInstance().putInt("CHOICE_AREA_ZIP", 0); // the next test's app starts without a choice
            PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", 0);
            PrefsCache.getInstance().commitEdits();
        }
    }

    /** The address the cover's image request fetches (Fresco keeps the request in its data source supplier). */
    private static String coverUrl(SimpleDraweeView cover) throws Exception {
        // Reflection reads Fresco's private supplier field; the supplier's own fields are then
        // scanned, and the first one holding an ImageRequest gives the source URI, or null if none
        // does.
        Field f = PipelineDraweeController.class.getDeclaredField("mDataSourceSupplier");
        f.setAccessible(true);
        Object supplier = f.get(cover.getController());
        for (Field g : supplier.getClass().getDeclaredFields()) {
            g.setAccessible(true);
            if (g.get(supplier) instanceof ImageRequest) {
                return ((ImageRequest) g.get(supplier)).getSourceUri().toString();
            }
        }
        return null;
    }

    /** A finger drags the list, scrolled to its top, down and lets go. */
    private static void pullDown(ListView list) {
        // Starts from the top at a fixed size, so the gesture's coordinates fall inside the list.
        list.setSelection(0);
        list.layout(0, 0, 480, 800);
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
        // Twenty-two moves from y 60 to y 900 in 40 px steps, each timed y ms after the down, then
        // the lift at 1000 ms.
        for (int y = 60; y <= 900; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200, 900, 0));
    }

    /** The row of the live whose creator is nick, scrolled into view and laid out; null while the list lacks it. */
    private static View row(ListView list, String nick) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            Object item = list.getItemAtPosition(pos);
            if (item instanceof HallItemModel && ((HallItemModel) item).live != null
                    && nick.equals(((HallItemModel) item).live.creator.nick)) {
                // Selecting the position and then measuring and laying out at 480 by 800 gives the
                // row a child view; the child index is the position minus the first visible one.
                list.setSelection(pos);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return list.getChildAt(pos - list.getFirstVisiblePosition());
            }
        }
        return null;
    }
}
