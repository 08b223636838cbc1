/*
 * Keeps the process-wide gift list fetched from the server, with an index by id, and limits how
 * often it is fetched again. getGiftInfo decides whether to call requestGiftInfo, which records
 * the request time and hands responseListener to LiveCtrl. On a good reply the listener stores the
 * list through setGifts, passes it to the weakly held callback, then writes the whole model to
 * disk on a background task. gifts, giftsById and the callback are shared state that each good
 * reply replaces. refreshGiftInfo resets the selection flag on those same cached models.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.entity.resource.GiftListModel;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.Header;

public class GiftManager {
    /**
     * Replaced as a whole by setGifts. It stays null until the first good reply, and while it is
     * null or empty getGiftInfo always fetches.
     */
    public ArrayList<GiftModel> gifts;
    /**
     * Index of the same gift objects by id, rebuilt together with gifts; null before the first
     * good reply.
     */
    public SparseArray<GiftModel> giftsById = null;

    /**
     * 上次请求礼物信息的时间
     */
    private static long lastRequestTime = -1;
    /**
     * Held weakly, so a listener that is no longer reachable is skipped rather than kept alive by
     * this singleton. Only one listener is held at a time.
     */
    private WeakReference<GiftInfoCallback> callback;
    private static GiftManager instance;

    public static GiftManager getInstance() {
        if (null == instance) {
            instance = new GiftManager();
        }
        return instance;
    }

    private GiftManager() {

    }

    /**
     * 请求礼物信息
     */
    private void requestGiftInfo(long curTime) {
        // The time is stored before the request goes out, so a request that later fails still
        // counts toward the ten-minute limit in getGiftInfo.
        lastRequestTime = curTime;
        InKeLog.logInfo("GiftInfoManager", "doGetGiftInfo:lastRequestTime:"
                + lastRequestTime);
        LiveCtrl.getGiftInfo(responseListener);

    }


    /**
     * 礼物信息请求回调
     */
    private TextHttpResponseHandler responseListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logInfo("GiftInfoManager",
                    "giftInfoListener:onSuccess:responseString:"
                            + responseString);
            // An empty body leaves the previous gifts in place and notifies no one.
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            GiftListModel giftListModel = GsonHelper.fromJson(
                    responseString, GiftListModel.class);
            // Only a parsed model with dm_error 0 replaces state. A null parse result or any other
            // error code is only logged.
            if (giftListModel != null && giftListModel.dm_error == 0) {
                InKeLog.logInfo("GiftInfoManager", "请求礼物配置信息成功");

                // State is updated before the callback runs, so a listener that reads gifts or
                // giftsById already sees the new list.
                setGifts(giftListModel.gifts);

                notifyGiftInfo(giftListModel.gifts);

                cacheToDisk(giftListModel);

            } else {
                InKeLog.logInfo("GiftInfoManager", "请求礼物配置信息失败");
            }

        }

        @Override
        public void onFailure(int arg0, Header[] arg1, String arg2,
                             Throwable arg3) {
            InKeLog.logInfo("GiftInfoManager",
                    "giftInfoListener:responseString:" + arg2
                            + "throwable:" + arg3
            );
        }
    };

    /**
     * 保存礼物信息到缓存
     */
    private void cacheToDisk(final GiftListModel model) {
        // These two timestamps bracket only the scheduling of the save, not the write itself,
        // which runs later on the background task.
        InKeLog.logInfo("GiftInfoManager", "cacheToDisk:curMillis:start:" + System.currentTimeMillis());
        new SimpleBackgroundTask() {
            @Override
            protected void doInBackground() {
                // Serializes the whole reply model to the gift cache path off the calling thread.
                AppUtils2.saveObject(AppUtils2.getGiftCachePath(), model);
            }
        }.execute();
        InKeLog.logInfo("GiftInfoManager", "cacheToDisk:curMillis:end:" + System.currentTimeMillis());
    }

    /**
     * 把获取的礼物数据装持类型持有
     */
    private void setGifts(ArrayList<GiftModel> giftsTemp) {

        this.gifts = giftsTemp;
        // A null list leaves giftsById empty rather than null.
        this.giftsById = new SparseArray<>();
        if (this.gifts != null) {
            for (GiftModel gift : this.gifts) {
                // If two gifts share an id, the later one in the list wins in the index, while
                // gifts still holds both.
                this.giftsById.put(gift.id, gift);
            }
        }
    }

    /**
     * 通知获取礼物列表
     */
    private void notifyGiftInfo(ArrayList<GiftModel> gifts) {
        InKeLog.logInfo("GiftInfoManager", "onGiftInfoGotten");
        if (callback != null && callback.get() != null) {
            callback.get().onGiftsReceived(gifts);
        }
    }


    public void setCallback(GiftInfoCallback callback) {
        // Each call replaces the previous listener.
        this.callback = new WeakReference<GiftInfoCallback>(callback);
    }


    /**
     * 请求礼物信息
     *
     * @param isForce 是否强制更新
     */
    public void getGiftInfo(boolean isForce) {
        InKeLog.logInfo("GiftInfoManager", "getGiftInfo:byForce:" + isForce);
        long curTime = System.currentTimeMillis();
        // A forced call, or an empty cache, skips the time check entirely.
        if (isForce) {
            requestGiftInfo(curTime);
        } else {
            if (AppUtils.isListEmpty(gifts)
                    ) {
                requestGiftInfo(curTime);
            } else {
                InKeLog.logInfo("GiftInfoManager",
                        "getGiftInfo:请求礼物信息:curTime:" + curTime
                                + "lastRequestTime:" + lastRequestTime

                );
                // Example: with lastRequestTime 1,000,000 and curTime 1,300,000 the gap is 300,000
                // ms, under 10*60*1000 = 600,000, so nothing is sent; at 1,600,000 the request
                // goes out. The -1 check lets a first request through.
                if (lastRequestTime != -1
                        && curTime - lastRequestTime < 10 * 60 * 1000) {
                    InKeLog.logInfo("GiftInfoManager",
                            "getGiftInfo:请求礼物信息:时间太频繁");
                } else {
                    requestGiftInfo(curTime);
                }
            }
        }

    }

    /**
     * 把礼物设置为未选择状态
     */
    public void refreshGiftInfo() {
        InKeLog.logInfo("GiftInfoManager", "refreshGiftInfo");
        if (AppUtils.isListEmpty(this.gifts)) {
            InKeLog.logInfo("GiftInfoManager", "refreshGiftInfo:数据为空");
        } else {
            for (GiftModel models : gifts) {
                // Clears the flag on the cached models in place, so every holder of this same list
                // sees the reset.
                models.isSelected = false;
            }
        }
    }

    /**
     * 通知项目获取礼物列表消息
     */
    public interface GiftInfoCallback {

        /**
         * Receives the same list instance that was just stored in gifts.
         */
        void onGiftsReceived(ArrayList<GiftModel> lists);

    }


}
