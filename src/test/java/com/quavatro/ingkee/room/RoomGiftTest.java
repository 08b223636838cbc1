package com.quavatro.ingkee.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.v1.ui.activity.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendState;

/** Gifts: another viewer's gift row names it; the cheapest gift without gold offers Charge; with gold it is sent and the gold drops on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class RoomGiftTest {

    @Test
    public void cheapestGiftNeedsGoldThenSpendsIt() throws Exception {
        BackendState state = Screens.backend().state();
        assertTrue(Screens.configLoopback());
        BackendState.User me, host, friend;
        BackendState.Live live, next;
        String session, friendSession;
        synchronized (state) {
            host = state.createUser("GiftHost");
            me = state.createUser("GiftViewer");
            friend = state.createUser("GiftFriend");
            session = state.login(me);
            friendSession = state.login(friend);
            state.addGold(friend.id, 10);
            live = state.startLive(host.id, "gift test", "Shenzhen");
            next = state.startLive(state.createUser("GiftHost2").id, "gift test 2", "Wuhan");
        }
        Screens.relogIn(me.id, session);
        Activity room = Screens.openRoom(live.id);
        assertTrue(Screens.waitFor(() -> RoomChatTest.inRoom(state, live, me.id), 20000));

        // Another viewer's gift (the stand-in's gift 1, a heart): it runs in the strip, and its row in the chat names it.
        Screens.OtherPhone other = new Screens.OtherPhone(friend.id, friendSession);
        other.send("c.jr", "rid", live.id);
        other.send("c.g", "id", 1, "repeat", 1, "seq", 1);
        View strip = room.findViewById(R.id.gift_one);
        assertTrue("another viewer's gift runs in the strip", Screens.waitFor(() -> Screens.onScreen(strip), 10000));
        assertTrue(texts(strip).contains("GiftFriend"));
        ListView chat = room.findViewById(R.id.listview_public_chat);
        assertTrue("the gift row names the gift", Screens.waitFor(() -> RoomChatTest.shows(chat, "GiftFriend:sent 1 heart"), 10000));

        View gift = cheapestGift(room);
        gift.performClick();
        sendButton(room).performClick();
        assertTrue("no gold: a dialog offers to charge", Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue("the tip says the gold is short",
                texts(tip.getWindow().getDecorView()).contains(room.getString(R.string.charge_not_enough_goldcoin)));
        Screens.drainStarted(); // earlier screens
        tip.findViewById(R.id.btn_confirm).performClick();
        Intent charge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Charge opens", ChargeActivity.class.getName(), charge.getComponent().getClassName());

        synchronized (state) {
            state.addGold(me.id, 100);
        }
        int price = Integer.parseInt(((TextView) gift.findViewById(R.id.txt_gift_value)).getText().toString());
        Screens.pass(4000); // back from Charge: the repeat-send countdown has ended and the send button is back
        sendButton(room).performClick();
        assertTrue("with gold the gift goes out and the gold drops",
                Screens.waitFor(() -> gold(state, me.id) == 100 - price, 10000));

        // Leave with the gift panel still open, its continue-send button over the bar (the phone then destroys the room);
        // in the next room gifts show and go out.
        assertTrue(Screens.onScreen(room.findViewById(R.id.btn_continue_send)));
        room.findViewById(R.id.room_close).performClick(); // the panel lies over the room: only a click reaches its close
        Screens.waitFor(room::isFinishing, 5000);
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(room);
        phone.callActivityOnStop(room);
        phone.callActivityOnDestroy(room);
        Activity second = Screens.openRoom(next.id);
        assertTrue(Screens.waitFor(() -> RoomChatTest.inRoom(state, next, me.id), 20000));
        cheapestGift(second).performClick();
        sendButton(second).performClick();
        assertTrue(Screens.waitFor(() -> gold(state, me.id) == 100 - 2 * price, 10000));
        Screens.touch(second.findViewById(R.id.room_close)); // a tap outside the open gift panel closes it
        View screen = second.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // the phone draws the panel sliding out
        Screens.pass(500);
        screen.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        Screens.pass(1000); // the bar's close rests a second after the panel closes
        Screens.touch(second.findViewById(R.id.img_shutdown)); // the bar's 关闭 leaves as the top close does
        assertTrue("leaving the room", Screens.waitFor(() -> second.isFinishing() && !RoomChatTest.inRoom(state, next, me.id), 10000));
    }

    static long gold(BackendState state, int uid) {
        synchronized (state) {
            return state.gold(uid);
        }
    }

    /** Opens the gift panel from the room's gift button and returns the cell of the cheapest gift. */
    static View cheapestGift(Activity room) {
        Screens.touch(room.findViewById(R.id.img_like));
        View[] best = new View[1];
        assertTrue("the gift panel lists gifts", Screens.waitFor(() -> (best[0] = cheapest(room)) != null, 10000));
        return best[0];
    }

    static View cheapest(Activity room) {
        View root = room.findViewById(R.id.room_view);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        List<View> cells = new ArrayList<>();
        find(root, R.id.txt_gift_value, cells);
        View best = null;
        for (View v : cells) {
            String t = ((TextView) v).getText().toString();
            if (v.isShown() && !t.isEmpty() && (best == null
                    || Integer.parseInt(t) < Integer.parseInt(((TextView) best).getText().toString()))) {
                best = v;
            }
        }
        return best == null ? null : (View) best.getParent();
    }

    static View sendButton(Activity room) {
        List<View> found = new ArrayList<>();
        find(room.findViewById(R.id.room_view), R.id.btn_send, found);
        for (View v : found) {
            if (v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no send button shown");
    }

    static void find(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    static String texts(View v) {
        return RoomChatTest.texts(v);
    }
}
