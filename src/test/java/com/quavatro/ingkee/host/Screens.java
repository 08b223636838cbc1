package com.quavatro.ingkee.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.v1.core.manager.UserInfoManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.BackendState;

/** The host's part: keeps the backend stand-in up for the run, drives the main looper, shows screens. */
public final class Screens {

    private static BackendServer server;
    private static int shot;

    private Screens() {
    }

    /** Starts the backend stand-in once per JVM, on the port that the app's service-info asset names. */
    public static synchronized BackendServer backend() throws Exception {
        if (server == null) {
            server = BackendServer.start(BackendServer.DEFAULT_PORT);
        }
        return server;
    }

    /** Runs the main looper while the app's background threads work, until the condition holds. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the clock of the main looper run on, as a phone's would. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The text of the app's own toast (CustomToast, a window of its own), or null while none is up. */
    public static String toast() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            TextView t = v.findViewById(R.id.toast_text);
            if (t != null && v.getParent() != null) {
                return t.getText().toString();
            }
        }
        return null;
    }

    /** Waits (up to 10 s) until the app's config points at the backend stand-in on loopback; true if it does. */
    public static boolean configLoopback() {
        return waitFor(() -> ConfigUrl.IMAGE.getUrl().startsWith("http://127.0.0.1"), 10000);
    }

    /** Logs the backend user in as a login answer does: the login result (uid, session) into UserManager. */
    public static void logIn(BackendState s, BackendState.User u) {
        LoginResultModel login = new LoginResultModel();
        login.uid = u.id;
        login.session = s.login(u);
        UserManager.getInstance().setLoginResult(login);
    }

    /** A fresh backend user (nick plus a number), logged in once the config is on loopback. */
    public static BackendState.User loggedIn(String nick) throws Exception {
        BackendState s = backend().state();
        configLoopback();
        BackendState.User u = s.createUser(nick + System.nanoTime() % 100000);
        logIn(s, u);
        return u;
    }

    /** The login as the app keeps it: the result, then its own profile sync, waited for (10 s). */
    public static void logInSynced(int uid, String session) {
        LoginResultModel r = new LoginResultModel();
        r.uid = uid;
        r.session = session;
        UserManager.getInstance().setLoginResult(r);
        UserInfoManager.getInstance().sync();
        assertTrue(waitFor(() -> UserManager.getInstance().getUser() != null
                && UserManager.getInstance().getUser().id == uid, 10000));
    }

    /** The login state as the app keeps it after a logout and a phone login (see logInSynced). */
    public static void relogIn(int uid, String session) {
        UserManager.getInstance().logout();
        logInSynced(uid, session);
    }

    /** Navigator's room-entry and charge throttles as in a new process (Robolectric restarts the clock per test). */
    public static void freshThrottles() {
        ReflectionHelpers.setStaticField(Navigator.class, "lastRequestTime", 0L);
        ReflectionHelpers.setStaticField(Navigator.class, "lastRoomEnterTime", 0L);
        ReflectionHelpers.setStaticField(Navigator.class, "lastChargeTime", -1L);
    }

    /** Drops the screens started so far (what earlier pages opened), so the next one read is new. */
    public static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Adds a camera of the phone (its id, facing and orientation). */
    public static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Opens the Me page as a link (inke://?pname=personalcenter) does from an outside page: the main page. */
    public static MainPageActivity mePage() {
        Activity outside = Robolectric.buildActivity(Activity.class).setup().get();
        LinkRouter.handleLink(outside, "inke://?pname=personalcenter", 3);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(MainPageActivity.class, open).setup().get();
    }

    /** Taps the main page's last tab, the Me tab. */
    public static void meTab(Activity main) {
        ViewGroup tabs = main.findViewById(R.id.tab_host);
        touch(tabs.getChildAt(tabs.getChildCount() - 1));
    }

    /** Whether a user sees the view: shown, with a size, and (partly) inside its window. */
    public static boolean onScreen(View v) {
        Rect r = new Rect();
        return v.isShown() && v.getGlobalVisibleRect(r) && r.width() > 0 && r.height() > 0;
    }

    /** A finger scrolls the view into sight, then taps its middle through its window: whatever lies on top there gets the touch. */
    public static void touch(View v) {
        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
        v.requestRectangleOnScreen(r, true);
        assertTrue("on screen: " + v, onScreen(v));
        v.getGlobalVisibleRect(r);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a live by its id as a link (inke://?live=ID) does from a page: LIVE_INFO, then the room. */
    public static Activity openRoom(String liveId) {
        freshThrottles();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        drainStarted();
        Navigator.requestAndEnterLive(page, liveId, "web", 0);
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(RoomActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(RoomActivity.class, next[0]).setup().get();
    }

    /** Closes the room with its close button, as a finger does. */
    public static void leave(Activity room) {
        touch(room.findViewById(R.id.room_close));
        assertTrue(waitFor(room::isFinishing, 5000));
    }

    /** Another phone in a live's room: its own socket.io connection to the room stand-in, as the app's client speaks it. */
    public static final class OtherPhone {
        private final String url;

        /** Connects as the user of that phone's login (uid, session). */
        public OtherPhone(int uid, String session) throws Exception {
            String base = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/socket.io/1/";
            String handshake = http(base + "?uid=" + uid + "&sid=" + session, null);
            url = base + "xhr-polling/" + handshake.substring(0, handshake.indexOf(':'));
        }

        /** Sends a room command as RoomCtrl does, e.g. send("c.jr", "rid", liveId). */
        public void send(String command, Object... fields) throws Exception {
            com.google.gson.JsonObject m = new com.google.gson.JsonObject(), b = new com.google.gson.JsonObject();
            b.addProperty("", command);
            m.add("b", b);
            for (int i = 0; i < fields.length; i += 2) {
                m.addProperty((String) fields[i], String.valueOf(fields[i + 1]));
            }
            http(url, "3:::" + m);
        }

        /** What the room sent this phone since the last read (waits up to 20 s while there is nothing). */
        public String read() throws Exception {
            return http(url, null);
        }

        private static String http(String url, String body) throws Exception {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        }
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Prints the activity and its visible texts, and saves a PNG of it under target/screens/. */
    public static File show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + activity.getClass().getName() + " -> " + png);
        System.out.println("  texts: " + texts(activity));
        return png;
    }
}
