/*
 * Fetches the service URL table and loads it into ConfigStore. load first applies a local copy:
 * the disk-cached model when an earlier run saved a LIVE_SERVICEINFO URL, or else the bundled
 * asset. It then builds a queue of candidate URLs and requests the first. An error or a reply
 * without a ServiceInfoModel posts retryTask, which polls the next URL. The chain ends when the
 * queue runs out or a reply holds a model; a model that has servers is applied and written to
 * disk.
 */
package com.quavatro.ingkee.config;

import android.os.Handler;
import android.util.Log;

import com.quavatro.ingkee.cache.DataCache;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.ObjectRunnable;
import com.quavatro.ingkee.common.task.ThreadPoolManager;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.serviceinfo.ServerModel;
import com.quavatro.ingkee.entity.serviceinfo.ServiceInfoModel;
import com.quavatro.ingkee.model.resource.TagResourceManager;
import com.quavatro.ingkee.v1.core.manager.GiftManager;
import com.quavatro.ingkee.v1.core.manager.ResourceManager;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class ServiceInfoLoader {

    public final static String TAG = ServiceInfoLoader.class.getSimpleName();

    private final String configPath = "config/serviceinfo.config";
    private String serviceInfoUrl = "http://config-main.example/serviceinfo/all";
    private String backupServiceInfoUrl = "http://config-backup.example/serviceinfo/all";
    private String debugServiceInfoUrl = "http://config-debug.example/serviceinfo/all";
    /**
     * Fallback hosts from ipList are substituted here; an empty host yields "" and is left out of
     * the queue.
     */
    private String hostUrlTemplate = "http://%s/serviceinfo/all";

    private ServiceInfoModel serviceInfo;
    /**
     * Replaced in load by HttpDnsConfigManager's list, which may be null.
     */
    private ArrayList<String> ipList = new ArrayList<>();
    /**
     * The URL saved under LIVE_SERVICEINFO by an earlier network result; empty means none was
     * saved.
     */
    private String cacheUrl = "";
    private Queue<String> requestQueue = new LinkedList<>();

    /**
     * Bound to the constructing thread's looper, so retries and the requests they send run on that
     * thread, and the loader must be constructed on a looper thread.
     */
    private Handler handler;

    private Runnable retryTask = new Runnable() {

        @Override
        public void run() {

            // An exhausted queue or an empty entry stops the chain and drops any pending run.
            if (requestQueue.size() < 1) {
                handler.removeCallbacks(retryTask);
                return;
            }
            final String serviceInfoUrl = requestQueue.poll();
            if (StringUtils.isEmpty(serviceInfoUrl)) {
                handler.removeCallbacks(retryTask);
                return;
            }

            InKeLog.logInfo(TAG, "requestServiceInfoTask:url:" + serviceInfoUrl);

            requestServiceInfo(serviceInfoUrl);

        }
    };

    public ServiceInfoLoader() {
        handler = new Handler();
        InKeLog.logInfo(TAG, "ServiceInfoLoadTask() localServiceInfoUrl:" + serviceInfoUrl);
        InKeLog.logInfo(TAG, "ServiceInfoLoadTask() localBackupServiceInfoUrl:" + backupServiceInfoUrl);
        InKeLog.logInfo(TAG, "ServiceInfoLoadTask() localConfigPath:" + configPath);
    }

    private String md5Of(ServiceInfoModel model) {
        if (model == null) {
            return "";
        }
        return model.md5;
    }

    private String buildHostUrl(String host) {
        if (StringUtils.isEmpty(host)) {
            return "";
        }

        String hostUrl = String.format(hostUrlTemplate, host);
        return hostUrl;
    }

    /**
     * fromNetData marks a network reply; only then is LIVE_SERVICEINFO persisted, so the next load
     * reads the disk cache and queues that URL first when it differs from the main one.
     */
    private void applyServiceInfo(ServiceInfoModel model, boolean fromNetData) {

        InKeLog.logInfo(TAG, "initConfigWithServiceInfo:fromNetData:" + fromNetData);
        InKeLog.logInfo(TAG, "initConfigWithServiceInfo:model:" + model);

        // A model with no servers changes nothing, so ConfigStore keeps its earlier entries.
        if (model == null || AppUtils.isListEmpty(model.server)) {
            return;
        }

        ConfigStore cStore = ConfigStore.getInstance();
        for (ServerModel s : model.server) {
            // Later entries with the same key overwrite earlier ones, and entries from the local
            // model stay unless the reply reuses their key.
            cStore.put(s.key, s.url);
            if (fromNetData && s.key.equals("LIVE_SERVICEINFO")) {
                InKeLog.logInfo(TAG, "initConfigWithServiceInfo() LIVE_SERVICEINFO:" + s.url);
                PrefsCache.getInstance().putString("LIVE_SERVICEINFO", s.url);
                PrefsCache.getInstance().commitEdits();
            }
        }

        InKeLog.logInfo(TAG, "initConfigWithServiceInfo() userAccountTokenUrl:" + ConfigUrl.USER_ACCOUNT_TOKEN.getUrl());

        InKeLog.logInfo(TAG, "initConfigWithServiceInfo() imageUrl:" + ConfigUrl.IMAGE.getUrl()
                + "imageScaleUrl:" + ConfigUrl.IMAGE_SCALE.getUrl());

        /**
         * 预加载礼物
        */
        GiftManager.getInstance().getGiftInfo(true);
        // This, the gift fetch above and the calls below run on every apply, so a successful
        // network reply triggers preloading a second time, now with the new URLs.
        ResourceManager.getInstance().loadResources();
        RoomResourceManager.getInstance().preLoadLikeResource(); // 预加载赞资源

        TagResourceManager.getInstance().preload();
    }

    /**
     * Queues three rounds of cacheUrl (when it differs from the main URL), main, backup and
     * ipList[round], then every ipList entry from index 3 on. With a differing cacheUrl and ipList
     * [a, b] that gives cache, main, backup, a, cache, main, backup, b, cache, main, backup: 11
     * URLs.
     */
    private void initRequestQueue() {

        boolean useCacheUrl = false;
        int index = 0;
        if (StringUtils.isNotEmpty(cacheUrl)) {
            if (!serviceInfoUrl.equals(cacheUrl)) {
                useCacheUrl = true;
            }
        }
        for (index = 0; index < 3; index++) {

            if (useCacheUrl) {
                Log.d(TAG, "initRequestQueue:添加CacheUrl");
                requestQueue.offer(cacheUrl);
            }

            requestQueue.offer(serviceInfoUrl);
            requestQueue.offer(backupServiceInfoUrl);

            // A round whose index is beyond the list size skips only its IP slot, so a short or
            // null ipList still queues the fixed URLs.
            if (ipList != null && ipList.size() > index) {
                String hostUrl = buildHostUrl(ipList.get(index));
                if (!StringUtils.isEmpty(hostUrl)) {
                    requestQueue.offer(hostUrl);
                }
            }
        }

        if (ipList != null && ipList.size() > 3) {
            for (index = 3; index < ipList.size(); index++) {
                String hostUrl = buildHostUrl(ipList.get(index));
                if (!StringUtils.isEmpty(hostUrl)) {
                    requestQueue.offer(hostUrl);
                }
            }
        }
    }

    private void requestServiceInfo(final String serviceInfoUrl) {

        RequestParams requestParams = new RequestParams(serviceInfoUrl, ServiceInfoModel.class);
        requestParams.setConnectTimeout(6000);
        // The local model's md5, or "" when none was loaded, goes with every request.
        requestParams.addParam("", md5Of(serviceInfo));
        HttpGetter.get(requestParams, new HttpResponseHandlerImpl() {

            @Override
            public void onResult(SuccessResp successResp) {

                InKeLog.logInfo(TAG, "requestServiceInfo() :successResp=" + successResp.toString());

                // Null or wrongly typed replies count as failures and move on to the next URL.
                if (successResp == null || successResp.getEntity() == null || successResp.getEntity() instanceof ServiceInfoModel == false) {
                    //请求下一个地址
                    handler.post(retryTask);
                    return;
                }

                ServiceInfoModel serviceInfoModel = (ServiceInfoModel) successResp.getEntity();
                if (serviceInfoModel == null) {
                    //请求下一个地址
                    handler.post(retryTask);
                    return;
                } else if (!AppUtils.isListNotEmpty(serviceInfoModel.server)) {
                    return;
                }

                applyServiceInfo(serviceInfoModel, true);

                ThreadPoolManager.getInstance().execute(new ServiceInfoEvent(serviceInfoModel));

            }

            @Override
            public void onError(ErrorResp errorResp) {

                InKeLog.logInfo(TAG, "requestServiceInfo() :errResp=" + errorResp.toString());

                //请求下一个地址
                handler.post(retryTask);
            }
        });
    }

    public void load() {

        ipList = HttpDnsConfigManager.getInstance().getServiceInfoIps();
        cacheUrl = PrefsCache.getInstance().getString("LIVE_SERVICEINFO", "");
        // A saved LIVE_SERVICEINFO URL is written only by a network apply in this class, so the
        // disk cache is used in place of the asset.
        if (!StringUtils.isEmpty(cacheUrl)) {
            serviceInfo = DataCache.getServiceInfo();
            InKeLog.logInfo(TAG, "DataCache.getServiceInfo() :model:" + serviceInfo);
        } else {
            long start = System.currentTimeMillis();
            serviceInfo = DataCache.loadServiceInfoFromAsset(configPath);
            InKeLog.logInfo(TAG, "DataCache.readLocalConfigInfo :endtime:" + String.valueOf(System.currentTimeMillis() - start));
            InKeLog.logInfo(TAG, "DataCache.readLocalConfigInfo :model:" + serviceInfo);

        }
        InKeLog.logInfo(TAG, "execute() :model:" + serviceInfo);

        // Applying the local copy first lets ConfigStore answer before any network reply arrives.
        applyServiceInfo(serviceInfo, false);

        InKeLog.logInfo(TAG, "execute() cacheServiceInfoUrl=" + cacheUrl);

        initRequestQueue();

        // The first request is sent directly; only later ones go through retryTask on the handler.
        if (requestQueue.size() > 0) {
            requestServiceInfo(requestQueue.poll());
        }

    }

    /**
     * Writes the model to AppUtils2's service-info cache path on a pool thread, off the handler
     * thread.
     */
    private class ServiceInfoEvent extends ObjectRunnable {

        public ServiceInfoEvent(Object data) {
            super(data);
        }

        @Override
        public void execute() {
            AppUtils2.writeObject(AppUtils2.getServiceInfoCachePath(), data);
        }
    }
}
