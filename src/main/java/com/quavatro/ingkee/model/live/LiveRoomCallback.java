/*
 * Declares the live room actions: checking whether a live is still running, and entering a live by
 * its id.
 */
package com.quavatro.ingkee.model.live;

import com.quavatro.ingkee.entity.live.LiveModel;

public interface LiveRoomCallback {

    public void checkLiveStat(LiveModel model, LiveRoomModelImpl.LiveStatListener listener);

    public void enterLive(String liveId, LiveRoomModelImpl.EnterListener listener);

}
