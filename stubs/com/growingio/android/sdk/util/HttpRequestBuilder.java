// Stand-in for the GrowingIO request builder (not served): a conditional GET.
package com.growingio.android.sdk.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestBuilder {
    private String url;
    private long lastModified;

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder lastModified(long lastModified) {
        this.lastModified = lastModified;
        return this;
    }

    public HttpResponse2 build() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (lastModified > 0) {
            connection.setIfModifiedSince(lastModified);
        }
        return new HttpResponse2(connection);
    }
}
