/*
 * Sends GET requests through an HTTP-DNS lookup and a file cache on top of the loopj async client.
 * sendRequest swaps in the resolved URL and headers when resolution succeeds, builds the GET with
 * the encoded query string, and hands it to executeWithCache. executeWithCache sets up the
 * response handler from the cache settings, then either answers from a cached file on the thread
 * pool or falls through to the normal network send.
 */
package com.quavatro.ingkee.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.quavatro.ingkee.cache.CacheDeleteTask;
import com.quavatro.ingkee.cache.CacheRequestTask;
import com.quavatro.ingkee.cache.FileCache;
import com.quavatro.ingkee.entity.httpdns.HttpDnsDomainInfo;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class CachedHttpClient extends AsyncHttpClient {

    /**
     * requestParams is this package's RequestParams, which holds the cache and entity settings;
     * param is loopj's query parameters. The resolved URL and headers are used only when
     * info.success is true; otherwise the caller's values go out unchanged.
     */
    public RequestHandle sendRequest(RequestParams requestParams, Context context, String urlBase, Header[] headers,
                            com.loopj.android.http.RequestParams param, HttpResponseHandlerImpl responceHandler) {
        HttpDnsDomainInfo info = HttpDnsHelper.resolve(urlBase, headers);
        if (info.success) {
            urlBase = info.url;
            headers = info.headers;
        }

        HttpUriRequest request = new org.apache.http.client.methods.HttpGet(getUrlWithQueryString(isUrlEncodingEnabled(), urlBase, param));
        if (headers != null) {
            request.setHeaders(headers);
        }
        // The content type is passed as null, since the GET has no body.
        return executeWithCache(requestParams, (DefaultHttpClient) getHttpClient(), getHttpContext(), request, null, responceHandler,
                context);
    }


    // Serves the response from the file cache while it is fresh; otherwise clears it and sends the request.
    protected RequestHandle executeWithCache(RequestParams requestParams, DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, HttpResponseHandlerImpl
            responseHandler, Context context) {
        if (requestParams == null) {
            throw new IllegalArgumentException("RequestParams must not be null");
        }
        if (responseHandler == null) {
            throw new IllegalArgumentException("ResponseHandler must not be null");
        }
        // The handler gets its cache flag, response class and cache key before the branch, so the
        // cached path and the network path both parse and store with the same settings.
        responseHandler.setCacheEnabled(requestParams.isNeedCache());
        responseHandler.setResponseClass(requestParams.getEntityClass());
        responseHandler.setCacheKey(requestParams.getCacheFileName());
        // The file path is tried only when caching is requested, the cache time is positive and
        // the file exists. A cache time of zero always goes to the network.
        if (requestParams.isNeedCache() && requestParams.getCacheTime() > 0L && FileCache.exists(requestParams.getCacheFileName())) {
            responseHandler.setRequestHeaders(uriRequest.getAllHeaders());
            responseHandler.setRequestURI(uriRequest.getURI());

            // When FileCache.isValid reports false, a CacheRequestTask feeds the handler from the
            // file and a handle wrapping no request is returned, with no network call. When it
            // reports true, a CacheDeleteTask is queued and execution continues to the network
            // send.
            if (!FileCache.isValid(requestParams.getCacheFileName(), requestParams.getCacheTime())) {
                CacheRequestTask task = new CacheRequestTask(responseHandler, requestParams.getCacheFileName());
                getThreadPool().submit(task);
                return new RequestHandle(null);
            } else {
                CacheDeleteTask task = new CacheDeleteTask(requestParams.getCacheFileName());
                getThreadPool().submit(task);
            }
        }

        return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
    }
}
