/*
 * Drives the profile edit flow against the in-process backend. It frees the nickname "QA01",
 * creates and logs in a new user, and opens the Me tab and then the edit page. It then changes the
 * nickname, hometown and birthday through their dialogs. Each change is checked twice: first on
 * the BackendState record, read while holding its lock, then in the texts the page shows. The item
 * helper finds a wheel entry's position by its label, so the hometown wheels can be set directly.
 */
package com.quavatro.ingkee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.chat.ui.widget.wheel.WheelView;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.activity.user.UserInfoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendState;

/** Me → edit → nickname "QA01" and hometown 浙江 宁波 → saved on the server, and the pages show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class EditProfileTest {

    @Test
    public void newNicknameAndHometownAreSavedAndShown() throws Exception {
        // The backend state is shared with the server's thread, so every read and write of it
        // below is done inside synchronized (s).
        BackendState s = Screens.backend().state();
        BackendState.User u;
        LoginResultModel login = new LoginResultModel();
        synchronized (s) {
            // Walks user ids from 10001 upward and stops at the first id for which s.user returns
            // null.
            for (BackendState.User other = s.user(10001); other != null; other = s.user(other.id + 1)) {
                // A user left by an earlier run may still hold QA01; renaming it to, for example,
                // qa-old10003 lets this test's rename succeed.
                if ("QA01".equals(other.nick)) other.nick = "qa-old" + other.id; // the name is free again
            }
            // nanoTime modulo 100000 gives a suffix from 0 to 99999, for example edit42817, so
            // repeated runs against one backend seldom reuse a name.
            u = s.createUser("edit" + System.nanoTime() % 100000);
            login.uid = u.id;
            login.session = s.login(u);
        }
        // The app reads its session from UserManager, so the session must be set before the main
        // activity is built.
        UserManager.getInstance().setLoginResult(login);
        Application app = RuntimeEnvironment.getApplication();

        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Screens.meTab(main);
        TextView name = main.findViewById(R.id.txt_username);
        // The header shows the server's nick only once the Me tab has loaded the profile.
        assertTrue(Screens.waitFor(() -> u.nick.equals(name.getText().toString()), 10000));

        Screens.touch(main.findViewById(R.id.btn_edit));
        // Robolectric records started activities instead of launching them, so the edit page is
        // built from the recorded intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(UserInfoEditActivity.class.getName(), open.getComponent().getClassName());
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, open).setup().get();
        // A condition that never holds just lets 500 ms pass, so the page's own loads can finish.
        Screens.waitFor(() -> false, 500);
        Screens.show(edit);

        Screens.touch(edit.findViewById(R.id.nickname_edit));
        // Taking the latest dialog relies on the nickname touch being the last thing that opened
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("QA01");
        dialog.findViewById(R.id.rbtn).performClick();

        // The server must hold the new nick before the page is checked; the lambda takes the lock
        // because the server thread writes the nick.
        assertTrue(Screens.waitFor(() -> { synchronized (s) { return "QA01".equals(s.user(u.id).nick); } }, 10000));
        assertTrue(Screens.waitFor(() -> Screens.texts(edit).contains("QA01"), 5000));

        // A user without a hometown turns the wheels to 浙江 宁波; closing the dialog saves it.
        Screens.touch(edit.findViewById(R.id.hometown_edit));
        Dialog district = ShadowDialog.getLatestDialog();
        WheelView province = district.findViewById(R.id.province), city = district.findViewById(R.id.city);
        // The wheels get their adapters later, and until then item() would find no children.
        assertTrue(Screens.waitFor(() -> province.getViewAdapter() != null, 5000));
        province.setCurrentItem(item(province, "浙江"));
        city.setCurrentItem(item(city, "宁波"));
        district.onBackPressed();
        // The hometown is stored joined by & ("浙江&宁波") but shown with no separator ("浙江宁波").
        assertTrue(Screens.waitFor(() -> { synchronized (s) { return "浙江&宁波".equals(s.user(u.id).hometown); } }, 10000));
        assertTrue(Screens.waitFor(() -> Screens.texts(edit).contains("浙江宁波"), 5000));

        // The birthday row, further down the page, opens the date wheels; closing them saves the date they show.
        Screens.touch(edit.findViewById(R.id.age_edit));
        // Dismissing without turning the wheels still saves a date, so the check below is only
        // that birth is non-empty.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(Screens.waitFor(() -> { synchronized (s) { return !s.user(u.id).birth.isEmpty(); } }, 10000));
        edit.finish();
        // Once the edit page closes, the Me tab header is expected to show the new nick.
        assertTrue(Screens.waitFor(() -> "QA01".equals(name.getText().toString()), 10000));
        Screens.show(main);
    }

    /** The position of the wheel's item that reads name. */
    private static int item(WheelView wheel, String name) {
        // The wheel's first child holds its item views, and each of them carries a TextView with
        // id item.
        ViewGroup items = (ViewGroup) wheel.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (name.equals(((TextView) items.getChildAt(i).findViewById(R.id.item)).getText().toString())) {
                return i;
            }
        }
        // Returns -1 when no child's label matches name.
        return -1;
    }
}
