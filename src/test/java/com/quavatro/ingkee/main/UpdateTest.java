/*
 * Checks the upgrade offer end to end: the test sets upgrade fields on the shared backend state,
 * builds the main page, waits for its dialog, checks the title and the description, presses the
 * right button and inspects the service intent that the click queued. The finally block resets the
 * upgrade fields, so a later test sharing the same backend state starts with no offer.
 */
package com.quavatro.ingkee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.main.UpdateModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.service.UpdateService;
import com.quavatro.ingkee.ui.main.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendState;

/** The server reports a newer version → the main page offers it → accepting starts the download service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class UpdateTest {

    @Test
    public void newerVersionOffersUpdate() throws Exception {
        BackendState s = Screens.backend().state();
        Screens.configLoopback();
        // A clock suffix below 100000 keeps the user name and the version distinct between runs on
        // the same backend state; for example, n = 4321 gives user update4321 and version
        // 9.0.4321.
        long n = System.nanoTime() % 100000;
        BackendState.User u = s.createUser("update" + n);
        Screens.logIn(s, u);
        String version = "9.0." + n;
        s.upgradeVersion = version;
        s.upgradeUrl = "http://127.0.0.1:18080/app/ingkee-" + version + ".apk";
        s.upgradeDesc = "Faster rooms";
        s.upgradeMd5 = "0123456789abcdef0123456789abcdef";
        s.upgradeMode = 2;
        try {
            MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
            // The dialog is polled for rather than asserted right after setup, allowing up to
            // 10000 for the latest dialog to be showing.
            assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.update_hint), ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
            assertEquals("Faster rooms", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());

            dialog.findViewById(R.id.btn_dialog_right).performClick();
            // The right button's click must have queued a service start; that intent carries the
            // UpdateModel under UPDATE_INFO, and its url and version must equal what the backend
            // was given.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(started);
            assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
            UpdateModel model = (UpdateModel) started.getSerializableExtra("UPDATE_INFO");
            assertEquals(s.upgradeUrl, model.upgrade.url);
            assertEquals(version, model.upgrade.version);
            assertFalse(dialog.isShowing());
        } finally {
            // Clearing mode and version in finally also runs when an assertion fails, so a failed
            // run does not leave the offer set for other tests.
            s.upgradeMode = 0;
            s.upgradeVersion = "";
        }
    }
}
