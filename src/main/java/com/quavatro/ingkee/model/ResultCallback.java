/*
 * Callback taking a typed result with an int code, plus a finish signal.
 */
package com.quavatro.ingkee.model;

public interface ResultCallback<T> {
    void onFinish();

    void onResult(T t, int i);
}
