/*
 * Checks sign-in by phone number and SMS code, the first-profile page, other area codes and
 * binding a phone, all through the screens against the in-process backend. BackendState supplies
 * the codes the backend sent and holds the resulting users. setUp logs out and clears the tap
 * throttle, so every test starts signed out. Screens are chained with next, which runs an action
 * and builds the activity the app starts for it. requestCode fills the number, asks for a code and
 * returns the backend's code, which login then types and submits; Gallery serves a one-photo media
 * store for the portrait step.
 */
package com.quavatro.ingkee.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.chat.ui.personal.PhoneInfoEditActivity;
import com.quavatro.ingkee.v1.chat.ui.personal.PhoneLoginActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.activity.login.LoginActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserAccountSafeActivity;
import com.quavatro.ingkee.v1.ui.view.account.dialog.country.CountryInfo;
import com.quavatro.ingkee.v1.ui.widget.alphabetlistview.AlphabetListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendState;

/** Phone login by SMS code, first profile, a wrong code refused; binding a phone from account safety. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PhoneLoginTest {

    /**
     * The backend's state, read for sent codes and for the saved users.
     */
    private BackendState state;

    @Before
    public void setUp() throws Exception {
        state = Screens.backend().state();
        UserManager.getInstance().logout();
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L); // a new process has no earlier tap
    }

    @Test
    public void newUserLogsInByCodeAndFillsProfile() throws Exception {
        Activity phone = openPhoneLoginFromLogin();
        String code = requestCode(phone, "13800000000");

        // The first login with this number must lead to the profile page before the main page.
        Activity edit = next(PhoneInfoEditActivity.class, () -> login(phone, code));
        Screens.show(edit);
        pickPortrait(edit);
        ((EditText) edit.findViewById(R.id.phone_login_edit_nick)).setText("Tester");
        edit.findViewById(R.id.phone_login_sex_female).performClick();
        Activity main = next(MainPageActivity.class, () -> edit.findViewById(R.id.phone_login_edit_confirm).performClick());
        // from_login marks the main page as opened by this login path.
        assertTrue(main.getIntent().getBooleanExtra("from_login", false));

        BackendState.User user = state.user(UserManager.getInstance().getUid());
        assertEquals("Tester", user.nick);
        // Gender 0 is what the backend stores after the female button is tapped.
        assertEquals(0, user.gender);
        // The backend keeps the number with its 86 area code in front and no plus sign.
        assertEquals("8613800000000", user.phone);
        // The portrait path doubles as the failure message.
        assertTrue(user.portrait, user.portrait.startsWith("img/"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity phone = openPhoneLoginFromLogin();
        String code = requestCode(phone, "13800000001");
        // Any code except the one sent: 0000, unless that is the real code, and then 1111.
        String wrong = code.equals("0000") ? "1111" : "0000";
        login(phone, wrong);
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        // After the refusal the OK button is enabled again and the page stays open for another
        // try.
        assertTrue(phone.findViewById(R.id.phone_login_btn_ok).isEnabled());
        assertFalse(phone.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
        // No activity is started: the refused login leads nowhere.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void otherCountryTakesItsLength() throws Exception {
        Activity phone = openPhoneLoginFromLogin();
        Screens.touch(phone.findViewById(R.id.phone_login_choose_area));
        ListView countries = ((AlphabetListView) ShadowDialog.getLatestDialog().findViewById(R.id.tsc_aListView)).listView;
        for (int i = 0; i < countries.getCount(); i++) {
            // Scans every entry and clicks each one whose codeName is 852, passing a null view
            // since only the position and id are given.
            if ("852".equals(((CountryInfo) countries.getItemAtPosition(i)).codeName)) {
                countries.performItemClick(null, i, i);
            }
        }
        assertEquals("+852", ((TextView) phone.findViewById(R.id.phone_login_txt_area)).getText().toString());
        EditText field = phone.findViewById(R.id.phone_login_edit_phonenum);
        field.setText("1234567");
        // Seven digits are too short for this area.
        assertFalse(phone.findViewById(R.id.phone_login_btn_verify).isEnabled());
        field.setText("123456789");
        // The field keeps only eight of the nine digits typed, and eight enable the button: this
        // area takes eight digits, where +86 takes eleven.
        assertEquals("12345678", field.getText().toString());
        assertTrue(phone.findViewById(R.id.phone_login_btn_verify).isEnabled());
    }

    @Test
    public void accountSafetyBindsPhone() throws Exception {
        BackendState.User user = state.createUser("Binder");
        Screens.logIn(state, user);
        ActivityController<UserAccountSafeActivity> safe = Robolectric.buildActivity(UserAccountSafeActivity.class).setup();
        TextView level = (TextView) safe.get().findViewById(R.id.txt_safe_level);
        // Before binding, the safety level reads low.
        assertEquals("安全等级：低", level.getText().toString());

        Activity bind = next(PhoneLoginActivity.class, () -> safe.get().findViewById(R.id.phonenum_bind).performClick());
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.title)).getText().toString()); // no number bound yet
        // 139 plus the id padded to eight digits, e.g. id 42 gives 13900000042: eleven digits, as
        // +86 needs, and distinct for every id of up to eight digits.
        String number = String.format("139%08d", user.id);
        String code = requestCode(bind, number);
        login(bind, code);
        // Binding finishes the page instead of starting another activity.
        assertTrue(Screens.waitFor(bind::isFinishing, 10000));
        assertEquals("86" + number, user.phone);

        // Pause and resume let the safety page refresh; the level then reads high and the number
        // shows without its area code.
        safe.pause().resume();
        Screens.show(safe.get());
        assertEquals("安全等级：高", level.getText().toString());
        assertEquals(number, ((TextView) safe.get().findViewById(R.id.txt_phonenum)).getText().toString());
    }

    /** Portrait from the phone's gallery: photo dialog → album → a photo → crop → save (uploaded). */
    private void pickPortrait(Activity edit) throws Exception {
        // A 400 by 400 solid blue JPEG at quality 90, written to the path the stub media store
        // reports.
        File photo = new File(edit.getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // path must be set before the provider answers a query; registering it under the media
        // authority makes the app's media queries reach Gallery.
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        Screens.touch(edit.findViewById(R.id.phone_edit_photo));
        Dialog take = ShadowDialog.getLatestDialog();
        Screens.touch(take.findViewById(R.id.btn_photoalbum));
        Dialog pick = ShadowDialog.getLatestDialog();
        GridView grid = pick.findViewById(R.id.grid);
        // Waits up to 10 s for the grid to load its two items, then taps the one at position 1.
        assertTrue(Screens.waitFor(() -> grid.getAdapter().getCount() == 2, 10000));
        grid.performItemClick(null, 1, 1);
        Dialog crop = ShadowDialog.getLatestDialog();
        // A fixed 300 ms for the crop dialog before its save button is touched.
        Screens.waitFor(() -> false, 300);
        Screens.touch(crop.findViewById(R.id.oper));
        BackendState.User user = state.user(UserManager.getInstance().getUid());
        // Stored, and the app has its answer (which goes on to the pages), so none is left in flight for a later test.
        assertTrue(Screens.waitFor(() -> !user.portrait.isEmpty() && UserManager.getInstance().getUser() != null
                && user.portrait.equals(UserManager.getInstance().getUser().portrait), 15000));
    }

    /** The phone's media store with one photo in it. */
    public static class Gallery extends ContentProvider {
        /**
         * Path of the only photo; static because Robolectric creates the provider instance itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_id", "bucket_id", "bucket_display_name"});
            c.addRow(new Object[]{path, "1", "7", "Camera"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing: insert returns no uri, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Activity openPhoneLoginFromLogin() throws Exception {
        // Starts from the login page and taps its phone button, which must start
        // PhoneLoginActivity.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return next(PhoneLoginActivity.class, () -> login.findViewById(R.id.btn_phone).performClick());
    }

    /** Types the number, taps "get code", checks the countdown, and returns the code the backend sent. */
    private String requestCode(Activity phone, String number) throws Exception {
        // +86 is the default area; number needs at least nine characters, as its first nine are
        // typed to check the short case.
        assertEquals("+86", ((TextView) phone.findViewById(R.id.phone_login_txt_area)).getText().toString());
        EditText field = phone.findViewById(R.id.phone_login_edit_phonenum);
        Button verify = phone.findViewById(R.id.phone_login_btn_verify);
        field.setText(number.substring(0, 9));
        assertFalse("+86 numbers have 11 digits", verify.isEnabled());
        field.setText(number);
        assertTrue(verify.isEnabled());
        verify.performClick();
        // Once the code is sent, the button text turns into a count of seconds.
        assertTrue(Screens.waitFor(() -> verify.getText().toString().matches("\\d+秒"), 10000));
        Screens.show(phone);
        // The button stays disabled during the countdown.
        assertFalse(verify.isEnabled());
        // The backend keys codes by the number with 86 in front.
        String code = state.lastCode("86" + number);
        assertNotNull(code);
        return code;
    }

    /**
     * Returns right after the tap; callers wait for the outcome themselves.
     */
    private static void login(Activity phone, String code) {
        ((EditText) phone.findViewById(R.id.phone_login_edit_verifycode)).setText(code);
        Button ok = phone.findViewById(R.id.phone_login_btn_ok);
        assertTrue(ok.isEnabled());
        ok.performClick();
    }

    /** Performs the action and builds the activity of the given type that the app starts next. */
    private static Activity next(Class<? extends Activity> type, Runnable action) {
        // Every started intent is taken off the queue while polling; intents for other classes are
        // dropped, and the first match ends the wait, which gives up after 15 s.
        action.run();
        Intent[] started = new Intent[1];
        assertTrue("no " + type.getSimpleName(), Screens.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(type.getName())) started[0] = i;
            return started[0] != null;
        }, 15000));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }
}
