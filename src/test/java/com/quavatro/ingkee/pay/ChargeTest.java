/*
 * Drives the charge page against the test backend. A fresh user gets 7 gold, and the page must
 * list five packages and show that balance. The test then picks the package with the least gold,
 * selects the first pay method and taps the package. After the cancel toast, it reads the
 * backend's private order map by reflection to check that one unpaid alipay order was added for
 * that user and package, while the gold stayed at 7.
 */
package com.quavatro.ingkee.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.pay.PaymentInfo;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.v1.ui.activity.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import backend.BackendState;

/** The charge page lists the server's packages; Alipay on the smallest makes an order, the payment is cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ChargeTest {

    /** The backend's orders (order -> uid, charge id, manner, state), which only the payment calls write. */
    @SuppressWarnings("unchecked")
    private static Map<String, String[]> orders(BackendState s) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the backend's field is renamed, which
        // shows up as a test error rather than as a failed assertion.
        java.lang.reflect.Field f = BackendState.class.getDeclaredField("orders");
        f.setAccessible(true);
        return (Map<String, String[]>) f.get(s);
    }

    @Test
    public void alipayOnSmallestPackageIsCancelled() throws Exception {
        BackendState s = Screens.backend().state();
        BackendState.User u = s.createUser("charge" + System.nanoTime() % 100000);
        s.addGold(u.id, 7);
        Screens.logIn(s, u);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class).putExtra("enter_type", "home");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, open).setup().get();
        ListView packs = (ListView) charge.findViewById(R.id.listview_chargeinfos);
        TextView balance = (TextView) charge.findViewById(R.id.txt_balance);
        // Both conditions must hold in the same poll, so the test goes on only once the five
        // packages and the balance of 7 are both shown.
        assertTrue(Screens.waitFor(() -> packs.getCount() == 5 && "7".equals(balance.getText().toString()), 10000));
        assertTrue(Screens.texts(charge).contains("60"));
        assertTrue(Screens.texts(charge).contains("¥6.00")); // its price, on its pay button

        // A linear scan for the lowest gold, where only a strictly smaller value replaces the
        // pick, so on ties the earlier row wins; for example, gold 300, 60, 60 gives index 1.
        int smallest = 0;
        for (int i = 1; i < packs.getCount(); i++) {
            if (((PaymentInfo) packs.getItemAtPosition(i)).gold < ((PaymentInfo) packs.getItemAtPosition(smallest)).gold) {
                smallest = i;
            }
        }
        PaymentInfo pack = (PaymentInfo) packs.getItemAtPosition(smallest);
        android.widget.AdapterView<?> methods = (android.widget.AdapterView<?>) charge.findViewById(R.id.grid_paymethods);
        methods.performItemClick(methods.getChildAt(0), 0, 0); // Alipay
        // The count is taken after the pay method is chosen and just before the package tap, so
        // before + 1 shows that the tap alone made one order.
        int before = orders(s).size();
        packs.performItemClick(packs.getChildAt(smallest), smallest, smallest);

        String cancelled = charge.getString(R.string.charge_user_cancel_pay);
        assertTrue(Screens.waitFor(() -> {
            Screens.pass(250);
            return cancelled.equals(Screens.toast());
        }, 10000));
        assertEquals(before + 1, orders(s).size());
        String[] order = null;
        // The loop keeps the last value the map yields as the order to check.
        for (String[] o : orders(s).values()) order = o;
        assertEquals(String.valueOf(u.id), order[0]);
        assertEquals(String.valueOf(pack.id), order[1]);
        assertEquals("alipay", order[2]);
        assertEquals("unpaid", order[3]);
        // Cancelling must not credit gold: the backend still holds 7, and after a half-second wait
        // the page's balance text still reads 7.
        assertEquals(7, s.gold(u.id));
        Screens.waitFor(() -> false, 500);
        assertEquals("7", balance.getText().toString());
    }
}
