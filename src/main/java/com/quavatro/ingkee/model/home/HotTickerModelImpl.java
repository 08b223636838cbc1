/*
 * Fetches the ticker list for the hot hall and passes it to a callback. loadTickerList builds a
 * request for the ticker URL with LiveTickerListModel as the response type and sends it through
 * HttpGetter. TickerResponseHandler then checks the decoded entity and reports either the ticker
 * list or null with -1.
 */
package com.quavatro.ingkee.model.home;

import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.LiveTickerListModel;
import com.quavatro.ingkee.entity.live.TickerModel;
import com.quavatro.ingkee.model.ResponseCodes;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;

public class HotTickerModelImpl implements TickerLoader {

    @Override
    public void loadTickerList(ResultCallback<ArrayList<TickerModel>> callback) {

        RequestParams requestParams = new RequestParams(ConfigUrl.LIVE_TICKER.getUrl(),
                LiveTickerListModel.class);
        requestParams.setMethod(0);
        InKeLog.logInfo("HomeHallHotTickerModelImpl",
                "getLiveTicker:realurl:" + requestParams.getUrl());
        HttpGetter.get(requestParams, new TickerResponseHandler(callback));
    }


    private class TickerResponseHandler extends HttpResponseHandlerImpl {

        private ResultCallback<ArrayList<TickerModel>> callback;

        public TickerResponseHandler(ResultCallback<ArrayList<TickerModel>> callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(SuccessResp resp) {
            // A missing response or entity, a non-zero dm_error and a request error all give the
            // callback null with -1, so callers see a single failure shape.
            if (resp == null || resp.getEntity() == null ) {
                callback.onResult(null, -1);
                return;
            }
            LiveTickerListModel resultModel = (LiveTickerListModel) resp.getEntity();

            if (resultModel == null || resultModel.dm_error != 0) {
                callback.onResult(null, -1);
                return;
            }
            // On success the code comes from the response's normalized state code, not from the
            // body.
            callback.onResult(resultModel.ticker, ResponseCodes.normalize(resp.getStateCode()));
        }

        @Override
        public void onError(ErrorResp error) {
            callback.onResult(null, -1);
        }

    }
}
