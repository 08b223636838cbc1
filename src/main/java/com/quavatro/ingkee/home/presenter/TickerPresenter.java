/*
 * Loads the scrolling ticker list from HotTickerModelImpl and hands each result straight to the
 * TickerCallback, with no filtering or caching in between.
 */
package com.quavatro.ingkee.home.presenter;

import com.quavatro.ingkee.entity.live.TickerModel;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.model.home.HotTickerModelImpl;
import com.quavatro.ingkee.model.home.TickerLoader;
import com.quavatro.ingkee.ui.main.contract.TickerCallback;

import java.util.ArrayList;

/**
 * 滚动字幕业务类
 *
 */
public class TickerPresenter {
	private TickerCallback tickerView;
	private TickerLoader tickerModel;

	public TickerPresenter(TickerCallback tickerView) {
		this.tickerView = tickerView;
		// Each presenter creates its own model, so loaders are not shared between presenters.
		tickerModel = new HotTickerModelImpl();
	}

	/**
	 * Every result goes to the view unchanged, including null or empty lists. onFinish does
	 * nothing.
	 */
	public void loadTickers() {
		tickerModel.loadTickerList(new ResultCallback<ArrayList<TickerModel>>() {
			@Override
			public void onResult(ArrayList<TickerModel> tickers, int type) {
				tickerView.onTickers(tickers);
			}

			@Override
			public void onFinish() {

			}
		});
	}
}
