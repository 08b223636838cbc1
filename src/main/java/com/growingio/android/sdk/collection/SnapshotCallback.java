/*
 * Callback interface receiving an untyped list result from a snapshot operation.
 */
package com.growingio.android.sdk.collection;

import java.util.List;

public interface SnapshotCallback {
    void onResult(List result);
}
