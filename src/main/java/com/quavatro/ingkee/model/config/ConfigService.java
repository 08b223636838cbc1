/*
 * Issues two GET requests and reports each outcome through a small callback interface. One reads a
 * verification switch from the app config endpoint with the user session attached, and the other
 * checks nickname status. Each goes through HttpGetter with an anonymous handler that chooses
 * between onSuccess and onFailure.
 */
package com.quavatro.ingkee.model.config;

import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.user.InkeVerifySwitchModel;
import com.quavatro.ingkee.entity.user.NickNameStatusModel;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import java.net.HttpURLConnection;

public class ConfigService {


    public interface VerifySwitchCallback {
        void onSuccess(InkeVerifySwitchModel model);
        void onFailure();
    }

    public interface NickNameCallback {
        void onSuccess(NickNameStatusModel model);
        void onFailure();
    }


    /**
     * Static, so it needs no instance; RequestParams is given the model class, so the entity
     * arrives typed and is cast rather than parsed.
     */
    public static void fetchVerifySwitch(final VerifySwitchCallback callback) {
        final RequestParams para = new RequestParams(ConfigUrl.GET_APP_CONFIG.getUrl(),InkeVerifySwitchModel.class);
        para.setMethod(0);
        para.addParam("", UserManager.getInstance().getSession());
        HttpGetter.get(para, new HttpResponseHandlerImpl() {
            @Override
            public void onResult(SuccessResp resp) {
                // Success needs a non-null response, a non-null entity and a non-null data field;
                // any gap falls through to onFailure below.
                if(resp != null && resp.getEntity() != null){
                    InkeVerifySwitchModel model = (InkeVerifySwitchModel) resp.getEntity();
                    if(model != null && model.data != null){
                        callback.onSuccess(model);
                        return;
                    }
                }
                callback.onFailure();
            }

            @Override
            public void onError(ErrorResp error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Unlike fetchVerifySwitch this is an instance method, and the raw response text is parsed
     * here with Gson.
     */
    public void   searchNickName(final NickNameCallback callback) {
        final RequestParams para = new RequestParams(ConfigUrl.NICK_SEARCH.getUrl());
        para.setMethod(0);
        HttpGetter.get(para, new HttpResponseHandlerImpl() {
            @Override
            public void onResult(SuccessResp resp) {
                if (resp != null && resp.getContent() != null) {
                    NickNameStatusModel model = GsonHelper.fromJson(resp.getContent(), NickNameStatusModel.class);
                    // The body's own ret code must equal 200 (HTTP_OK); a parsed model with any
                    // other ret is reported as a failure.
                    if (model != null && HttpURLConnection.HTTP_OK == model.ret) {
                        callback.onSuccess(model);
                    } else {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onError(ErrorResp error) {
                callback.onFailure();
            }
        });
    }


}
