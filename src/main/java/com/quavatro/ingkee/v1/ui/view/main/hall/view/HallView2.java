/*
 * Declares what a hall screen exposes to its presenter and refresh logic. That covers showing
 * results, items and tickers; loading and empty states; and the adapter's group, room-id and
 * creator lookups. It also covers the scroll positions, last-refresh timestamps and expiry periods
 * that HallRefreshController compares against the current time in milliseconds. The controller
 * treats a last-refresh value of -1 as meaning that rule is skipped.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.view;

import android.util.SparseArray;

import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.HomePageResultModel;
import com.quavatro.ingkee.entity.live.TickerModel;

import java.util.ArrayList;
import java.util.HashMap;

public interface HallView2 {

	public abstract void updateItem(HallItemModel item);

	public abstract void showHomePage(HomePageResultModel result);

	public abstract void showMessage(String msg);

	public abstract void showItems(ArrayList<HallItemModel> items);

	public abstract HallItemModel getItem(int position);

	/**
	 * HallRefreshController calls this when the full-refresh period has passed.
	 */
	public abstract void isScrollIdle();

	public abstract void showTickers(ArrayList<TickerModel> list);

	public abstract ArrayList<HallItemModel> getGroupItems(int group);

	public abstract boolean isRefreshing();

	/**
	 * For the refresh rules, a value below 1 counts as the top of the list.
	 */
	public abstract int getFirstVisiblePosition();

	public abstract long getFullRefreshExpireTime();

	public abstract long getLastFullRefreshTime();

	public abstract long getLastPartRefreshTime();

	public abstract long getLastTopRefreshTime();

	public abstract int getLastVisiblePosition();

	public abstract long getPartRefreshExpireTime();

	/**
	 * Returns an int, unlike the other expiry getters. The controller still compares it against a
	 * long millisecond difference.
	 */
	public abstract int getTopRefreshExpireTime();

	public abstract void reloadData();

	public abstract void showLoading();
	public abstract void hideLoading();

	public abstract ArrayList<HallItemModel> getItems();

	/**
	 * Same shape as HallHotAdapter's room-id index. getCreatorIndex mirrors its creator index.
	 */
	public abstract HashMap<String, HallItemModel> getRoomIdIndex();

	public abstract void refreshPart();

	public abstract void refreshTop();

	public abstract void showEmpty();

	public abstract SparseArray<HallItemModel> getCreatorIndex();

	public abstract void dismissLoading();
}
