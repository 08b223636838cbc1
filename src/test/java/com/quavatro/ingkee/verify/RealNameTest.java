/*
 * Checks that going live as a user flagged for real-name verification leads to the check page, and
 * that a captured photo is uploaded and submitted. MediaStoreProvider is registered under the
 * media authority, so the app's insert returns a row Uri and a query on it yields a file path. The
 * test writes a JPEG to that path, as a camera would, and replies RESULT_OK. After the upload, the
 * backend user must have verify status 1 and an ID card url that the backend serves with non-empty
 * content.
 */
package com.quavatro.ingkee.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.v1.chat.ui.room.RealNameCheckActivity;
import com.quavatro.ingkee.v1.chat.ui.room.RealNameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendState;

/** Going live needs the real-name check; a photo of the ID card is taken, uploaded and submitted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class RealNameTest {

    /** The phone's media store, as the camera app fills it: each inserted row is a file under DCIM. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the test reads the same map the provider instance filled when the app
         * inserted a row.
         */
        static final Map<Uri, File> rows = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The row id is the size before the insert plus one, so the first insert into an empty
            // map gives uri/1.
            Uri row = Uri.withAppendedPath(uri, String.valueOf(rows.size() + 1));
            // The size is read before put runs, so the first row's file is DCIM/IMG_0.jpg.
            rows.put(row, new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_" + rows.size() + ".jpg"));
            return row;
        }

        /**
         * Only the DATA column is offered; an unknown uri yields an empty cursor, so the app finds
         * no path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (rows.containsKey(uri)) c.addRow(new Object[]{rows.get(uri).getPath()});
            return c;
        }

        /**
         * Every uri is reported as a JPEG.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void idCardPhotoIsUploadedAndSubmitted() throws Exception {
        // Registered before any activity starts, so the app's content resolver reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        BackendState s = Screens.backend().state();
        // Set before the main page starts, because the main page fetches this description.
        s.verifyDesc = "Hold your ID card beside your face";
        BackendState.User u = s.createUser("realname" + System.nanoTime() % 100000);
        // Flags the user so the backend demands the real-name check when the user goes live.
        u.needsRealName = true;
        Screens.logIn(s, u);

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Waiting for RealNameManager to hold the text ensures the check page will have it to
        // show.
        assertTrue(Screens.waitFor(() -> s.verifyDesc.equals(RealNameManager.getInstance().description), 10000));
        Screens.drainStarted(); // what the main page itself opened

        // Go live: LIVE_PRE answers 1101, and the real-name check opens.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        // The lastClickTime reset just before lets this touch get past ClickThrottle.
        Screens.touch(main.findViewById(R.id.img_room));
        // The check page opens only after a server reply, so peek is polled; it leaves the intent
        // queued for the next line.
        assertTrue(Screens.waitFor(() -> app.peekNextStartedActivity() != null, 10000));
        Intent open = app.getNextStartedActivity();
        assertEquals(RealNameCheckActivity.class.getName(), open.getComponent().getClassName());
        RealNameCheckActivity check = Robolectric.buildActivity(RealNameCheckActivity.class, open).setup().get();
        // The check page shows the backend's description in txt_award.
        assertEquals(s.verifyDesc, ((TextView) check.findViewById(R.id.txt_award)).getText().toString());
        View upload = check.findViewById(R.id.btn_check_upload);
        assertEquals(View.INVISIBLE, upload.getVisibility()); // nothing to upload before a photo

        // Take the photo: the camera writes it where the media store row says, and answers OK.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        // lastClickTime was reset again so this second tap is not throttled.
        Screens.touch(check.findViewById(R.id.btn_check));
        Intent camera = shadowOf(check).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT carries the row Uri from insert; the map turns it back into the file the
        // app will read.
        File photo = MediaStoreProvider.rows.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertNotNull(photo);
        // The DCIM directory is created, since the write fails without it.
        photo.getParentFile().mkdirs();
        // A blank 640×400 RGB image written as a JPEG is enough to upload.
        ImageIO.write(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Delivers the camera's OK result to the check activity, which then shows the upload and
        // retake buttons.
        shadowOf(check).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.btn_check_again).getVisibility());

        // Upload: the picture goes to IMAGE_UPLOAD, its url to EVENT_VERIFY_INFO; the check closes.
        Screens.touch(upload);
        // 300 ms lets the upload's toast appear.
        Screens.pass(300);
        assertEquals(check.getString(R.string.waitforupload), Screens.toast());
        // The toast must be the plain waitforupload string, with no unfilled percent format left
        // in it.
        assertFalse(Screens.toast().contains("%"));
        assertTrue(Screens.waitFor(check::isFinishing, 10000));
        // 1 is the status the submission leaves on the backend user.
        assertEquals(1, u.verifyStatus);
        assertTrue(u.idCardUrl.length() > 0);
        // Fetches the stored picture from the backend's HTTP port to prove its bytes arrived.
        try (InputStream in = new URL("http://127.0.0.1:" + Screens.backend().port() + "/" + u.idCardUrl).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
