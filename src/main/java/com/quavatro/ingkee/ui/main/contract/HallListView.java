/*
 * Interface for a hall list view that takes HallItemModel items, runs posted Runnables, shows
 * toasts, reports scroll and position state, and toggles refresh and footer display.
 */
package com.quavatro.ingkee.ui.main.contract;

import com.quavatro.ingkee.entity.live.HallItemModel;

import java.util.ArrayList;

public interface HallListView {

    void postTask(Runnable runnable);

    void showToast(String toast);

    void setItems(ArrayList<HallItemModel> notices);

    boolean isScrollIdle();

    void onRefreshComplete();

    void onLoadComplete();

    void showRefreshing();

    void hideRefreshing();

    int getFirstVisiblePosition();

    void setFootViewVisibility(int type);
}
