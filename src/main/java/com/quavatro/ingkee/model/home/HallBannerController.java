/*
 * Declares paged loading of HallResult data through callbacks, with first, next and refresh
 * requests, reset, clear and a hasMore check.
 */
package com.quavatro.ingkee.model.home;

import com.quavatro.ingkee.model.ResultCallback;

public interface HallBannerController {
    void requestFirstPage(ResultCallback<HallFollowModelImpl.HallResult> callback);

    void requestNextPage(ResultCallback<HallFollowModelImpl.HallResult> callback);

    void requestRefresh(ResultCallback<HallFollowModelImpl.HallResult> callback);

    void reset();

    void clear();

    boolean hasMore();
}
