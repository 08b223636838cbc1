/*
 * Receives the live-announcement list, parses it in a background task, and keeps the result in the
 * public announcements field for HallView2 to read. A non-empty list is stored and followed by
 * hallView.refreshPart(). A parse failure, a non-zero error code, an empty list or a failed
 * request resets the field to null.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.refresh2;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.LiveAnnouncementListModel;
import com.quavatro.ingkee.entity.live.LiveAnnouncementModel;
import com.quavatro.ingkee.v1.ui.view.main.hall.view.HallView2;

import java.util.ArrayList;

import org.apache.http.Header;

public class AnnouncesRequestHandler extends TextHttpResponseHandler {
    /**
     * Holds the last good non-empty list, or null. An empty response body leaves the previous
     * value unchanged, because handleAnnouncesResult returns before it touches the field.
     */
    public ArrayList<LiveAnnouncementModel> announcements;

    private HallView2 hallView;

    public AnnouncesRequestHandler(HallView2 hallView) {
        this.hallView = hallView;
    }

    private void handleAnnouncesResult(String responseString) {
        InKeLog.logInfo("HallHotView", "handleLiveAnnouncesResult");
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        LiveAnnouncementListModel listModel = GsonHelper.fromJson(responseString, LiveAnnouncementListModel.class);
        if (listModel == null || listModel.dm_error != 0) {
            announcements = null;
            return;
        }
        if (AppUtils.isListEmpty(listModel.announcements)) {
            announcements = null;
            return;
        }
        announcements = listModel.announcements;
        // refreshPart is called inside the background task after the field is set, so the refresh
        // sees the new list.
        hallView.refreshPart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
        InKeLog.logInfo("HallHotView", "AnnouncesRequestHandler:onSuccess:responseString:" + responseString);
        new SimpleBackgroundTask() {

            @Override
            protected void doInBackground() {
                handleAnnouncesResult(responseString);
            }
        }.execute();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        InKeLog.logInfo("HallHotView", "AnnouncesRequestHandler:responseString:" + responseString + "throwable:" + throwable);
        announcements = null;
    }
}
