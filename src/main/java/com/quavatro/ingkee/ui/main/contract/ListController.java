/*
 * Two-method interface for asking a list to refresh or load more.
 */
package com.quavatro.ingkee.ui.main.contract;

public interface ListController {
    void refreshData();

    void loadMoreData();
}
