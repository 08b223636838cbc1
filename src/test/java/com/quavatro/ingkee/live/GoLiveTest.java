/*
 * Drives the go-live flows of the app under Robolectric against an in-process backend whose
 * BackendState every test reads and changes. Each test logs in a fresh user through loggedIn,
 * which also sets up the loopback connection and two cameras. It then reaches the create-room
 * screen through openCreateRoom, or enters a room straight away, and checks both the screens and
 * the backend's records. The createPage field carries the create-room controller from
 * openCreateRoom to the test that called it, so that test can drive the activity's lifecycle
 * later. In this file, direct writes to BackendState objects happen while holding the state's
 * lock.
 */
package com.quavatro.ingkee.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.room.RoomChatTest;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.room.activity.CreateRoomActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.v1.core.logic.share.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendState;

/** Go live from the main page's camera button, then close the live and see its summary; a secret live, its code and its kick. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class GoLiveTest {

    /**
     * The Robolectric application for the run: its shadow hands out the intents activities start,
     * and its system services give the location manager and the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cameraButtonGoesLiveAndCloseShowsSummary() throws Exception {
        BackendState st = Screens.backend().state();
        BackendState.User me = loggedIn(st, "Caster");
        // GPS is on and the phone knows its city: the panel starts with location on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The city stored under user_location is what the position switch shows, as the assert
        // below checks; commitEdits stores it before the create page reads it.
        PrefsCache.getInstance().putString("user_location", "Shenzhen");
        PrefsCache.getInstance().commitEdits();
        CreateRoomActivity create = openCreateRoom();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        TextView position = panel.findViewById(R.id.switch_position);
        assertEquals("Shenzhen", position.getText().toString());
        // Turned off, it stays off when the user comes back from another app.
        Screens.touch(panel.findViewById(R.id.topic_position));
        // Drives the stored controller through the lifecycle a trip to another app takes; the 400
        // ms pass gives anything run on resume time to update the switch before its text is
        // checked.
        createPage.pause().stop().restart().start().resume();
        Screens.pass(400);
        assertEquals("", position.getText().toString());

        ((EditText) panel.findViewById(R.id.edit_roomname)).setText("#test#");
        // No Weibo on this phone: untick the share the first room preselects.
        View sina = panel.findViewById(R.id.img_sinaweibo);
        // A tap toggles the selection, so it is tapped only when selected; tapping an unselected
        // share would turn it on.
        if (sina.isSelected()) {
            Screens.touch(sina);
        }
        Screens.touch(panel.findViewById(R.id.btn_start_live));
        // The listener below only sees views added after it is installed, so it goes on before the
        // 600 ms pass that runs the countdown.
        assertTrue(Screens.waitFor(() -> create.creatorRoomView != null, 2000));
        // Record the digits the countdown shows as it runs (under the host its animation runs in one pass).
        List<String> digits = new ArrayList<>();
        ViewGroup room = create.findViewById(R.id.room_view);
        room.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only a child that holds a txt_countdown view gets a watcher; every text it
                // takes, repeats included, is appended in order.
                TextView count = child.findViewById(R.id.txt_countdown);
                if (count != null) {
                    count.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence t, int a, int b, int c) { }
                        public void onTextChanged(CharSequence t, int a, int b, int c) { }
                        public void afterTextChanged(Editable e) { digits.add(e.toString()); }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        Screens.pass(600);
        // subList needs at least three recorded texts or it throws IndexOutOfBoundsException; any
        // texts after the third are ignored.
        assertEquals(Arrays.asList("3", "2", "1"), digits.subList(0, 3));
        // Up to 10 s for the backend to record a live for this user; the same object is read again
        // at the close, when alive turns false.
        assertTrue(Screens.waitFor(() -> st.liveOf(me.id) != null, 10000));
        BackendState.Live live = st.liveOf(me.id);
        assertEquals("#test#", live.name);
        // Empty because location was switched off before the start.
        assertEquals("", live.city);
        assertFalse(live.secret());
        synchronized (st) {
            live.gold = 52; // a viewer's gifts
        }
        Screens.show(create);

        Screens.touch(create.findViewById(R.id.img_shutdown));
        // A never-true condition makes the wait run its full 300 ms, time for the confirm dialog
        // to appear before its button is looked up.
        Screens.waitFor(() -> false, 300);
        Screens.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertTrue(Screens.waitFor(() -> !live.alive, 10000));
        // The summary: viewers and gold of the live, as the backend counted them (the viewer count
        // depends on who joined the room, so only its form is checked).
        String viewers = create.getString(R.string.room_live_finish_users_num, 1234567).replace("1234567", "\\d+");
        // 52 is the gold written on the live above, so the summary must show exactly that amount.
        String gold = create.getString(R.string.room_live_finish_gain, 52);
        // The screen texts are read again on every poll, since the summary fills in after the
        // close.
        assertTrue(Screens.waitFor(() -> Screens.texts(create).contains(gold)
                && Screens.texts(create).stream().anyMatch(t -> t.matches(viewers)), 10000));
        Screens.show(create);
    }

    @Test
    public void secretToggleStartsSecretLiveWithoutShares() throws Exception {
        BackendState st = Screens.backend().state();
        BackendState.User me = loggedIn(st, "Secret");
        CreateRoomActivity create = openCreateRoom();
        Dialog panel = ShadowDialog.getLatestDialog();
        // Turning secret on must clear and disable all five share buttons, checked one by one
        // below.
        Screens.touch(panel.findViewById(R.id.secret_select));
        for (int id : new int[]{R.id.img_sinaweibo, R.id.img_wechat, R.id.img_friendcircle, R.id.img_qq, R.id.img_qqzone}) {
            View share = panel.findViewById(id);
            assertFalse(share.isSelected());
            assertFalse(share.isClickable());
        }
        Screens.touch(panel.findViewById(R.id.btn_start_live));
        assertTrue(Screens.waitFor(() -> st.liveOf(me.id) != null, 10000));
        BackendState.Live live = st.liveOf(me.id);
        assertTrue(live.secret());

        // A friend with the shared code joins from their phone; the anchor picks them in the viewer panel and kicks them.
        BackendState.User guest;
        String session;
        synchronized (st) {
            // nanoTime modulo 100000 gives a numeric suffix from 0 to 99999 for the guest's nick.
            guest = st.createUser("Guest" + System.nanoTime() % 100000);
            session = st.login(guest);
        }
        // The guest's device: it sends and reads messages under the guest's session, while the app
        // under test stays the anchor's.
        Screens.OtherPhone phone = new Screens.OtherPhone(guest.id, session);
        phone.send("c.jr", "rid", live.id);
        assertTrue("the code's holder is let in", Screens.waitFor(() -> RoomChatTest.inRoom(st, live, guest.id), 10000));
        // The button is touched only once it is shown, up to 10 s after the guest is in.
        assertTrue(Screens.waitFor(() -> create.findViewById(R.id.iv_user_reduce).isShown(), 10000));
        Screens.touch(create.findViewById(R.id.iv_user_reduce));
        Screens.pass(200); // the panel slides up, then lists the viewers
        ListView viewers = create.findViewById(R.id.list_room_user_delete);
        // Exactly one entry is expected, the guest, the only viewer who joined.
        assertTrue(Screens.waitFor(() -> viewers.getAdapter() != null && viewers.getAdapter().getCount() == 1, 10000));
        // Clicks position 0 with id 0, selecting that single viewer before the kick button is
        // pressed.
        viewers.performItemClick(viewers.getAdapter().getView(0, null, viewers), 0, 0);
        Screens.touch(create.findViewById(R.id.btn_room_user_delete_kick));
        assertTrue("the kicked viewer is out", Screens.waitFor(() -> !RoomChatTest.inRoom(st, live, guest.id), 10000));
        // After the kick, the guest's phone must have received a message containing s.dr.
        assertTrue(phone.read().contains("s.dr"));
        phone.send("c.jr", "rid", live.id);
        // A second join with the same message after the kick must be answered with an err of -7.
        assertTrue("and can't come back", phone.read().contains("\"err\":-7"));
    }

    @Test
    public void sharedCodeEntersSecretLive() throws Exception {
        BackendState st = Screens.backend().state();
        BackendState.User anchor;
        BackendState.Live live;
        synchronized (st) {
            anchor = st.createUser("Anchor" + System.nanoTime() % 100000);
            // The anchor's live is made directly in the backend and marked secret through stat, so
            // no anchor device is needed.
            live = st.startLive(anchor.id, "just friends", "Shenzhen");
            live.stat = "secret";
        }
        BackendState.User me = loggedIn(st, "Friend");
        ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class).setup();
        // The anchor's share text, copied from a chat app; back in the app, it offers the live.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is built by the app's own ShareHelper from the anchor's nick and id and the
        // live's city, name and id, so it has whatever form the app reads back from the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ShareHelper.getShareContent(main.get(),
                anchor.nick, String.valueOf(anchor.id), live.city, live.name, live.id, 0)));
        Screens.drainStarted();
        main.pause().resume();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogTexts().contains(main.get().getString(R.string.inke_secretcode)), 10000));
        // Confirming the offer must start RoomActivity; its intent is then built into a running
        // activity so the join is made.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(RoomActivity.class, open).setup();
        // Up to 20 s for the room activity to join the backend's live.
        assertTrue("the friend is in the secret live", Screens.waitFor(() -> RoomChatTest.inRoom(st, live, me.id), 20000));
    }

    @Test
    public void bannedUserIsRefused() throws Exception {
        BackendState st = Screens.backend().state();
        BackendState.User me = loggedIn(st, "Banned");
        synchronized (st) {
            // Banned after login, so the main page still opens and only the go-live tap is
            // refused.
            me.banned = true;
        }
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Screens.waitFor(() -> false, 500);
        Screens.touch(main.findViewById(R.id.img_room));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogTexts().contains("you are banned from going live"), 10000));
        // The refusal starts no activity at all, create-room or any other.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Collects the text of every TextView in the latest dialog, depth first in child order; it
     * needs a dialog to exist, so callers test for null first and && stops before the call.
     */
    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Buttons and EditTexts are TextViews, so their texts are collected too; a TextView is not
        // a ViewGroup, so the recursion ends there.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Set by openCreateRoom; null in a test until that test calls it, as JUnit makes a new
     * instance per test.
     */
    private ActivityController<CreateRoomActivity> createPage;

    private CreateRoomActivity openCreateRoom() {
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // A never-true condition gives a fixed 500 ms for the main page to settle before the
        // camera button is tapped.
        Screens.waitFor(() -> false, 500);
        Screens.touch(main.findViewById(R.id.img_room));
        // peek leaves the intent queued so the next line can take it; any other started activity
        // fails the class check below.
        assertTrue(Screens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateRoomActivity.class.getName(), next.getComponent().getClassName());
        createPage = Robolectric.buildActivity(CreateRoomActivity.class, next).setup();
        CreateRoomActivity create = createPage.get();
        // The phone hands the preview surface to the activity; the create-room panel opens on it.
        create.surfaceCreated(create.surfaceView.getHolder());
        // Another fixed 300 ms so the create-room panel opens before callers fetch it as the
        // latest dialog.
        Screens.waitFor(() -> false, 300);
        return create;
    }

    /**
     * Static and package-visible so other tests in this package can log in the same way.
     */
    static BackendState.User loggedIn(BackendState st, String nick) {
        Screens.configLoopback();
        // Two cameras: id 0 facing back with orientation 90, and id 1 facing front with
        // orientation 270.
        Screens.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Screens.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Moves the shadow clock an hour forward, so every time recorded before this call lies at
        // least an hour in the past.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        BackendState.User u;
        synchronized (st) {
            // The suffix from 0 to 99999 varies the nick between calls.
            u = st.createUser(nick + System.nanoTime() % 100000);
        }
        Screens.relogIn(u.id, st.login(u)); // the phone's earlier user leaves, with their room connection
        return u;
    }

}
