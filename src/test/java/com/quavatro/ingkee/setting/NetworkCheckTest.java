/*
 * Follows the settings entry to the network check screen and checks what the diagnosis produces.
 * The test builds each screen from the intent the click started, waits for the log text to reach
 * the result view, then waits for the completion toast. The log captured at that point must match
 * the clipboard exactly after Copy, and Copy must raise its own toast.
 */
package com.quavatro.ingkee.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.user.CheckNetworkActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings → network check: the diagnosis log streams onto the screen, "诊断完成", Copy puts it on the clipboard. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class NetworkCheckTest {

    @Test
    public void diagnosisStreamsThenCopies() throws Exception {
        Screens.loggedIn("netcheck");

        Application app = RuntimeEnvironment.getApplication();
        // Settings is built directly, without the main page, since only its network-check entry is
        // used.
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_check_network).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckNetworkActivity.class.getName(), open.getComponent().getClassName());
        CheckNetworkActivity check = Robolectric.buildActivity(CheckNetworkActivity.class, open).setup().get();
        TextView result = (TextView) check.findViewById(R.id.check_result);

        // The clipboard is fetched up front so the copy can be compared with the captured log.
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The log lines come in as the diagnosis goes.
        assertTrue(Screens.waitFor(() -> result.getText().toString().contains("Domain: 127.0.0.1"), 10000));
        // The toast comes a moment after the last host's log.
        assertTrue(Screens.waitFor(() -> {
            // Time is advanced by 50 ms on each poll so that the toast, posted after the last log
            // line, gets its turn.
            Screens.pass(50);
            return "诊断完成".equals(Screens.toast());
        }, 20000));
        // The log is read only after the completion toast, so it holds the whole diagnosis that
        // Copy must match.
        String log = result.getText().toString();
        assertTrue(log, log.contains("DNS: 127.0.0.1"));
        Screens.show(check);
        // The completion toast has to go first, or the next toast check could still see it.
        Screens.pass(2500); // the toast goes

        check.findViewById(R.id.copy_checkinfo).performClick();
        // The first clip item must equal the whole captured log, character for character.
        assertEquals(log, clip.getPrimaryClip().getItemAt(0).getText().toString());
        Screens.pass(300);
        assertEquals("已将诊断信息拷贝到粘贴板", Screens.toast());
    }
}
