/*
 * Declares how a caller tracks a first-live flag and requests pre-live data.
 */
package com.quavatro.ingkee.model.live2;

public interface PreLiveContract {

    boolean isFirstLive();
    void clearFirstLiveFlag();
    void requestPreLive(PreLiveController.PreLiveListener listener, final String shareString);

}
