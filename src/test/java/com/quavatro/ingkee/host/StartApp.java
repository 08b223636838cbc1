/*
 * Starts the app from its launcher, then up to five times lets 2.5 s of main-looper time pass and
 * builds the next started activity, saving each screen through Screens.show; it stops early once
 * nothing new has been started.
 */
package com.quavatro.ingkee.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavatro.ingkee.v1.ui.activity.IngkeeLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Runs the app from the manifest's launcher, as a phone starts it, and shows each screen it reaches (graphics mode: see Start). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(IngkeeLauncher.class).setup().get();
        Screens.show(screen);
        for (int i = 0; i < 5; i++) {
            Screens.pass(2500);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The class is looked up from the intent's component name, so whichever activity the
            // app chose can be built.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            // A condition that never holds makes waitFor idle the main looper for the full 1.5 s,
            // letting background loads land before the shot.
            Screens.waitFor(() -> false, 1500);
            Screens.show(screen);
        }
    }
}
