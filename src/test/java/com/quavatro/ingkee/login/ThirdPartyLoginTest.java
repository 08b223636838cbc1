/*
 * Checks that the third-party login buttons end without a login when their apps are missing, and
 * that the terms link opens the in-app web page. The first button shows a tip dialog that its
 * confirm button closes, and each of the other two shows the login-failure toast. After all three
 * the user is still logged out and the login page is still open; the terms link must then start
 * the web activity with the privacy address and the terms title.
 */
package com.quavatro.ingkee.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** WeChat, QQ and Weibo each reach their SDK, which is not installed here; the terms open a web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ThirdPartyLoginTest {

    @Test
    public void thirdPartyButtonsWithoutTheApps() throws Exception {
        Screens.backend();
        Screens.configLoopback();
        UserManager.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The failure text both later buttons must show as a toast.
        String fail = login.getString(R.string.login_fail);

        login.findViewById(R.id.btn_wechat).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(login.getString(R.string.share_fail_not_install_tip),
                ((TextView) tip.findViewById(R.id.txt_content)).getText().toString());
        tip.findViewById(R.id.btn_confirm).performClick();
        assertFalse(tip.isShowing());

        login.findViewById(R.id.btn_qq).performClick();
        Screens.pass(300);
        assertEquals(fail, Screens.toast());
        Screens.pass(2500);
        // 2.8 s after the tap the toast is gone, so the next button's toast cannot be this old
        // one.
        assertEquals(null, Screens.toast());

        login.findViewById(R.id.btn_sina).performClick();
        Screens.pass(300);
        assertEquals(fail, Screens.toast());

        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.txt_terms).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InKeWebActivity.class.getName(), web.getComponent().getClassName());
        // The page settings travel as a serializable extra; the URL need only start with the
        // privacy address, so anything appended to it still passes.
        WebKitParam param = (WebKitParam) web.getSerializableExtra("WEBKIT_PARAMS");
        assertTrue(param.getUrl().startsWith(login.getString(R.string.url_inke_privacy)));
        assertEquals(login.getString(R.string.login_terms_suffix), param.getTitle());
    }
}
