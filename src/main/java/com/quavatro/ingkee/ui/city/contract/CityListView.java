/*
 * Calls that a city list presenter can make on its screen: scroll state, refresh end, loading,
 * empty state and new items.
 */
package com.quavatro.ingkee.ui.city.contract;

import com.quavatro.ingkee.entity.live.HallItemModel;

import java.util.ArrayList;

public interface CityListView {

    boolean isScrollIdle();

    void stopRefresh();

    void showLoading();

    void hideLoading();

    void showEmptyView();

    void hideEmptyView();


    void showHallItems(ArrayList<HallItemModel> hotList);
}
