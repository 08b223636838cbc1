/*
 * Single no-argument callback signalling that a load has finished.
 */
package com.quavatro.ingkee.ui.main.contract;

public interface LoadCallback {
    void onLoadFinished();
}
