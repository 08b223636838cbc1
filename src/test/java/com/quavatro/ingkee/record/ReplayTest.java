package com.quavatro.ingkee.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.room.activity.LiveRecordActivity;
import com.quavatro.ingkee.ui.room.dialog.RoomShareDialog;
import com.quavatro.ingkee.v1.chat.ui.chat.dialog.RoomContactsDialog;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.user.UserLiveRecordsActivity;
import com.quavatro.ingkee.v1.ui.view.room.acco.dialog.RoomGoldCountDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Set;

import backend.BackendState;

/**
 * A star's ended live has a replay whose side-track (buz_url) holds two chat lines, at 0 s
 * and 3 s. A viewer taps it in the star's record list → LiveRecordActivity (RECORD_JOIN) plays the
 * 6 s video: the first line shows at once, the second only once playback passes 3 s, and at the end
 * the finish view shows with the viewer count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ReplayTest {

    @Test
    public void chatReplaysInStepThenFinishView() throws Exception {
        BackendState s = Screens.backend().state();
        long n = System.nanoTime() % 100000;
        BackendState.User star = s.createUser("star" + n), fan = s.createUser("fan" + n), me = s.createUser("viewer" + n);
        BackendState.Live live = s.startLive(star.id, "replay" + n, "Beijing");
        StringBuilder track = ReflectionHelpers.getField(live, "track"); // what the room recorded
        track.append('[').append(live.created).append(']').append(chat(fan, "hello at start " + n)).append('\n');
        track.append('[').append(live.created + 3).append(']').append(chat(fan, "three seconds in " + n)).append('\n');
        ReflectionHelpers.callInstanceMethod(s, "stop", ClassParameter.from(BackendState.Live.class, live));
        long viewed = live.viewedRecord;
        star.received = 30; // gold the star got from gifts
        Screens.configLoopback();
        Screens.logInSynced(me.id, s.login(me)); // with the viewer's own profile, as after a login

        // The star's record list → tap the replay.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openUserLiveRecords(caller, star.id);
        Intent records = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(UserLiveRecordsActivity.class, records).setup().get();
        assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("replay" + n), 10000));
        Screens.pass(1500); // Navigator's repeat-tap guard
        ReflectionHelpers.setStaticField(Navigator.class, "lastLiveRecordTime", -1L); // and its stamp from an earlier test
        rowWith((ListView) list.findViewById(R.id.listview), "replay" + n).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveRecordActivity.class.getName(), open.getComponent().getClassName());

        // The phone's media player finds a 6 s video at record_url.
        LiveModel model = (LiveModel) open.getSerializableExtra("live_model");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(model.record_url), new ShadowMediaPlayer.MediaInfo(6000, 0));
        Activity page = Robolectric.buildActivity(LiveRecordActivity.class, open).setup().get();
        assertTrue("RECORD_JOIN", Screens.waitFor(() -> live.viewedRecord == viewed + 1, 5000));
        SurfaceView video = page.findViewById(R.id.surfaceview);
        for (SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(video.getHolder()); // the window gives the video its surface
        }

        assertTrue("first line at 0 s", Screens.waitFor(() -> chatShows(page, "hello at start " + n), 10000));
        assertFalse(chatShows(page, "three seconds in " + n));
        // No one else watched the live: the viewers row holds the viewer alone.
        RecyclerView viewers = page.findViewById(R.id.listview_users);
        assertTrue("viewer in the row", Screens.waitFor(() -> viewers.getAdapter().getItemCount() == 1, 5000));
        // The bar's private messages and share, and the star's gold, open their panels.
        Screens.touch(page.findViewById(R.id.imgChatView));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RoomContactsDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Screens.touch(page.findViewById(R.id.img_shareroom));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RoomShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Screens.touch(page.findViewById(R.id.gold_count_container));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RoomGoldCountDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The star's card: following the star, then a confirmed report, reports this replay's live.
        Screens.touch(page.findViewById(R.id.room_usernum_container));
        Dialog card = ShadowDialog.getLatestDialog();
        Screens.touch(card.findViewById(R.id.btn_follow));
        Set<Integer> follows = ReflectionHelpers.getField(me, "follows");
        assertTrue(Screens.waitFor(() -> follows.contains(star.id), 5000));
        Screens.touch(card.findViewById(R.id.img_report));
        Screens.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        Set<Integer> reports = ReflectionHelpers.getField(live, "reports");
        assertTrue("the replay's live is reported", Screens.waitFor(() -> reports.contains(me.id), 5000));
        card.dismiss();
        Screens.show(page);
        Screens.pass(3500);
        assertTrue("second line after 3 s", Screens.waitFor(() -> chatShows(page, "three seconds in " + n), 5000));
        Screens.show(page);

        Screens.pass(3000);
        ViewGroup finish = page.findViewById(R.id.finish_container);
        assertTrue("finish view", Screens.waitFor(() -> finish.getChildCount() > 0 && finish.getChildAt(0).getVisibility() == View.VISIBLE, 5000));
        assertTrue("viewer count (RECORD_VIEWED_NUMBER)", Screens.waitFor(() -> Screens.texts(page).contains("观看人数 1"), 5000));
        Screens.show(page);
    }

    /** A replay the phone can't play (an m3u8 address): the error covers the page and takes its taps; back leaves. */
    @Test
    public void unplayableReplayShowsErrorAndBack() throws Exception {
        BackendState s = Screens.backend().state();
        BackendState.User star = s.createUser("star"), me = s.createUser("viewer");
        Screens.logIn(s, me);
        LiveModel model = new LiveModel();
        model.id = s.startLive(star.id, "replay", "Beijing").id;
        model.creator = new UserModel();
        model.creator.id = star.id;
        model.record_url = "http://127.0.0.1:18080/record/" + model.id + ".m3u8";
        ReflectionHelpers.setStaticField(Navigator.class, "lastLiveRecordTime", -1L); // no replay opened a moment ago
        Navigator.openLiveRecord(Robolectric.buildActivity(Activity.class).setup().get(), model, 0);
        Activity page = Robolectric.buildActivity(LiveRecordActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> false, 300);
        assertTrue(Screens.texts(page).contains(page.getString(R.string.room_live_record_unavailabe)));
        Screens.touch(page.findViewById(R.id.error_click_view));
        Screens.touch(page.findViewById(R.id.img_shutdown)); // the bar's close lies under the cover, which takes the tap
        assertFalse(page.isFinishing());
        Screens.touch(page.findViewById(R.id.btn_back));
        assertTrue(Screens.waitFor(page::isFinishing, 5000));
    }

    /** A public chat entry as the room socket records it. */
    private static String chat(BackendState.User from, String text) {
        return "{\"tp\":\"pub\",\"from\":{\"id\":" + from.id + ",\"nic\":\"" + from.nick + "\",\"ptr\":\"\",\"gd\":3,\"lc\":\"\",\"lvl\":1,"
                + "\"dsc\":\"\",\"rvf\":0,\"rvfr\":\"\"},\"c\":\"" + text + "\",\"to\":0,\"rcv\":0}";
    }

    private static boolean chatShows(Activity page, String text) {
        return has(page.findViewById(R.id.listview_public_chat), text);
    }

    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static boolean has(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
