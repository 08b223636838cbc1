/*
 * Fetches the ticker list for the hall. The body is parsed in a SimpleBackgroundTask and, when it
 * parses with dm_error 0, its ticker field is passed to hallView.showTickers on
 * HallHotView.mainHandler. A failed request or a rejected body is only logged or dropped, and no
 * view call is made.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.refresh2;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.entity.live.LiveTickerListModel;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;
import com.quavatro.ingkee.v1.ui.view.main.hall.view.HallView2;

import org.apache.http.Header;

public class TickerListRequestHandler extends TextHttpResponseHandler {
    private HallView2 hallView;

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Failure only logs. Nothing is retried, and the view is not called.
        InKeLog.logInfo("HallHotView", "tickerListListener:responseString:" + responseString + "throwable:" + throwable);
    }
    
    
    public TickerListRequestHandler(HallView2 hallView){
        this.hallView = hallView;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
        InKeLog.logInfo("HallHotView", "HallTickerListRequestHandler:onSuccess:responseString:" + responseString);
       new SimpleBackgroundTask(){

        @Override
        protected void doInBackground() {
            handleTickerListResult(responseString);
        }
       }.execute();
    }

    private void handleTickerListResult(String responseString) {
        InKeLog.logInfo("HallHotView", "handleTickerListResult");
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        final LiveTickerListModel tickerList = GsonHelper.fromJson(responseString, LiveTickerListModel.class);
        // The ticker field itself is not checked, so showTickers receives whatever the parsed
        // model holds, including null or an empty list.
        if (tickerList == null || tickerList.dm_error != 0) {
            return;
        }
        // Parsing ran in the background task, so the view update is posted to the main handler.
        HallHotView.mainHandler.post(new Runnable() {

            @Override
            public void run() {
                hallView.showTickers(tickerList.ticker);
            }
        });
    }
}
