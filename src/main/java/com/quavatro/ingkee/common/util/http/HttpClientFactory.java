/*
 * Creates Apache DefaultHttpClient instances that all share one static HttpParams, which the
 * static block sets once, including connect and socket timeouts of 10 seconds each.
 */
package com.quavatro.ingkee.common.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
	private static HttpParams params = new BasicHttpParams();

	public static HttpClient createClient() {
		return new DefaultHttpClient(params);
	}

	static {
		// Stale-connection checking is off, Nagle's algorithm is off through TcpNoDelay, and the
		// socket buffer is 8 KB.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setTcpNoDelay(params, true);
	}
}
