/*
 * Exercises the anchor's song picker against the test backend. The test registers a track built
 * from a hand-made m4a and lyrics, opens the anchor room through the navigator and starts the live
 * from the create panel. It then opens the insert dialog from the music button and the search
 * dialog from its edit box. Typing a query fills the results, where the song's row must show its
 * singer, duration and download label; clicking it shows progress until the label turns to choose.
 * After search closes, the song must show in the downloaded list, and a long press plus delete
 * removes it. A second test checks the no-line answers of empty lyric models.
 */
package com.quavatro.ingkee.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.accodownload.AccoDownloadUtil;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.room.DRCModel;
import com.quavatro.ingkee.entity.room.LRCModel;
import com.quavatro.ingkee.host.HostApplication;
import com.quavatro.ingkee.host.Screens;
import com.quavatro.ingkee.ui.room.activity.CreateRoomActivity;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.view.room.acco.dialog.AccoInsertSongDialog;
import com.quavatro.ingkee.v1.ui.view.room.acco.dialog.AccoSearchListDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

import backend.BackendState;

/** The anchor's song picker: search "月亮" (its length shown), download the track (percent, then done), it is in the downloaded list, a long press deletes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class KaraokeTest {

    /**
     * Builds a fresh row view from the adapter at the song's position instead of taking an
     * attached child, so the row is found even when it is off screen; returns null when no
     * AccoModel has that track name.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof AccoModel && name.equals(((AccoModel) o).track.name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /**
     * A view counts as on screen only if it and its ancestors are shown and some part of it lies
     * inside the visible area.
     */
    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The row of the song that the list shows on screen. */
    private static View shownRow(ListView list, String name) {
        // Unlike row, this looks only at attached children and reads the name from the row's text,
        // so it checks what is displayed rather than what the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            if (onScreen(c) && name.equals(((TextView) c.findViewById(R.id.txt_acco_name)).getText().toString())) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void searchDownloadAndList() throws Exception {
        BackendState s = Screens.backend().state();
        Screens.configLoopback();
        long n = System.nanoTime() % 100000;
        BackendState.User me = s.createUser("singer" + n);
        Screens.relogIn(me.id, s.login(me));
        String song = "月亮代表我的心 " + n;
        // An m4a of 256 KB whose movie header (moov/mvhd) gives 215 s: 9481500 units at 44100 a second.
        ByteBuffer m4a = ByteBuffer.allocate(256 * 1024).putInt(16).put("ftypM4A ".getBytes()).putInt(0);
        // The 116-byte moov box starts at offset 16 and holds a 108-byte mvhd: version and flags,
        // two zero time stamps, the timescale 44100 and the duration 9481500.
        m4a.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putLong(0).putInt(44100).putInt(9481500);
        // Skipping to 132 (16 + 116) leaves the rest of moov zeroed; the mdat box then runs from
        // 132 to the buffer's end, so the box sizes add up to the full 256 KB.
        m4a.position(132);
        m4a.putInt(m4a.capacity() - 132).put("mdat".getBytes());
        byte[] audio = m4a.array();
        s.addTrack(song, "邓丽君", audio, "[00:01.00]你问我爱你有多深\n[00:05.00]我爱你有几分\n");

        // The phone's storage has room for songs.
        ShadowStatFs.registerStats(AccoDownloadUtil.getDownloadRoot(), 1 << 20, 1 << 19, 1 << 19);

        // The anchor's room screen; the accompaniment switch is on (the main page loads it at start), so the room shows its music button.
        RoomResourceManager.getInstance().loadBzSwitch();
        // The switch loads asynchronously; the room is built only after switchOn reads 1.
        assertTrue(Screens.waitFor(() -> RoomResourceManager.getInstance().switchOn == 1, 10000));
        // A front camera is registered so that the room's preview has one to open.
        Screens.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        BackendState.Live l = s.startLive(me.id, "karaoke night", "Beijing");
        LiveModel live = new LiveModel();
        live.id = l.id;
        live.name = l.name;
        live.creator = UserManager.getInstance().getUser();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openCreateRoom(from, "", live, "hall");
        Intent open = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CreateRoomActivity room = Robolectric.buildActivity(CreateRoomActivity.class, open).setup().get();
        // The surface callback is called by hand because the test environment creates no real
        // surface; the create panel only opens once it runs.
        room.surfaceCreated(room.surfaceView.getHolder()); // the preview's surface; the create panel opens on it
        Screens.waitFor(() -> false, 300);
        Dialog panel = ShadowDialog.getLatestDialog();
        // The Weibo toggle is switched off when it is preselected, so starting the live does not
        // try to share through Weibo.
        if (panel.findViewById(R.id.img_sinaweibo).isSelected()) {
            panel.findViewById(R.id.img_sinaweibo).performClick(); // no Weibo on this phone
        }
        panel.findViewById(R.id.btn_start_live).performClick();
        // creatorRoomView must become non-null after the start tap; the following 300 wait lets
        // the room settle before the music button is touched.
        assertTrue(Screens.waitFor(() -> room.creatorRoomView != null, 2000));
        Screens.waitFor(() -> false, 300);

        // Clearing the navigator's last-insert stamp keeps its repeat-tap guard from ignoring this
        // touch after an earlier test opened the picker.
        ReflectionHelpers.setStaticField(Navigator.class, "lastAccoInsertTime", -1L);
        Screens.touch(room.findViewById(R.id.img_music));
        Dialog insert = ShadowDialog.getLatestDialog();
        assertTrue(insert instanceof AccoInsertSongDialog);
        Screens.pass(300);
        ListView downloaded = (ListView) insert.findViewById(R.id.listview);
        assertTrue("the picker shows its search box and list", onScreen(insert.findViewById(R.id.edit)) && onScreen(downloaded));
        insert.findViewById(R.id.edit).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof AccoSearchListDialog);

        // Typing searches as the words come (the search button would send the same request again).
        ((EditText) search.findViewById(R.id.head_view).findViewById(R.id.edit)).setText("月亮");
        ListView results = (ListView) search.findViewById(R.id.listview_accos);
        // The results come from the backend, so the row is polled; the 03:35 checked below is the
        // track's 215 s shown as minutes and seconds.
        assertTrue(Screens.waitFor(() -> row(results, song) != null, 10000));
        View cell = row(results, song);
        assertEquals("邓丽君", ((TextView) cell.findViewById(R.id.txt_acco_singername)).getText().toString());
        assertEquals("03:35", ((TextView) cell.findViewById(R.id.txt_acco_duration)).getText().toString());
        assertEquals(room.getString(R.string.acco_download), ((TextView) cell.findViewById(R.id.txt_download)).getText().toString());

        // Right after the click, the progress container shows and its text ends in a percent sign;
        // the wait then allows 15000 for the button to read choose, when progress must read 100%
        // and its container must be gone.
        cell.performClick();
        TextView progress = (TextView) cell.findViewById(R.id.txt_download_progress);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.download_progress_container).getVisibility());
        assertTrue(progress.getText().toString(), progress.getText().toString().endsWith("%"));
        TextView button = (TextView) cell.findViewById(R.id.txt_download);
        assertTrue(Screens.waitFor(() -> room.getString(R.string.acco_cell_btn_choose).equals(button.getText().toString()), 15000));
        assertEquals("100%", progress.getText().toString());
        assertEquals(View.GONE, cell.findViewById(R.id.download_progress_container).getVisibility());

        // Back on the picker, the song is in the downloaded list; a long press on it offers delete.
        search.dismiss();
        // A one-element array lets the lambda hand out the row it found, since locals captured by
        // a lambda must be effectively final.
        View[] mine = new View[1];
        assertTrue(Screens.waitFor(() -> (mine[0] = shownRow(downloaded, song)) != null, 5000));
        mine[0].performLongClick();
        // The delete option sits in a popup window, not a dialog, so it is fetched as the shadow
        // application's latest popup.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.txt_delete).performClick();
        // Uses row, which reads the adapter, so the song must be gone from the list's data, not
        // just from the screen.
        assertTrue(Screens.waitFor(() -> row(downloaded, song) == null, 5000));
    }

    /** Lyrics whose file held no lines: the lyric view's lookup answers "no line" (DRC -2, LRC line 0) instead of failing. */
    @Test
    public void lyricsWithoutLinesGiveNoLine() {
        // Both models are built empty, with no lyrics file loaded, and asked for the line at 1000.
        assertEquals(-2, new DRCModel().getLine(1000));
        assertEquals(0, new LRCModel().getLine(1000));
    }
}
