/*
 * Holds what HttpClient2 needs to send a request: URL, ordered headers, its own timeout options
 * and an optional text body. The method is derived from the body, so setting one turns a GET into
 * a POST.
 */
package com.quavatro.infrastructure.socketio.http;

import com.quavatro.infrastructure.socketio.RequestOptions;
import com.quavatro.infrastructure.socketio.http.body.TextPayload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request for HttpClient2: a GET, or a POST once it has a body.
 */
public abstract class Request {
	private final String url;
	/**
	 * Insertion order is the order HttpClient2 writes them; adding a name again replaces its value
	 * in place.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	/**
	 * Each request has its own options, at 60000 ms until setTimeout changes them.
	 */
	private final RequestOptions options = new RequestOptions();
	private TextPayload body;

	protected Request(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return body == null ? "GET" : "POST";
	}

	public void setBody(TextPayload body) {
		this.body = body;
	}

	public TextPayload getBody() {
		return body;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setTimeout(int timeout) {
		options.setTimeout(timeout);
	}

	public RequestOptions getOptions() {
		return options;
	}
}
