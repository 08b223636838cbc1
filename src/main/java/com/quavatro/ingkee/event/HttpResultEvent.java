package com.quavatro.ingkee.event;

import org.apache.http.Header;

/**
 * An HTTP reply forwarded over EventBus: result 0 for success and -1 for failure, with the
 * status code, headers and body as they arrived.
 */
public class HttpResultEvent {

    private final int result;
    private final int statusCode;
    private final Header[] headers;
    private final String response;

    public HttpResultEvent(int result, int statusCode, Header[] headers, String response) {
        this.result = result;
        this.statusCode = statusCode;
        this.headers = headers;
        this.response = response;
    }

    public int getResult() {
        return result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public String getResponse() {
        return response;
    }
}
