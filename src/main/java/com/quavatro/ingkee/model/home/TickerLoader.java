/*
 * Declares an asynchronous load of TickerModel items, delivered as a list through a
 * ResultCallback.
 */
package com.quavatro.ingkee.model.home;

import com.quavatro.ingkee.entity.live.TickerModel;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;

public interface TickerLoader {
    void loadTickerList(ResultCallback<ArrayList<TickerModel>> callback);
}
