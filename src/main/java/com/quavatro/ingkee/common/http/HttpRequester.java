package com.quavatro.ingkee.common.http;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Single-attempt requests for the user info controller: GET, and POST with a JSON text body.
 */
public class HttpRequester {

    public static void get(String url, TextHttpResponseHandler handler) {
        HttpClientUtil.getWithDns(url, handler);
    }

    public static void post(String url, String json, TextHttpResponseHandler handler) {
        HttpClientUtil.postWithDns(url, json, handler);
    }
}
