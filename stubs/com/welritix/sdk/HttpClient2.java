// Stand-in for part of the WelriTix SDK (not served): its HTTP client. Requests go to the URL given; the server certificate and fallback address are kept
// but not used for pinning or fallback.
package com.welritix.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpClient2 {
    final String certificatePem;
    final String host;
    final String fallbackIp;
    final int port;

    HttpClient2(String certificatePem, String host, String fallbackIp, int port) {
        this.certificatePem = certificatePem;
        this.host = host;
        this.fallbackIp = fallbackIp;
        this.port = port;
    }

    int post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    // Returns the status code, or -1 when the request failed.
    int sendGet(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return -1;
        }
    }
}
