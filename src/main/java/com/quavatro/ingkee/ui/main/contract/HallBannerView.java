/*
 * Interface a view implements to receive HallItemModel lists and to hear about refresh, load-more,
 * loading-banner and error states.
 */
package com.quavatro.ingkee.ui.main.contract;

import com.quavatro.ingkee.entity.live.HallItemModel;

import java.util.ArrayList;

public interface HallBannerView {
    void setHallItems(ArrayList<HallItemModel> items);

    void onRefreshComplete();

    boolean isLoading();

    void onLoadMoreComplete();

    void showRefreshingBanner();

    void hideLoadingBanner();

    void onBannerError();

    void getBanner();
}
