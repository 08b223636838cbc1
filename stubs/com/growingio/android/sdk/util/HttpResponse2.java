// Stand-in for the GrowingIO response (not served): status, body and Last-Modified of one request.
package com.growingio.android.sdk.util;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse2 {
    private final HttpURLConnection connection;

    HttpResponse2(HttpURLConnection connection) {
        this.connection = connection;
    }

    public Pair<Integer, byte[]> getCodeAndBody() throws IOException {
        int code = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (code == HttpURLConnection.HTTP_OK) {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        return new Pair<Integer, byte[]>(code, body.toByteArray());
    }

    public long getLastModified() {
        return connection.getLastModified();
    }
}
