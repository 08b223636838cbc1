/*
 * Tests deleting one's own replay from the record list. The user has two ended lives: the second
 * is stopped through the backend's private stop method, and the list page is built from the intent
 * the navigator started. The test waits for both ids and the count text, long-presses the first
 * record row shown and taps delete in the dialog. It then checks the backend flag, the list and
 * the count for the deleted record, and checks that the other record is still listed and not
 * flagged.
 */
package com.quavatro.ingkee.record;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.user.UserLiveRecordsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.BackendState;

/**
 * My lives → the record list (RECORD_LIST, RECORD_NUMBER) shows my two replays and "2 个回放";
 * long-press one → delete → the row is gone, the count reads "1 个回放" and the backend marks it deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class RecordListTest {

    @Test
    public void longPressDeletesOwnRecord() throws Exception {
        BackendState s = Screens.backend().state();
        long n = System.nanoTime() % 100000;
        BackendState.User me = s.createUser("rec" + n);
        BackendState.Live first = s.startLive(me.id, "morning" + n, "Beijing");
        BackendState.Live second = s.startLive(me.id, "evening" + n, "Beijing"); // ends the first
        // stop is not public, so it is called by reflection with an explicit parameter type;
        // without this call only the first live would have ended.
        ReflectionHelpers.callInstanceMethod(s, "stop", ClassParameter.from(BackendState.Live.class, second));
        Screens.logIn(s, me);

        // A plain activity serves as the caller. openUserLiveRecords starts an intent, the shadow
        // application captures it, and the test builds the real page from it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openUserLiveRecords(caller, me.id);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(UserLiveRecordsActivity.class, open).setup().get();
        ListView list = page.findViewById(R.id.listview);
        // The records arrive asynchronously, so both ids and the count text are polled together
        // for up to 10000.
        assertTrue("both replays and the count listed", Screens.waitFor(() -> listed(list).contains(first.id)
                && listed(list).contains(second.id) && Screens.texts(page).contains("2 个回放"), 10000));
        assertFalse("pull-to-refresh header folded at rest", Screens.texts(page).contains("下拉刷新"));
        Screens.show(page);

        // Long-press the first record row shown.
        int pos = list.getFirstVisiblePosition();
        // The adapter can hold non-record items before the records, so the scan moves on to the
        // first LiveModel; the wait above has already ensured that records are listed.
        while (!(list.getItemAtPosition(pos) instanceof LiveModel)) {
            pos++;
        }
        LiveModel gone = (LiveModel) list.getItemAtPosition(pos);
        // Which record is first depends on the list order, so the deleted and kept backend lives
        // are resolved from the row rather than assumed.
        BackendState.Live deleted = s.live(gone.id), kept = deleted == first ? second : first;
        // getChildAt takes a position relative to the first visible item, hence the subtraction;
        // for example, with first visible 1 and pos 2 it gets child 1.
        list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txt_delete).performClick();

        // The backend flag, the row and count, and the kept record are checked in turn, each by
        // polling, since the delete completes asynchronously.
        assertTrue("RECORD_DELETE stored", Screens.waitFor(() -> deleted.recordDeleted, 5000));
        assertTrue("row gone, count dropped", Screens.waitFor(() -> !listed(list).contains(deleted.id)
                && Screens.texts(page).contains("1 个回放"), 5000));
        assertTrue(listed(list).contains(kept.id) && Screens.texts(page).contains(kept.name));
        assertFalse(kept.recordDeleted);
        Screens.show(page);
    }

    /** The live ids of the records the list holds. */
    private static List<String> listed(ListView list) {
        // Collects only LiveModel items, in list order, so other adapter entries do not count.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof LiveModel) {
                ids.add(((LiveModel) list.getItemAtPosition(i)).id);
            }
        }
        return ids;
    }
}
