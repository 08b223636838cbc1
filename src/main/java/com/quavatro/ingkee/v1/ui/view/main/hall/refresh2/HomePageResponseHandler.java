/*
 * Handles the full home-page request. onStart records lastFullRefreshTime and hides the loading
 * indicator; both success and failure call showLoading again. A successful body is parsed in a
 * SimpleBackgroundTask, passed to the view with showHomePage, and written to the cache file named
 * by DataCache's home-page request.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.refresh2;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.cache.DataCache;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.entity.live.HomePageResultModel;
import com.quavatro.ingkee.v1.ui.view.main.hall.view.HallView2;

import org.apache.http.Header;

public class HomePageResponseHandler extends TextHttpResponseHandler {

    private HallView2 hallView;
    
    public HomePageResponseHandler(HallView2 hallView){
        this.hallView = hallView;
    }

    /**
     * Wall-clock milliseconds of the last onStart() call; -1 means it has not run yet.
     */
    public long lastFullRefreshTime = -1;

    /**
     * Full refresh period in milliseconds, 60000 by default. Nothing in this class changes it,
     * whereas the top and part handlers take their intervals from expire_time.
     */
    public int fullRefreshInterval = 60 * 1000;

    @Override
    public void onStart() {
        lastFullRefreshTime = System.currentTimeMillis();
        InKeLog.logInfo("HallHotView", "HomePageResponseHandler:onStart:lastFullRefreshTime:" + lastFullRefreshTime);
        hallView.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        InKeLog.logInfo("HallHotView", "HomePageResponseHandler:responseString:" + responseString + "throwable:" + throwable);
        hallView.showLoading();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
        InKeLog.logInfo("HallHotView", "HomePageResponseHandlerstatusCode:" + statusCode + ":onSuccess:responseString:"
                + responseString);
        // showLoading runs before parsing, so it is called even when the body later proves empty
        // or invalid.
        hallView.showLoading();
        new SimpleBackgroundTask() {

            @Override
            protected void doInBackground() {
                handleHomePageResult(responseString);
            }
        }.execute();
    }

    private void handleHomePageResult(String responseString) {
        InKeLog.logInfo("HallHotView", "handleHomePageResult");
        // An empty body, unparsable JSON or a non-zero dm_error ends here without touching the
        // view or the cache.
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        HomePageResultModel homePageResult = GsonHelper.fromJson(responseString, HomePageResultModel.class);
        if (homePageResult == null || homePageResult.dm_error != 0) {
            return;
        }
        // An empty lives list triggers reloadData but does not stop the flow; the result is still
        // shown and cached.
        if(AppUtils.isListEmpty(homePageResult.lives)){
            hallView.reloadData();
        }
        hallView.showHomePage(homePageResult);
        RequestParams params = DataCache.getHomePageRequest();
        // The file path is the cache directory string joined directly to the request's cache file
        // name; no separator is added here.
        AppUtils2.saveToFile(AppConfig3.cacheDir + params.getCacheFileName(), homePageResult);
    }
}
