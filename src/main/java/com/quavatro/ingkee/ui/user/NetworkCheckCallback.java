/*
 * Callback contract for network-check results, failure, progress position and appended text.
 */
package com.quavatro.ingkee.ui.user;

public interface NetworkCheckCallback {
    public void onResult(final String str);

    public void onFailure();

    public void onProgress(int position);

    public void onAppend(String str);
}
