package com.quavatro.ingkee.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.db.ContactDao;
import com.quavatro.ingkee.db.UnfollowContactDao;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.v1.chat.model.ChatModelManager;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.ui.chat.ChatRoomActivity;
import com.quavatro.ingkee.v1.chat.ui.chat.ContactsListActivity;
import com.quavatro.ingkee.v1.chat.ui.chat.view.ChatMsgSendStatusView;
import com.quavatro.ingkee.v1.chat.ui.chat.view.ContactsView;
import com.quavatro.ingkee.v1.core.manager.PushManager2;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.user.OtherUserHomeActivity;

import java.util.List;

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

/** A opens a chat with B, sends "hi" (MESSAGE_SEND), sees it sent and B in the list; B's reply arrives by MESSAGE_GET. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PrivateChatTest {

    @Test
    public void sendHiToBAndGetReply() throws Exception {
        BackendState s = Screens.backend().state();
        long n = System.nanoTime() % 100000;
        BackendState.User a = s.createUser("chatA" + n), b = s.createUser("chatB" + n);
        assertTrue(Screens.configLoopback());
        Screens.relogIn(a.id, s.login(a)); // with A's own profile, as after a login
        // A fresh process has no poll state of its own; earlier tests in this JVM left theirs.
        ReflectionHelpers.setStaticField(ModelLocator.class, "chatController", null);
        ReflectionHelpers.setStaticField(Navigator.class, "lastChatRoomTime", -1L);
        ChatModelManager.getInstance().reload(); // as a login does: A's chat store, fetch from key 0

        // B's profile, as a room card or a list row opens it, then its "chat" button.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openOtherUserHome(caller, b.id, false);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtherUserHomeActivity.class.getName(), home.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(OtherUserHomeActivity.class, home).setup().get();
        Screens.waitFor(() -> Screens.texts(profile).contains(b.nick), 5000);
        profile.findViewById(R.id.txt_chat).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), open.getComponent().getClassName());
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().get();
        Screens.waitFor(() -> false, 200);
        assertTrue(Screens.texts(room).contains(b.nick));

        // This version sends no voice: no voice toggle. Emoji opens the emoji panel, then closes it.
        assertFalse(room.findViewById(R.id.img_audio_text).isShown());
        Screens.touch(room.findViewById(R.id.img_emoji));
        Screens.pass(200);
        assertTrue(Screens.onScreen(room.findViewById(R.id.chart_face_gv)) && Screens.onScreen(room.findViewById(R.id.edit_chat)));
        Screens.touch(room.findViewById(R.id.img_emoji));
        Screens.pass(200);
        ((EditText) room.findViewById(R.id.edit_chat)).setText("hi");
        Screens.pass(100); // the send button comes with the text
        Screens.touch(room.findViewById(R.id.btn_send));
        List<Object[]> inbox = ReflectionHelpers.getField(b, "inbox");
        assertTrue("MESSAGE_SEND reached the backend", Screens.waitFor(() -> inbox.size() == 1, 10000));
        assertEquals(a.id, inbox.get(0)[2]);
        assertEquals("hi", String.valueOf(inbox.get(0)[4]).replace("\"", ""));
        assertTrue("hi shown as sent", Screens.waitFor(() -> Screens.texts(room).contains("hi")
                && !anyVisible(room.getWindow().getDecorView()), 10000));
        Screens.show(room);

        // More, then the gift action: the panel lists the gifts; one chosen and sent reaches B and costs A its gold.
        s.addGold(a.id, 100);
        Screens.touch(room.findViewById(R.id.img_more));
        Screens.pass(300);
        Screens.touch(((ViewGroup) room.findViewById(R.id.grid_chat_more)).getChildAt(0));
        Screens.pass(300);
        ViewGroup panel = (ViewGroup) room.findViewById(R.id.chat_more_container);
        assertTrue("the panel lists the gifts", Screens.waitFor(() -> panel.findViewById(R.id.img_gift_icon) != null, 5000));
        Screens.touch(panel.findViewById(R.id.img_gift_icon));
        Screens.touch(panel.findViewById(R.id.btn_send));
        assertTrue("the gift reached B", Screens.waitFor(() -> inbox.size() == 2, 10000));
        assertTrue(s.gold(a.id) < 100);
        Screens.show(room);

        // B answers on the backend; the push tells A's app to poll MESSAGE_GET.
        deliver(s, a, b, "hello A");
        PushManager2.getInstance().handlePush("{\"type\":\"msg\",\"sys\":0,\"msgid\":\"1\"}");
        assertTrue("B's reply arrives", Screens.waitFor(() -> {
            Screens.pass(500); // the app polls again 1 s after an earlier fetch
            return Screens.texts(room).contains("hello A");
        }, 10000));
        Screens.show(room);

        // C, whom A follows, writes too; the list (inke://?pname=message) has C under follow, B under the rest.
        BackendState.User c = s.createUser("chatC" + n);
        s.follow(a.id, c.id);
        deliver(s, a, c, "hi from C");
        PushManager2.getInstance().handlePush("{\"type\":\"msg\",\"sys\":0,\"msgid\":\"2\"}");
        assertTrue(Screens.waitFor(() -> {
            Screens.pass(500);
            return ContactDao.getContact(c.id) != null;
        }, 10000));
        room.finish();
        LinkRouter.handleLink(caller, "inke://?pname=message", 3);
        Activity list = Robolectric.buildActivity(ContactsListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> false, 300);
        Screens.show(list);
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).containsAll(List.of(b.nick, c.nick)));

        // Tapping C's row opens the chat with C, whose message shows; a reply reaches C.
        ListView followed = ((ContactsView) pager(list).getChildAt(0)).listView;
        ReflectionHelpers.setStaticField(Navigator.class, "lastChatRoomTime", -1L); // the double-tap guards, as a tap a while later finds them
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        followed.performItemClick(followed.getChildAt(0), 0, 0);
        Intent toC = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.id, ((UserModel) toC.getSerializableExtra("user_info")).id);
        ActivityController<ChatRoomActivity> chatCPage = Robolectric.buildActivity(ChatRoomActivity.class, toC).setup();
        ChatRoomActivity chatC = chatCPage.get();
        assertTrue(Screens.waitFor(() -> Screens.texts(chatC).contains("hi from C"), 5000));
        ((EditText) chatC.findViewById(R.id.edit_chat)).setText("hi C");
        chatC.findViewById(R.id.btn_send).performClick();
        List<Object[]> inboxC = ReflectionHelpers.getField(c, "inbox");
        assertTrue("the reply reached C", Screens.waitFor(() -> inboxC.size() == 1, 10000));
        chatC.finish();

        // Long-press on B's row, 删除: B's row is gone.
        ListView others = pager(list).getChildAt(1).findViewById(R.id.lv_contacts);
        others.getOnItemLongClickListener().onItemLongClick(others, others.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        Screens.waitFor(() -> false, 300);
        assertEquals(0, others.getCount());
        assertFalse(Screens.texts(list).contains(b.nick));

        // B writes again; as the closed chat with C goes, the emptied list reloads and shows B.
        deliver(s, a, b, "again");
        PushManager2.getInstance().handlePush("{\"type\":\"msg\",\"sys\":0,\"msgid\":\"3\"}");
        assertTrue(Screens.waitFor(() -> {
            Screens.pass(500);
            return UnfollowContactDao.getContactByUid(b.id) != null;
        }, 10000));
        chatCPage.destroy();
        assertTrue(Screens.waitFor(() -> others.getCount() == 1 && Screens.texts(list).contains(b.nick), 5000));
    }

    /** A text message from one backend user into another's inbox, as the stand-in delivers it. */
    private static void deliver(BackendState s, BackendState.User to, BackendState.User from, String text) {
        ReflectionHelpers.callInstanceMethod(s, "deliver",
                ReflectionHelpers.ClassParameter.from(BackendState.User.class, to),
                ReflectionHelpers.ClassParameter.from(BackendState.User.class, from),
                ReflectionHelpers.ClassParameter.from(String.class, "text"),
                ReflectionHelpers.ClassParameter.from(Object.class, text));
    }

    private static ViewGroup pager(Activity list) {
        return list.findViewById(R.id.pager);
    }

    /** A sending spinner or retry mark still shows. */
    private static boolean anyVisible(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof ChatMsgSendStatusView) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (anyVisible(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
