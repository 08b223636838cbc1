/*
 * Keeps a client-side copy of a live room's admin list and admin limit, and changes it through
 * HTTP calls built with RequestParams, with the session key appended to each URL. Adding or
 * removing an admin posts a JSON body. On a response whose dm_error is 0, it shows a toast and
 * calls refreshAdmins. refreshAdmins fetches the list, replaces the cached list and limit, and
 * posts a TextHolder on the default EventBus so listeners can redraw. On HTTP failure or a nonzero
 * dm_error, the handlers return without touching the cache.
 */
package com.quavatro.ingkee.v1.chat.model.admin;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.FunTask;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.room.activity.RoomBaseActivity;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;

public class AdminManagerImpl implements AdminManager {

    /**
     * 是否启用管理员
     */
    public boolean adminEnabled = false;
    /**
     * 管理员名单
     */
    private ArrayList<UserModel> admins = new ArrayList<UserModel>();
    /**
     * 管理员上限
     */
    private int adminLimit = 0;

    /**
     * Sends the uid and live room id as a JSON POST. The result arrives asynchronously, so the
     * cached list changes only after the success callback's refresh completes, not when this
     * method returns.
     */
    public void removeAdmin(int uid, String live_id) {

        RequestParams params = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.MANAGER_DEL.getUrl()));
        params.setMethod(1);

        params.addParam("", uid);
        params.addParam("live_id", live_id);

        InKeLog.logInfo("AdminManagerImpl", params.getUrl() + "");

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                BaseModel base = GsonHelper.fromJson(response, BaseModel.class);
                // When parsing yields null or dm_error is nonzero, no toast is shown and the list
                // is not refreshed.
                if (base == null || (base != null && (base.dm_error != 0))) {
                    return;
                }
                ToastHelper.show(StringUtils.getString(R.string.room_roomuser_delmanage_success));
                // The list is fetched again instead of being edited locally, so the cache is
                // rebuilt from the server's reply.
                refreshAdmins();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

            }
        });
        return;
    }

    public void addAdmin(Context c, int uid, String live_id) {

        // The context must be a RoomBaseActivity; any other Context throws ClassCastException
        // here, before the request is built. The activity is held in a final local so the callback
        // can use it for the dialog.
        final RoomBaseActivity activity = (RoomBaseActivity) c;

        RequestParams params = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.MANAGER_ADD.getUrl()));
        params.setMethod(1);

        params.addParam("", uid);
        params.addParam("live_id", live_id);

        HttpClientUtil.postWithDns(params.getUrl(), params.transParamsToJson(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String message) {
                InKeLog.logInfo("AdminManagerImpl", "设置管理员成功=" + message);
                BaseModel base = GsonHelper.fromJson(message, BaseModel.class);
                // Code 1201 is tested before the generic error check, so it shows a one-button tip
                // dialog instead of returning silently.
                if (base != null && 1201 == base.dm_error) {
                    // The dialog is posted through FunTask.handler, so it is shown on that
                    // handler's thread rather than inside the HTTP callback.
                    FunTask.handler.post(new Runnable() {

                        @Override
                        public void run() {

                            DialogUtils.showOneButtonTipWithListener(activity, "",
                                    new TipDialogOneButton.TipDialogOneButtonListener() {

                                        @Override
                                        public void onClick(Dialog dialog) {

                                            // The dialog's single button only dismisses it.
                                            dialog.cancel();
                                        }
                                    });
                        }
                    });

                    return;
                }

                if (base == null || (base != null && (base.dm_error != 0))) {
                    return;
                }
                ToastHelper.show(StringUtils.getString(R.string.room_roomuser_setmanage_success));
                refreshAdmins();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

            }
        });

        return;
    }


    public void setAdminEnabled(boolean enabled) {

        this.adminEnabled = enabled;
    }

    public boolean isAdminEnabled() {

        return adminEnabled;
    }

    /**
     * Scans the cached list by id. It returns false until refreshAdmins has filled the list and
     * reflects only the last successful refresh.
     */
    public boolean isAdmin(int uid) {

        for (UserModel item : admins) {
            if (item.id == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the field itself, not a copy. refreshAdmins assigns a new list to the field, so a
     * reference kept by a caller goes stale after the next refresh.
     */
    public ArrayList<UserModel> getAdmins() {

        return admins;
    }

    public int getAdminLimit() {

        return adminLimit;
    }


    /**
     * GETs the admin list, then reads the raw JSON a second time to pull out the manager array and
     * limit_count.
     */
    public void refreshAdmins() {

        RequestParams params = new RequestParams(AppUtils.appendSessionKey(ConfigUrl.MANAGER_LIST.getUrl()));
        params.setMethod(0);

        InKeLog.logInfo("AdminManagerImpl", params.getUrl() + "");

        HttpClientUtil.getWithDns(params.getUrl(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String message) {

                InKeLog.logInfo("AdminManagerImpl", "" + message);
                BaseModel base = GsonHelper.fromJson(message, BaseModel.class);
                if (base == null || (base != null && (base.dm_error != 0))) {
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(message);
                    // The manager value is read as text and then parsed by Gson into UserModel
                    // objects. If the manager or limit_count key is missing, JSONException is
                    // thrown before admins is replaced, which leaves the old list in place.
                    String admin_str = obj.getString("manager");
                    adminLimit = obj.getInt("limit_count");
                    admins = (ArrayList<UserModel>) new Gson().fromJson
                            (admin_str, new com.google.gson.reflect.TypeToken<ArrayList<UserModel>>() {
                            }.getType());

                } catch (JSONException e) {

                } finally {
                    // This is posted in finally, so subscribers are notified after every response
                    // that passed the dm_error check, even when reading the JSON failed; the empty
                    // text carries no data.
                    TextHolder holde = new TextHolder("");


                    EventBus.getDefault().post(holde);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {

            }
        });

        return;
    }

}
