/*
 * Robolectric tests of the income screens run against an in-process backend state. Each test
 * creates a user in BackendState, credits points or gold, logs in through Screens and opens
 * MyGainActivity from the Me page through openGain. Robolectric only records started activities,
 * so each test takes the next Intent from ShadowApplication, checks its target class and builds
 * that activity by hand. Server replies arrive asynchronously, so the assertions poll with
 * Screens.waitFor and then compare both the screen text and the backend's point and gold counters.
 */
package com.quavatro.ingkee.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.ui.activity.account.ConversionListActivity;
import com.quavatro.ingkee.v1.ui.activity.account.FirstWithdrawCashNoWechatActivity;
import com.quavatro.ingkee.v1.ui.activity.account.FirstWithdrawCashStepOneActivity;
import com.quavatro.ingkee.v1.ui.activity.account.WithDrawCashConfirmActivity;
import com.quavatro.ingkee.v1.ui.activity.account.WithDrawCashSuccessActivity;
import com.quavatro.ingkee.v1.ui.activity.account.WithDrawHistoryActivity;
import com.quavatro.ingkee.v1.ui.activity.user.MyGainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendState;

/** My income (from the Me page) shows the points and their money; 1000 points become 70 diamonds; the history pages by 10; withdrawing without WeChat, and with a bound account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class GainTest {

    /**
     * Reads a TextView's text by id; an id that is missing or not a TextView throws instead of
     * returning a value.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void convertPointsAndReadHistory() throws Exception {
        BackendState s = Screens.backend().state();
        // The nanoTime suffix keeps the user names apart between tests that share one backend in
        // the same JVM.
        BackendState.User u = s.createUser("gain" + System.nanoTime() % 100000);
        s.addPoint(u.id, 25000);
        // Starting with 5 diamonds makes the balance check after the exchange exact: 5 + 70 = 75.
        s.addGold(u.id, 5);
        Screens.logIn(s, u);

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The controller is kept so the income page can later be paused and resumed to make it
        // reload.
        ActivityController<MyGainActivity> gainCtl = openGain(app);
        MyGainActivity gain = gainCtl.get();
        // Money in yuan, at the stand-in's rate of 100 points a yuan.
        assertTrue(Screens.waitFor(() -> "25000".equals(text(gain, R.id.txt_gain_point))
                && "250".equals(text(gain, R.id.txt_gain_money)), 10000));
        // One Intent variable is reused for every screen that is opened in turn.
        Intent open;

        // Points -> diamonds: the smallest product, 1000 points for 70 diamonds.
        gain.findViewById(R.id.btn_conversion).performClick();
        // getNextStartedActivity removes the intent from the recorded queue, so each later call
        // sees the next screen that was opened.
        open = app.getNextStartedActivity();
        assertEquals(ConversionListActivity.class.getName(), open.getComponent().getClassName());
        ConversionListActivity conv = Robolectric.buildActivity(ConversionListActivity.class, open).setup().get();
        ListView list = (ListView) conv.findViewById(R.id.listview_chargeinfos);
        // The product list and the diamond balance both come from the server, so the test waits
        // for three rows and a balance of 5 before tapping.
        assertTrue(Screens.waitFor(() -> list.getCount() == 3 && "5".equals(text(conv, R.id.txt_balance)), 10000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row tap shows a confirm dialog, and the latest dialog shown is taken as that one.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip);
        tip.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> "75".equals(text(conv, R.id.txt_balance)), 10000));
        // 25000 - 1000 = 24000 points, and 5 + 70 = 75 diamonds, checked directly in the backend.
        assertEquals(24000, s.point(u.id));
        assertEquals(75, s.gold(u.id));
        // A short pass lets the toast post before it is read.
        Screens.pass(200);
        assertEquals(conv.getString(R.string.charge_conversion_success), Screens.toast());

        // Back on my income, the points are re-read.
        gainCtl.pause().resume();
        assertTrue(Screens.waitFor(() -> "24000".equals(text(gain, R.id.txt_gain_point))
                && "240".equals(text(gain, R.id.txt_gain_money)), 10000));

        // History: 11 records, 10 on the first page, the 11th after the footer.
        for (int i = 0; i < 10; i++) {
            // Ten records are appended straight to the user's private history list through
            // reflection, so the backend serves them without any real withdrawal.
            history(s, u).add(new Object[]{0, 10L, "10 points", System.currentTimeMillis() / 1000, "t" + i});
        }
        gain.findViewById(R.id.btn_withdraw_history).performClick();
        open = app.getNextStartedActivity();
        assertEquals(WithDrawHistoryActivity.class.getName(), open.getComponent().getClassName());
        WithDrawHistoryActivity hist = Robolectric.buildActivity(WithDrawHistoryActivity.class, open).setup().get();
        ListView rows = (ListView) hist.findViewById(R.id.listview);
        // Eleven adapter items means one full page of ten rows plus the load-more footer.
        assertTrue(Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 11, 10000)); // 10 + footer
        // The footer's own view is built at position 10 and clicked there, which asks for the next
        // page.
        View footer = rows.getAdapter().getView(10, null, rows);
        rows.performItemClick(footer, 10, 10);
        // After the next page loads, the count is still 11, but now as 11 rows with the footer
        // removed because no more pages remain.
        assertTrue(Screens.waitFor(() -> rows.getAdapter().getCount() == 11 && rows.getFooterViewsCount() == 0, 10000));

        // Withdrawing: no bound account, so the first-withdraw steps; WeChat is not installed here.
        gain.findViewById(R.id.btn_withdraw_cash).performClick();
        // The withdraw screen is chosen only after a server reply. peek waits without taking the
        // intent, so the get below still finds it.
        assertTrue(Screens.waitFor(() -> app.peekNextStartedActivity() != null, 10000));
        open = app.getNextStartedActivity();
        assertEquals(FirstWithdrawCashStepOneActivity.class.getName(), open.getComponent().getClassName());
        FirstWithdrawCashStepOneActivity one = Robolectric.buildActivity(FirstWithdrawCashStepOneActivity.class, open).setup().get();
        one.findViewById(R.id.btn_next).performClick();
        open = app.getNextStartedActivity();
        assertEquals(FirstWithdrawCashNoWechatActivity.class.getName(), open.getComponent().getClassName());
        FirstWithdrawCashNoWechatActivity no = Robolectric.buildActivity(FirstWithdrawCashNoWechatActivity.class, open).setup().get();
        // Without WeChat, the first-withdraw page shows the not-installed tip text.
        assertTrue(Screens.texts(no).contains(no.getString(R.string.share_fail_not_install_tip)));
    }

    @Test
    public void boundAccountWithdrawsAndSeesItInHistory() throws Exception {
        BackendState s = Screens.backend().state();
        BackendState.User u;
        // The user is built and given a bound account while holding the state's monitor, so code
        // that synchronizes on the same state sees the account together with the points.
        synchronized (s) {
            u = s.createUser("cash" + System.nanoTime() % 100000);
            // 10050 points show as 100 yuan, so the money shown drops the odd 50 points, which
            // stay behind after the withdrawal.
            s.addPoint(u.id, 10050);
            u.account = "my wechat"; // bound at the server on an earlier withdrawal
        }
        Screens.logIn(s, u);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ActivityController<MyGainActivity> gainCtl = openGain(app);
        MyGainActivity gain = gainCtl.get();
        // Withdrawing can start only once the money has loaded from the server.
        assertTrue(Screens.waitFor(() -> "100".equals(text(gain, R.id.txt_gain_money)), 10000));

        // Today's amount: the whole 100 yuan.
        gain.findViewById(R.id.btn_withdraw_cash).performClick();
        assertTrue(Screens.waitFor(() -> app.peekNextStartedActivity() != null, 10000));
        Intent open = app.getNextStartedActivity();
        assertEquals(WithDrawCashConfirmActivity.class.getName(), open.getComponent().getClassName());
        WithDrawCashConfirmActivity confirm = Robolectric.buildActivity(WithDrawCashConfirmActivity.class, open).setup().get();
        // The confirm page and the success page must both show this same formatted amount.
        String amount = confirm.getString(R.string.charge_withdraw_cash_money, "100");
        assertTrue(Screens.texts(confirm).contains(amount));
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> app.peekNextStartedActivity() != null, 10000));
        open = app.getNextStartedActivity();
        assertEquals(WithDrawCashSuccessActivity.class.getName(), open.getComponent().getClassName());
        WithDrawCashSuccessActivity done = Robolectric.buildActivity(WithDrawCashSuccessActivity.class, open).setup().get();
        assertTrue(Screens.texts(done).contains(amount));
        // 10050 - 10000 = 50 points remain after withdrawing 100 yuan.
        assertEquals(50, s.point(u.id));

        gain.findViewById(R.id.btn_withdraw_history).performClick();
        open = app.getNextStartedActivity();
        WithDrawHistoryActivity hist = Robolectric.buildActivity(WithDrawHistoryActivity.class, open).setup().get();
        ListView rows = (ListView) hist.findViewById(R.id.listview);
        // Row 0 may at first be the loading cell, which has no amount view, so the wait continues
        // until a real history row is in place.
        assertTrue(Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
                && rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_withdrawcash) != null, 10000)); // a history row, not the loading cell
        assertEquals("100", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_withdrawcash)).getText().toString());

        // Back on my income: nothing left to withdraw today.
        gainCtl.pause().resume();
        // The 50 points left over round down to 0 yuan.
        assertTrue(Screens.waitFor(() -> "0".equals(text(gain, R.id.txt_gain_money)), 10000));
        gain.findViewById(R.id.btn_withdraw_cash).performClick();
        // The refusal toast is expected to be formatted with 100.
        String refused = gain.getString(R.string.charge_withdraw_no_enough_money, "100");
        // Each poll first passes 100 ms so that a pending toast can appear before it is compared.
        assertTrue(Screens.waitFor(() -> {
            Screens.pass(100);
            return refused.equals(Screens.toast());
        }, 10000));
    }

    @Test
    public void ownAmountTypedDigitByDigit() throws Exception {
        BackendState s = Screens.backend().state();
        // Here the user is created and logged in in one step, and the points are added afterwards.
        BackendState.User u = Screens.loggedIn("own");
        s.addPoint(u.id, 1500);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MyGainActivity gain = openGain(app).get();
        assertTrue(Screens.waitFor(() -> "1500".equals(text(gain, R.id.txt_gain_point)), 10000));
        Screens.touch(gain.findViewById(R.id.btn_conversion));
        ConversionListActivity conv = Robolectric.buildActivity(ConversionListActivity.class, app.getNextStartedActivity()).setup().get();

        // More points than the user has: the input is cleared and nothing is exchanged; then 500 points give 35 diamonds.
        for (String amount : new String[]{"5000", "500"}) {
            Screens.touch(conv.findViewById(R.id.layout_self_charge));
            Dialog input = ShadowDialog.getLatestDialog();
            android.widget.EditText edit = input.findViewById(R.id.edit_exchange_num);
            for (char digit : amount.toCharArray()) { // at a finger's pace: each digit's gold comes back before the next
                edit.getText().insert(edit.getSelectionStart(), String.valueOf(digit));
                // A wait whose condition is never true acts as a fixed 300 ms pause while the
                // looper runs; its result is ignored.
                Screens.waitFor(() -> false, 300);
            }
            // The expected diamonds are the points times 7 / 100 with integer division: 5000 gives
            // 350 and 500 gives 35.
            String gold = String.valueOf(Long.parseLong(amount) * 7 / 100);
            assertTrue(Screens.waitFor(() -> gold.equals(text(input, R.id.txt_exchange_num)), 10000));
            Screens.touch(input.findViewById(R.id.btn_confirm));
            // 5000 points exceed the user's 1500, so confirming must clear the input and leave the
            // points as they were. The dialog is then dismissed so the next round's latest dialog
            // is a fresh one.
            if (amount.equals("5000")) {
                assertEquals("", edit.getText().toString());
                assertEquals(1500, s.point(u.id));
                input.dismiss();
            }
        }
        // 1500 - 500 = 1000 points are left, and the user, who started with no diamonds, now has
        // 35.
        assertTrue(Screens.waitFor(() -> "35".equals(text(conv, R.id.txt_balance)), 10000));
        assertEquals(1000, s.point(u.id));
        assertEquals(35, s.gold(u.id));
    }

    /**
     * The same text reader as above, for views inside a dialog.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** My income, from the Me page's entry (inke://?pname=personalcenter). */
    private static ActivityController<MyGainActivity> openGain(ShadowApplication app) {
        // Waits until the Me page shows the income entry, since that entry is visible only after
        // the page has loaded.
        MainPageActivity main = Screens.mePage();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.btn_my_gain).isShown(), 10000));
        Screens.drainStarted(); // what the main page itself opened
        main.findViewById(R.id.btn_my_gain).performClick();
        Intent open = app.getNextStartedActivity();
        assertEquals(MyGainActivity.class.getName(), open.getComponent().getClassName());
        // The controller is returned, not just the activity, so callers can drive pause and resume
        // themselves.
        return Robolectric.buildActivity(MyGainActivity.class, open).setup();
    }

    @SuppressWarnings("unchecked")
    private static List<Object[]> history(BackendState s, BackendState.User u) throws Exception {
        // Looks up the user's private field by name, so renaming that field makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field f = BackendState.User.class.getDeclaredField("history");
        f.setAccessible(true);
        // The list returned is the user's own list, so adding to it changes what the backend
        // serves.
        return (List<Object[]>) f.get(u);
    }
}
