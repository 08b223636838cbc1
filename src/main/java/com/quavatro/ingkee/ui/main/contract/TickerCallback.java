/*
 * Single callback that delivers a list of TickerModel entries.
 */
package com.quavatro.ingkee.ui.main.contract;

import com.quavatro.ingkee.entity.live.TickerModel;

import java.util.ArrayList;

public interface TickerCallback {
    void onTickers(ArrayList<TickerModel> tickerModels);
}
