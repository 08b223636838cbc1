/*
 * Converts user points through two server calls exposed as overloads of exchange, chosen by the
 * callback type. The PointCallback overload runs pointToGold, a GET that reports the gold amount.
 * The ExchangeCallback overload signs the points with a nonce, timestamp, user id and session,
 * then POSTs JSON parameters and reports success or the server's error message.
 */
package com.quavatro.ingkee.model.config.points;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.PointToGoldModel;
import com.quavatro.ingkee.v1.core.logic.pay.ConversionCtrl;
import com.quavatro.ingkee.v1.core.logic.payment.wechat.EncryptUtils;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import org.apache.http.Header;

public class PointConverter implements PointExchanger{
    private static final String TAG = PointConverter.class.getSimpleName();

    public static interface PointCallback{
        void onGoldGained(int goldNum);
        void onError(String msg);
    }

    public static interface ExchangeCallback{
        void onSuccess();
        void onFailure(String msg);
    }

    /**
     * Results reach the caller only through callback; a response that does not parse produces no
     * call, and errors without a message are ignored.
     */
    private void pointToGold(long point,final PointCallback callback) {
        RequestParams para = new RequestParams(
                ConfigUrl.CONVERSION_POINT2GOLD.getUrl());
        para.addParam("point_custom", point);
        para.setMethod(0);

        HttpGetter.get(para, new HttpResponseHandlerImpl() {

            @Override
            public void onResult(SuccessResp resp) {
                InKeLog.logInfo(TAG,
                        "pointToGold:onSuccess=" + resp.toString());
                // The content is parsed with Gson here because RequestParams was built without a
                // model class.
                PointToGoldModel model = GsonHelper.fromJson(resp.getContent(),
                        PointToGoldModel.class);
                if (model == null) return;
                callback.onGoldGained(model.gold_num);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(HttpResponseHandlerImpl.ErrorResp error) {
                if (TextUtils.isEmpty(error.getErrMsg())) return;
                callback.onError(error.getErrMsg());
            }
        });

    }

    @Override
    public void exchange(long pointCustom, final ExchangeCallback callback) {
        // A fresh nonce and timestamp from ConversionCtrl go into both the signature and the
        // request parameters.
        int nonce = ConversionCtrl.randomNonce();
        long t = ConversionCtrl.currentTimeSeconds();

        // The five values are joined with no separator, so point 100, nonce 7, timestamp 50, uid 9
        // and session s give 1007509s; the point, nonce and timestamp are also sent as parameters
        // below.
        String signStr = pointCustom + "" + nonce + "" + t+""+UserManager.getInstance().getUid()+""+UserManager.getInstance().getSession();
        String secret = EncryptUtils.encrypt(signStr.getBytes());

        String url = ConfigUrl.CONVERSION_PROP_CUSTOM.getUrl();
        url = AppUtils.appendSessionKey(url);
        RequestParams para = new RequestParams(url);
        para.addParam("point_custom",pointCustom);
        para.addParam("nonce",nonce);
        para.addParam("timestamp",t);
        para.addParam("secret",secret);

        para.setMethod(1);

        // The session key is on the URL, while the signed fields travel in the JSON body built
        // from para.
        HttpClientUtil.postWithDns(url, para.transParamsToJson(),
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        BaseModel model = GsonHelper.fromJson(responseString,
                                BaseModel.class);
                        // onSuccess is called only when the body parses and dm_error is 0.
                        if (null == model || model.dm_error != 0) return;
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseStr, Throwable throwable) {
                        BaseModel model = GsonHelper.fromJson(responseStr,
                                BaseModel.class);
                        // On an HTTP failure, only a parsed body with a non-zero dm_error reaches
                        // the caller, carrying the server's error_msg.
                        if (null == model || model.dm_error == 0) return;
                        callback.onFailure(model.error_msg);
                    }
                });
    }

    @Override
    public void exchange(long point, final PointCallback callback) {
        pointToGold(point,callback);
    }
}
