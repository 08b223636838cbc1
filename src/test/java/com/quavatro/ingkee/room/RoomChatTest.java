/*
 * Drives the live room screen against the in-process backend state. The test creates a host, a
 * viewer and a live under the state's lock, logs the client in with the backend's session and
 * opens the room. It then checks each action either by polling backend data (room membership, like
 * count, event text) or by laying out and reading the public chat list. The room's dialogs are
 * checked one after another through ShadowDialog.getLatestDialog, so each must be dismissed before
 * the next tap. The static helpers read backend fields under the same lock, gather view text and
 * build a synthetic tap; RoomGiftTest reuses inRoom, shows and texts.
 */
package com.quavatro.ingkee.room;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.room.dialog.RoomShareDialog;
import com.quavatro.ingkee.v1.chat.ui.chat.dialog.RoomContactsDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendState;

/** A viewer joins a backend live's room over the chat socket, chats "hello" and taps hearts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class RoomChatTest {

    /**
     * Each room action is checked in turn, and each step depends on the room state left by the
     * step before it.
     */
    @Test
    public void joinChatAndLike() throws Exception {
        BackendState state = Screens.backend().state();
        // The test stops here unless configLoopback reports success, before any backend user
        // exists.
        assertTrue(Screens.configLoopback());
        BackendState.User me;
        BackendState.Live live;
        String session;
        // All four backend changes happen under the state's lock, the same lock every read helper
        // below takes.
        synchronized (state) {
            BackendState.User host = state.createUser("RoomHost");
            me = state.createUser("RoomViewer");
            session = state.login(me);
            // The live belongs to the host, not to the logged-in user, so the client joins it as a
            // viewer.
            live = state.startLive(host.id, "room test", "Shenzhen");
        }
        // The client is logged in with the session string the backend issued, so the backend
        // recognises its requests as this viewer's.
        Screens.relogIn(me.id, session);

        Activity room = Screens.openRoom(live.id);
        assertTrue("joined the room (c.jr)", Screens.waitFor(() -> inRoom(state, live, me.id), 20000));
        // isShown is false if the button or any of its ancestors is hidden.
        assertFalse("no manage address: no manage button", room.findViewById(R.id.btn_manage).isShown());

        Screens.touch(room.findViewById(R.id.img_room_creator));
        assertTrue("the creator's avatar opens the creator's card", ShadowDialog.getLatestDialog() instanceof RoomUserInfoDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Dismissing first makes the next getLatestDialog check refer to the dialog opened by the
        // next tap, not to this one left showing.
        ShadowDialog.getLatestDialog().dismiss();
        // The bottom bar: private messages opens the room's conversations, share the share panel.
        Screens.touch(room.findViewById(R.id.imgChatView));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RoomContactsDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // lastClickTime is set to 0 just before the share tap, because the contacts tap a moment
        // earlier would otherwise count against the guard.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L); // the share's double-tap guard
        Screens.touch(room.findViewById(R.id.img_shareroom));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RoomShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The baseline is read before the tap; the wait passes on any increase over it.
        int likes = likes(state, live);
        // tap dispatches to the decor view at a point above the chat list; see tap.
        tap(room.getWindow().getDecorView());
        assertTrue("a tap on the screen sends a like (c.lk)", Screens.waitFor(() -> likes(state, live) > likes, 10000));

        Screens.touch(room.findViewById(R.id.img_chat));
        ((EditText) room.findViewById(R.id.edittext_chat)).setText("hello");
        // Sending needs the input opened by img_chat and filled before the send tap.
        Screens.touch(room.findViewById(R.id.btn_send));
        assertTrue("the backend's room got the line",
                Screens.waitFor(() -> events(state, live).contains("\"c\":\"hello\""), 10000));
        ListView chat = room.findViewById(R.id.listview_public_chat);
        // The check relays out the list on each poll, so rows added after the first poll are still
        // seen.
        assertTrue("the line is in the room's public chat", Screens.waitFor(() -> shows(chat, "hello"), 10000));

        // The rotate button turns the room to landscape and the button there turns it back; the room goes on.
        room.findViewById(R.id.oriention_iv).performClick();
        // After the rotate click, the landscape controls are in a dialog, so they are found
        // through the latest dialog, not the activity.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.land_oriention_iv).performClick();
        Screens.pass(500);
        Screens.touch(room.findViewById(R.id.img_chat));
        ((EditText) room.findViewById(R.id.edittext_chat)).setText("turned");
        Screens.touch(room.findViewById(R.id.btn_send));
        // A second line after turning to landscape and back shows that the room's connection still
        // works.
        assertTrue(Screens.waitFor(() -> events(state, live).contains("\"c\":\"turned\""), 10000));

        // Closed from landscape, the room is left as well.
        room.findViewById(R.id.oriention_iv).performClick();
        // The landscape close is reached the same way, through the dialog opened by the rotate
        // click.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.land_close_iv).performClick();
        // Leaving is shown on the backend side: the viewer no longer counts as in the live's room.
        assertTrue("leaving the room", Screens.waitFor(() -> !inRoom(state, live, me.id), 10000));
    }

    /**
     * Reads the backend's membership under the state's lock so the check doesn't overlap other
     * holders of the lock.
     */
    public static boolean inRoom(BackendState state, BackendState.Live live, int uid) {
        synchronized (state) {
            return live.inRoom(uid);
        }
    }

    /**
     * Same locked read, for the live's like counter.
     */
    static int likes(BackendState state, BackendState.Live live) {
        synchronized (state) {
            return live.likes;
        }
    }

    /**
     * Same locked read, for the live's event text that the chat checks search.
     */
    static String events(BackendState state, BackendState.Live live) {
        synchronized (state) {
            return live.events();
        }
    }

    /** Whether a laid-out row of the list shows the text. */
    static boolean shows(ListView list, String text) {
        // An explicit measure and layout at a fixed 480×2000 makes the ListView create rows for
        // its adapter items; only rows that fit in that height are checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers a view's visible text recursively: a TextView yields its text, a ViewGroup the
     * joined text of its children, each followed by '\n', and any other view an empty string. A
     * row holding TextViews "A" and "B" gives "A\nB\n".
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i))).append('\n');
            }
        }
        return sb.toString();
    }

    /** A finger taps the video, in the upper part of the screen (the chat list fills the lower left). */
    static void tap(View v) {
        // Both events share the same down time, so the framework treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        // The point is a third of the width and a quarter of the height; on a 480×800 screen that
        // is (160, 200).
        float x = v.getWidth() / 3f, y = v.getHeight() / 4f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms later at the same point, so the down and up form a short tap
        // and not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
