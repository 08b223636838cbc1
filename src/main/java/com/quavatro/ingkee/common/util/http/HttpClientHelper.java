package com.quavatro.ingkee.common.util.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * Blocking downloads through the Apache client; the caller reads and closes the entity stream.
 */
public class HttpClientHelper {

    /**
     * The response entity of a GET; a status of 300 or above throws HttpResponseException.
     */
    public static HttpEntity getEntity(String url) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse response = client.execute(new HttpGet(url));
        int code = response.getStatusLine().getStatusCode();
        if (code >= 300) {
            client.getConnectionManager().shutdown();
            throw new HttpResponseException(code, "download failed: " + url);
        }
        return response.getEntity();
    }
}
