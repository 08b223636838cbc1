/*
 * Sends GET and POST requests through one shared AsyncHttpClient after routing each url through
 * HttpDnsHelper, wrapping the caller's handler with retries and, for GET, a disk cache. get can
 * answer from the cache; otherwise its wrapper handler resends itself on failure up to retryTimes
 * more times, forwards onStart only once and stores successful bodies. post uses the same wrapper
 * without the cache. getWithDns, postWithDns and doPost each call SessionManager.prepareRequest,
 * take its headers for the url, and swap in the resolved url and headers when resolution succeeds.
 */
package com.quavatro.ingkee.common.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.cache.DiskCache;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.FileUtil2;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.entity.httpdns.HttpDnsDomainInfo;
import com.quavatro.ingkee.v1.core.manager.SessionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HttpClientUtil {
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();
    /**
     * get reads and writes string bodies here, keyed by FileUtil2.toCacheKey of the url.
     */
    private static DiskCache fileCache = DiskCache.get(new File(AppConfig3.CACHE_DIR));

    public static AsyncHttpClient getClient() {
        return asyncClient;
    }

    /**
     * cacheTime above 0 enables storing the body, isNow true skips the cache read, and retryTimes
     * counts extra attempts after the first, so 2 allows up to 3 requests. Callbacks reach handler
     * only when it is non-null.
     */
    public static void get(final TextHttpResponseHandler handler, final String url, final int cacheTime, final boolean isNow, final int retryTimes) {
        final String key = FileUtil2.toCacheKey(url);
        InKeLog.logInfo("HttpClientUtil", "get:cacheTime:"+cacheTime + "isNow:"+isNow+"retryTimes:"+retryTimes+"url:"+url+"key:"+key +"outHandler:"+handler);
        TextHttpResponseHandler responseHandler =  new TextHttpResponseHandler() {
            // Both counters belong to this one wrapper, which every retry sends again, so they
            // carry over between attempts.
            private int retryCount = 0;
            private boolean hasStarted = false;
            private void retry(final int statusCode,
                               final Header[] headers, final String responseString,
                               final Throwable throwable) {
                InKeLog.logInfo("HttpClientUtil", "responseHandler:retry:retryTimes:" + retryTimes + "retryCount:"+retryCount);
                // Example with retryTimes 2: first failure at count 0 resends and counts 1, second
                // resends and counts 2, third meets 2 >= 2 and the caller gets onFailure with that
                // last attempt's values.
                if (retryCount >= retryTimes) {
                    if (handler != null) {
                        handler.onFailure(statusCode, headers, responseString, throwable);
                    }
                } else {
                    retryCount++;
                    InKeLog.logInfo("HttpClientUtil", "responseHandler:retry:retryCount:"+retryCount);
                    // Each retry goes through getWithDns again, so session headers and DNS
                    // resolution are fetched afresh.
                    getWithDns(url, this);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo("HttpClientUtil", "responseHandler:onSuccess:statusCode:" + statusCode + "responseString:" + responseString);
                // Statuses 200 to 399 count as success; a body delivered with any other status is
                // retried and, once retries run out, reaches the caller as onFailure with a null
                // Throwable.
                boolean isReuqestSuccess = (statusCode >= 200 && statusCode < 400) ? true : false;
                InKeLog.logInfo("HttpClientUtil", "responseHandler:onSuccess:isReuqestSuccess:" + isReuqestSuccess);
                if (!isReuqestSuccess) {
                    retry(statusCode,headers,responseString,null);
                } else {
                    if (handler != null) {
                        handler.onSuccess(statusCode,headers,responseString);
                    }

                    // Stored only after the caller has been told, only for a non-empty body, and
                    // only when cacheTime is positive; cacheTime goes to DiskCache.put with the
                    // body.
                    if (!TextUtils.isEmpty(responseString) && cacheTime > 0 && fileCache != null) {
                        fileCache.put(key, responseString, cacheTime);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, String responseString,
                                  Throwable throwable) {
                InKeLog.logInfo("HttpClientUtil", "responseHandler:onFailure:responseString:"+responseString+"throwable:"+throwable);
                retry(statusCode,headers,responseString,throwable);

            }
            @Override
            public void onStart() {
                super.onStart();
                InKeLog.logInfo("HttpClientUtil", "responseHandler:onStart:hasStarted:"+hasStarted);
                // The client calls onStart for each attempt; the flag forwards only the first, so
                // retries stay hidden from the caller.
                if (!hasStarted) {
                    if (handler != null) {
                        handler.onStart();
                    }
                    hasStarted = true;
                }
            }
        };
        // Both branches send the same request; isNow only decides whether the cache is checked
        // first.
        if (!isNow) {
            if (fileCache != null) {
                String cacheResponseString = fileCache.getAsString(key);
                InKeLog.logInfo("HttpClientUtil", "get:cacheResponseString:"+cacheResponseString);
                // A cache hit calls onSuccess at once on the calling thread with status 200 and
                // null headers, and neither onStart nor a network request happens; an empty or
                // missing entry falls through to the network.
                if (!TextUtils.isEmpty(cacheResponseString)) {
                    if (handler != null) {
                        handler.onSuccess(200, null, cacheResponseString);
                    }
                    return;
                }
            }
            getWithDns(url,responseHandler);
        }else {
            getWithDns(url,responseHandler);
        }
    }

    public static void post(final TextHttpResponseHandler handler, final String url, final String json, final int retryTimes) {
        final StringEntity entity;
        try {
            // Built once and reused for the first attempt and every retry of this post.
            entity = new StringEntity(json, "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
            // The caller's handler gets no callback at all on this path.
            return;
        }
        InKeLog.logInfo("HttpClientUtil", "post:retryTimes:"+retryTimes+"url:"+url +"handler:"+handler);
        // Same retry and single-onStart wrapper as in get, but resending through doPost and never
        // caching the reply.
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            private int retryCount = 0;
            private boolean hasStarted = false;
            private void retry(final int statusCode,
                               final Header[] headers, final String responseString,
                               final Throwable throwable) {
                InKeLog.logInfo("HttpClientUtil", "responseHandler:retry:retryTimes:" + retryTimes + "retryCount:"+retryCount);
                if (retryCount >= retryTimes) {
                    if (handler != null) {
                        handler.onFailure(statusCode, headers, responseString, throwable);
                    }
                } else {
                    retryCount++;
                    InKeLog.logInfo("HttpClientUtil", "responseHandler:retry:retryCount:"+retryCount);
                    doPost(url, entity, this);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo("HttpClientUtil", "responseHandler:onSuccess:statusCode:" + statusCode + "responseString:" + responseString);
                boolean isReuqestSuccess = (statusCode >= 200 && statusCode < 400) ? true : false;
                InKeLog.logInfo("HttpClientUtil", "responseHandler:onSuccess:isReuqestSuccess:" + isReuqestSuccess);
                if (!isReuqestSuccess) {
                    retry(statusCode,headers,responseString,null);
                } else {
                    if (handler != null) {
                        handler.onSuccess(statusCode,headers,responseString);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, String responseString,
                                  Throwable throwable) {
                InKeLog.logInfo("HttpClientUtil", "responseHandler:onFailure:responseString:"+responseString+"throwable:"+throwable);
                retry(statusCode,headers,responseString,throwable);

            }
            @Override
            public void onStart() {
                super.onStart();
                InKeLog.logInfo("HttpClientUtil", "responseHandler:onStart:hasStarted:"+hasStarted);
                if (!hasStarted) {
                    if (handler != null) {
                        handler.onStart();
                    }
                    hasStarted = true;
                }
            }
        };
        doPost(url, entity, responseHandler);
    }

    /**
     * On successful resolution both url and headers are replaced by those HttpDnsHelper built,
     * which carry a Host entry; otherwise the original url and session headers go out. The body is
     * sent as text/plain.
     */
    private static void doPost(String url, StringEntity entity, TextHttpResponseHandler responseHandler) {
        SessionManager.getInstance().prepareRequest();
        Header[] headers = SessionManager.getInstance().getHeaders(url);
        HttpDnsDomainInfo domainInfo = HttpDnsHelper.resolve(url, headers);
        String newUrl = url;
        if (domainInfo.success) {
            newUrl = domainInfo.url;
            headers = domainInfo.headers;
        }
        getClient().post(InKeApplication.getInstance(), newUrl, headers, entity, "text/plain", responseHandler);
    }

    /**
     * One attempt with no retry or cache of its own; get's wrapper uses it for the first try and
     * for each retry.
     */
    public static void getWithDns(String url, TextHttpResponseHandler responseHandler) {
        SessionManager.getInstance().prepareRequest();
        Header[] headers = SessionManager.getInstance().getHeaders(url);
        HttpDnsDomainInfo domainInfo = HttpDnsHelper.resolve(url, headers);
        String newUrl = url;
        if (domainInfo.success) {
            newUrl = domainInfo.url;
            headers = domainInfo.headers;
        }
        getClient().get(InKeApplication.getInstance().getApplicationContext(), newUrl, headers, null, responseHandler);
    }

    /**
     * One-attempt POST without the retry wrapper. prepareRequest runs before the entity is built,
     * so it has already run even when the charset is rejected and the method returns with no
     * callback.
     */
    public static void postWithDns(String url, String json, TextHttpResponseHandler responseHandler) {
        SessionManager.getInstance().prepareRequest();
        final StringEntity entity;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
            return;
        }
        Header[] headers = SessionManager.getInstance().getHeaders(url);
        HttpDnsDomainInfo domainInfo = HttpDnsHelper.resolve(url, headers);
        String newUrl = url;
        if (domainInfo.success) {
            newUrl = domainInfo.url;
            headers = domainInfo.headers;
        }
        getClient().post(InKeApplication.getInstance().getApplicationContext(), newUrl, headers, entity, "text/plain", responseHandler);
    }
}
