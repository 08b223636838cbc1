/*
 * Keeps the HTTP-DNS library's configuration current. On first use it takes a config model from
 * the data cache or the bundled asset and adds a default domain. It then turns the model into
 * DNSCacheConfig.Data with credentials from Secret and saves it through DNSCacheConfig. startRetry
 * asks the model's LOCAL_IP addresses for a newer model one at a time on the handler; a usable
 * reply replaces the model, is applied the same way and is cached on disk. ServiceInfoLoader reads
 * the SERVICEINFO_IP list as fallback hosts.
 */
package com.quavatro.ingkee.config;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.cache.DataCache;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.ObjectRunnable;
import com.quavatro.ingkee.common.task.ThreadPoolManager;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.httpdns.HttpDnsConfigModel;
import com.quavatro.ingkee.seven.Secret;
import com.sina.util.dnscache.DNSCacheConfig;

import java.util.ArrayList;

public class HttpDnsConfigManager {

    public final static String TAG = HttpDnsConfigManager.class.getSimpleName();
    private static HttpDnsConfigManager instance = null;
    private HttpDnsConfigModel dnsConfig;

    private Handler handler;
    /**
     * Walks dnsConfig.info.LOCAL_IP one address per run: each run requests config from one IP and
     * advances index, and only a failed request posts the next run, so a successful reply ends the
     * walk.
     */
    private Runnable retryTask = new Runnable() {

        // Never reset, so a later startRetry resumes after the last IP tried instead of starting
        // again from the first.
        private int index = 0;

        @Override
        public void run() {

            // Each stop condition also removes any pending run of this task, so no queued retry
            // fires after the walk ends.
            if (dnsConfig == null || dnsConfig.info == null || dnsConfig.info.LOCAL_IP == null || dnsConfig.info.LOCAL_IP.size() < 1) {
                handler.removeCallbacks(retryTask);
                return;
            }

            if (index >= dnsConfig.info.LOCAL_IP.size()) {
                handler.removeCallbacks(retryTask);
                return;
            }

            final String localIp = dnsConfig.info.LOCAL_IP.get(index);
            if (StringUtils.isEmpty(localIp)) {
                handler.removeCallbacks(retryTask);
                return;
            }

            requestConfig(localIp);

            InKeLog.logInfo(TAG, "httpDnsConfigTask:index:" + index + " localIp:" + localIp);

            // Advanced right after sending: with LOCAL_IP [a, b], a failure on a posts the run
            // that tries b, and a failure on b hits the size check and stops the walk.
            index++;

        }
    };

    private static class HttpDnsManagerHolder {
        private final static HttpDnsConfigManager instance = new HttpDnsConfigManager();
    }

    public static HttpDnsConfigManager getInstance() {
        if (instance == null) {
        	return HttpDnsManagerHolder.instance;
        } else {
            return instance;
        }
    }

    private HttpDnsConfigManager() {
        // The handler uses the constructing thread's looper, so the first getInstance call must
        // come from a looper thread, and every retry then runs there.
        handler = new Handler(Looper.myLooper());
        dnsConfig = DataCache.getHttpDnsConfig();
        // Falls back to the bundled asset when the cache is empty or has no info section.
        if (dnsConfig == null || dnsConfig.info == null) {
            InKeLog.logInfo(TAG, "DataCache.getHttpDnsConfig() is null");
            dnsConfig = DataCache.loadHttpDnsConfigFromAsset("config/httpdnsconfig.json");
        }
        applyConfig(dnsConfig);
    }

    /**
     * Models without info are skipped, which leaves the previously saved DNSCacheConfig in place.
     */
    private void applyConfig(HttpDnsConfigModel config) {
        if (config == null || config.info == null) {
            return;
        }
        // This edits dnsConfig, which both callers set to config beforehand, and it runs before
        // conversion so that the added domain reaches the saved data's list.
        addDefaultDomain();
        DNSCacheConfig.Data data = createDataFromModel(config);
        Secret secret = new Secret();
        // The DNSPod id and key come from the native Secret class and overwrite whatever the
        // defaults held.
        data.DNSPOD_ID = String.valueOf(secret.getDNSIdFormJNI());
        data.DNSPOD_KEY = secret.getDNSKeyFormJNI();
        DNSCacheConfig.saveLocalConfigAndSync(InKeApplication.getInstance().getApplicationContext(), data);
    }

    private void requestConfig(final String localIp) {

        // The IP becomes the host of the /api/dns/info path over plain HTTP.
        final String url = String.format("http://%s/api/dns/info", localIp);
        RequestParams requestParams = new RequestParams(url, HttpDnsConfigModel.class);
        requestParams.setConnectTimeout(6000);
        HttpGetter.get(requestParams, new HttpResponseHandlerImpl() {

            @Override
            public void onResult(SuccessResp successResp) {

                InKeLog.logInfo(TAG, "requestHttpDnsConfig() :url:" + url + ":successResp=" + successResp.toString());

                // An empty reply returns without posting retryTask, so it ends the IP walk just as
                // a success does.
                if (successResp == null || successResp.getEntity() == null) {
                    return;
                }

                HttpDnsConfigModel configModel = (HttpDnsConfigModel) successResp.getEntity();
                if (configModel == null || configModel.info == null) {
                    return;
                }

                dnsConfig = configModel;

                applyConfig(configModel);

                //数据写缓存
                ThreadPoolManager.getInstance().execute(new HttpDnsConfigEvent(configModel));
            }

            @Override
            public void onError(ErrorResp errorResp) {

                InKeLog.logInfo(TAG, "requestHttpDnsConfig() :url:" + url + ":errResp=" + errorResp.toString());

                //请求下一个地址
                handler.post(retryTask);

            }

        });
    }

    /**
     * Starts from DNSCacheConfig's defaults and overrides each string setting only when the
     * model's value is non-empty.
     */
    private DNSCacheConfig.Data createDataFromModel(HttpDnsConfigModel config) {
        DNSCacheConfig.Data data = DNSCacheConfig.Data.createDefault();
        if (StringUtils.isNotEmpty(config.info.HTTPDNS_LOG_SAMPLE_RATE)) {
            data.HTTPDNS_LOG_SAMPLE_RATE = config.info.HTTPDNS_LOG_SAMPLE_RATE;
        }
        if (StringUtils.isNotEmpty(config.info.SCHEDULE_TIMER_INTERVAL)) {
            data.SCHEDULE_TIMER_INTERVAL = config.info.SCHEDULE_TIMER_INTERVAL;
        }
        if (StringUtils.isNotEmpty(config.info.SCHEDULE_SPEED_INTERVAL)) {
            data.SCHEDULE_SPEED_INTERVAL = config.info.SCHEDULE_SPEED_INTERVAL;
        }
        if (StringUtils.isNotEmpty(config.info.PRIORITY_PLUGIN_NUM)) {
            data.PRIORITY_PLUGIN_NUM = config.info.PRIORITY_PLUGIN_NUM;
        }
        if (StringUtils.isNotEmpty(config.info.IS_MY_HTTP_SERVER)) {
            data.IS_MY_HTTP_SERVER = config.info.IS_MY_HTTP_SERVER;
        }
        if (StringUtils.isNotEmpty(config.info.SPEEDTEST_PLUGIN_NUM)) {
            data.SPEEDTEST_PLUGIN_NUM = config.info.SPEEDTEST_PLUGIN_NUM;
        }
        if (StringUtils.isNotEmpty(config.info.SCHEDULE_LOG_INTERVAL)) {
            data.SCHEDULE_LOG_INTERVAL = config.info.SCHEDULE_LOG_INTERVAL;
        }
        if (StringUtils.isNotEmpty(config.info.HTTPDNS_SWITCH)) {
            data.HTTPDNS_SWITCH = config.info.HTTPDNS_SWITCH;
        }
        if (StringUtils.isNotEmpty(config.info.IS_SORT)) {
            data.IS_SORT = config.info.IS_SORT;
        }
        // Unlike the string settings, the two lists do not keep their defaults: they are emptied
        // and then take the model's list, so a missing or empty list in the model yields an empty
        // list.
        data.DOMAIN_SUPPORT_LIST.clear();
        if (config.info.DOMAIN_SUPPORT_LIST != null && config.info.DOMAIN_SUPPORT_LIST.size() > 0) {
            data.DOMAIN_SUPPORT_LIST = config.info.DOMAIN_SUPPORT_LIST;
        }
        data.HTTPDNS_SERVER_API.clear();
        if (config.info.HTTPDNS_SERVER_API != null && config.info.HTTPDNS_SERVER_API.size() > 0) {
            data.HTTPDNS_SERVER_API = config.info.HTTPDNS_SERVER_API;
        }
        return data;
    }

    /**
     * Writes the accepted model to AppUtils2's HTTP-DNS cache path on a pool thread, off the
     * handler thread.
     */
    private class HttpDnsConfigEvent extends ObjectRunnable {

        public HttpDnsConfigEvent(Object data) {
            super(data);
        }

        @Override
        public void execute() {
            AppUtils2.writeObject(AppUtils2.getHttpDnsConfigCachePath(), data);
        }
    }

    private void addDefaultDomain() {
        if (dnsConfig == null || dnsConfig.info == null) {
            return;
        }
        if (!dnsConfig.info.DOMAIN_SUPPORT_LIST.contains("config-main.example")) {
            dnsConfig.info.DOMAIN_SUPPORT_LIST.add("config-main.example");
        }
    }

    /**
     * Posts the first run; by then construction has already applied the cached or asset config.
     */
    public void startRetry() {
        handler.post(retryTask);
    }

    /**
     * Returns the current model's SERVICEINFO_IP list itself, or null when no model with info is
     * loaded.
     */
    public ArrayList<String> getServiceInfoIps() {
        ArrayList<String> serviceInfoIps = null;
        if (dnsConfig != null && dnsConfig.info != null) {
            serviceInfoIps = dnsConfig.info.SERVICEINFO_IP;
        }
        return serviceInfoIps;
    }

}
