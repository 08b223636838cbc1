/*
 * One Robolectric test follows the invite entry on the Me page. It gives a new user a portrait
 * image held by the backend, checks that the intent to InviteFriendActivity carries a ShareModel
 * whose url names the user and whose image is the portrait's backend URL, and checks that the page
 * shows the nick. It then clears WXShareUtil's static state so the first share starts as in a new
 * process, and it expects the not-installed toast.
 */
package com.quavatro.ingkee.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.user.ShareModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.ui.activity.InviteFriendActivity;
import com.quavatro.ingkee.wxapi.WXShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import backend.BackendState;

/** The Me page's invite entry carries the server's EVENT_SHARE data; the first share of the poster meets WeChat "not installed". */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class InviteTest {

    @Test
    public void invitePageSharesToWechat() throws Exception {
        BackendState s = Screens.backend().state();
        BackendState.User u = s.createUser("inviter" + System.nanoTime() % 100000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a blank 32×32 PNG in memory. The key returned by putImage becomes the portrait,
        // which the share image URL is checked against below.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        u.portrait = s.putImage(png.toByteArray(), "png");
        Screens.logIn(s, u);

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MainPageActivity main = Screens.mePage();
        View invite = main.findViewById(R.id.btn_my_invite);
        TextView inviteText = (TextView) main.findViewById(R.id.text_my_invite);
        // The entry's label must hold the user's nick before the tap, which shows the profile has
        // loaded.
        assertTrue(Screens.waitFor(() -> invite.isShown() && u.nick.equals(inviteText.getText().toString()), 10000));
        Screens.drainStarted(); // what the main page itself opened

        invite.performClick();
        Intent open = app.getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), open.getComponent().getClassName());
        // The share data travels as a serializable extra under the key "sharemodel".
        ShareModel share = (ShareModel) open.getSerializableExtra("sharemodel");
        assertTrue(share.url.contains("uid=" + u.id));
        assertEquals("http://127.0.0.1:" + Screens.backend().port() + "/" + u.portrait, share.image); // the poster, fetched as is
        InviteFriendActivity page = Robolectric.buildActivity(InviteFriendActivity.class, open).setup().get();
        // A fixed 300 ms pause that lets the page load its content; the wait's result is ignored.
        Screens.waitFor(() -> false, 300);
        assertTrue(Screens.texts(page).contains(u.nick));

        // The first share of the process (no WeChat API made yet) already tells that WeChat is not installed here.
        ReflectionHelpers.setStaticField(WXShareUtil.class, "api", null);
        ReflectionHelpers.setStaticField(WXShareUtil.class, "instance", null);
        page.findViewById(R.id.btn_invite_share).performClick();
        String notInstalled = page.getString(R.string.share_not_install_tip);
        // The toast is polled, with 100 ms passed before each read, until the not-installed tip
        // shows.
        assertTrue(Screens.waitFor(() -> {
            Screens.pass(100);
            return notInstalled.equals(Screens.toast());
        }, 10000));
    }
}
