/*
 * Declares a callback through which callers are told that an operation failed.
 */
package com.quavatro.ingkee.v1.core.b.callback;

public interface CompleteCallback {
    public void onFailure();
}
