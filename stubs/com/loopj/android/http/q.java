package com.loopj.android.http;

import org.apache.http.Header;

// Thin class for the obfuscated name of android-async-http's TextHttpResponseHandler that the decompiled
// code extends: a(int, Header[], String) = onSuccess, a(int, Header[], String, Throwable) = onFailure, e() = onStart.
public abstract class q extends TextHttpResponseHandler {

    public abstract void a(int statusCode, Header[] headers, String responseString);

    public abstract void a(int statusCode, Header[] headers, String responseString, Throwable throwable);

    public void e() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        a(statusCode, headers, responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        a(statusCode, headers, responseString, throwable);
    }

    @Override
    public void onStart() {
        e();
    }
}
