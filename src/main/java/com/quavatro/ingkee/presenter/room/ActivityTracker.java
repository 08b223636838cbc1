package com.quavatro.ingkee.presenter.room;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveResultModel;
import com.quavatro.ingkee.ui.room.view.LiveRoomNotifier;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.logic.share.ShareHelper;

import org.apache.http.Header;

/**
 * Follows which page is in front and takes the user to another room: a live opened from a push,
 * or a secret live whose key was copied from a share text (the clipboard is read when a page
 * resumes). The dialogs come from the page's LiveRoomNotifier.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    /** Whether a room page is in front, and the id of the room shown there ("" for none). */
    private static boolean inRoom = false;
    private static String currentRoomId = "";

    private final LiveRoomNotifier notifier;

    public ActivityTracker(LiveRoomNotifier notifier) {
        this.notifier = notifier;
    }

    /**
     * A host's own room (going live) is in front.
     */
    public static void onActivityResumed(Activity activity) {
        inRoom = true;
        currentRoomId = "";
    }

    /**
     * Text of the dialog for a live that has already ended.
     */
    public static String getLeaveTip(LiveModel live) {
        return StringUtils.getString(R.string.room_live_end_tip);
    }

    /**
     * An ordinary page resumed: no room is in front; a copied secret key is offered.
     */
    public void trackPage(Activity activity, String roomId, String from) {
        inRoom = false;
        currentRoomId = "";
        checkClipboard(activity);
    }

    /**
     * A room page resumed showing roomId ("" for a replay); a copied key for another live is
     * offered.
     */
    public void attach(Activity activity, String roomId, String from) {
        inRoom = true;
        currentRoomId = roomId == null ? "" : roomId;
        checkClipboard(activity);
    }

    public void checkGotoRoom(Activity activity, String roomId, String from) {
        attach(activity, roomId, from);
    }

    /**
     * A live opened from a push: asks before leaving the room in front; the room already shown
     * just closes the push page.
     */
    public void gotoRoom(Activity activity, LiveModel live) {
        if (live == null) {
            activity.finish();
            return;
        }
        if (inRoom && live.id != null && live.id.equals(currentRoomId)) {
            activity.finish();
            return;
        }
        notifier.showConfirmDialog(activity, describe(live), live, inRoom, "push");
    }

    /**
     * Takes the live id from a share text on the clipboard (once: the clip is cleared), looks the
     * live up and offers it: an unknown live gives the error dialog, an ended one the leave
     * dialog, the room already shown nothing.
     */
    private void checkClipboard(final Activity activity) {
        final String liveId = ShareHelper.readClipboardCode();
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
        final boolean wasInRoom = inRoom;
        InKeLog.logInfo(TAG, "checkClipboard:liveId:" + liveId);
        LiveCtrl.getLiveInfo(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (activity.isFinishing()) {
                    return;
                }
                LiveResultModel result = GsonHelper.fromJson(responseString, LiveResultModel.class);
                LiveModel live = result == null || result.dm_error != 0 ? null : result.live;
                if (live == null || live.creator == null) {
                    notifier.showErrorDialog(activity);
                } else if (live.status == 0) {
                    notifier.showLeaveDialog(activity, live);
                } else if (!(wasInRoom && liveId.trim().equals(currentRoomId))) {
                    notifier.showConfirmDialog(activity, describe(live), live, wasInRoom, "inpwd");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                InKeLog.logInfo(TAG, "checkClipboard:failed:" + statusCode + " " + throwable);
            }
        }, liveId.trim());
    }

    /** The host's name and the live's title. */
    private static String describe(LiveModel live) {
        String nick = live.creator == null ? "" : AppUtils.withDefaultNickName(live.creator.nick, live.creator.id);
        return TextUtils.isEmpty(live.name) ? nick : nick + ": " + live.name;
    }
}
