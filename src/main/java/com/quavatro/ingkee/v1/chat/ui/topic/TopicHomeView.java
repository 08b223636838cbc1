/*
 * Topic home page showing a pull-to-refresh list of live rooms, with optional header rows for a
 * ticker, the topic's lead user and an empty placeholder. onShow builds the views and starts a
 * refresh that loads the live list and ticker through TopicManager. LiveListCallback turns lives
 * into hall rows for HallTopicAdapter, and TickerCallback adds the ticker and user headers. A
 * timer reloads the live list every second after a 3-second delay, posting each load to the main
 * thread. A TopicEvent from EventBus switches to another topic, and detaching from the window
 * stops polling, the ticker and event delivery.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.presenter.hall.HallPresenter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.room.live.PreLiveView;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.chat.model.topic.TopicManager;
import com.quavatro.ingkee.v1.chat.model.topic.TopicTickerInfo;
import com.quavatro.ingkee.v1.chat.ui.topic.ticker.TopicTickerView;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * 话题主页
 */
public class TopicHomeView extends IngKeeBaseView implements
		View.OnClickListener, AbsListView.OnScrollListener,
		HallTopicAdapter.OnCountChangedListener,
		RefreshableListView.OnRefreshListener {

	private Context context;
	private TopicInfo topicInfo;
	/**
	 * Cursor sent with each live-list request. It starts as the view parameter's type and is reset
	 * to "0" when the topic changes.
	 */
	private String pageCursor;
	private ImageButton backButton;
	private TextView titleView;
	private PullToRefreshListView listView;
	/**
	 * Last live list received; each successful load replaces it rather than appending.
	 */
	private List<LiveModel> liveList = new ArrayList<LiveModel>();
	private HallTopicAdapter adapter;
	private HallPresenter joinHelper;
	/**
	 * Placeholder added as a list header when there are no lives. It differs from emptyView, the
	 * layout's own empty view, which this class only ever hides.
	 */
	private View emptyLayout;
	private PreLiveView preLiveView;
	private View emptyView;
	/**
	 * Last ticker result, whose user and description showUserHead reads.
	 */
	private TopicTickerInfo tickerInfo;
	private TopicTickerView tickerView;
	private TopicHeadView headView;
	private ImageView joinButton;

	public TopicHomeView(Context context) {
		super(context);
		this.context = context;
		// A blank TopicInfo until onShow replaces it with the view parameter's data.
		topicInfo = new TopicInfo();
	}

	private void setTopic(String name) {
		titleView.setText("#" + name + "#");
		liveList.clear();
		topicInfo = new TopicInfo();
		topicInfo.name = name;
		if (preLiveView != null) {
			// preLiveView exists only after onShow, hence the null check.
			preLiveView.setRoomType(topicInfo.name);
		}
		pageCursor = "0";
		hideEmptyView();
		// Ticker and head headers are removed so TickerCallback can add them again for the new
		// topic; the placeholder was removed just above.
		listView.removeHeaderView(tickerView);
		listView.removeHeaderView(headView);
		// Polling is stopped before the forced load and restarted after, so the new timer waits a
		// fresh 3 seconds before its first poll.
		stopPolling();
		loadTopicLives(true);
		TopicManager.getInstance().loadTicker(topicInfo.name,
				new TickerCallback());
		startPolling();
	}

	private void loadTopicLives(boolean force) {
		// The timer passes force as false and all other callers pass true; the flag goes straight
		// to TopicManager.
		TopicManager.getInstance().loadLivesByTopic(topicInfo.name, pageCursor,
				new LiveListCallback(), force);
	}

	/**
	 * Filled by onScroll and consumed by onScrollStateChanged to refresh the groups of visible
	 * rows.
	 */
	private int firstVisible;
	private int visibleCount;

	private void loadGroup(final int group) {

		// The result goes through the same LiveListCallback, so a group refresh replaces the whole
		// adapter contents.
		TopicManager.getInstance().refreshGroupLives(group,
				new LiveListCallback(), false);
	}

	@Override
	public void isScrollIdle() {
	}

	/**
	 * A pull gesture triggers no reload here. The refresh state ends only when a live-list result
	 * arrives.
	 */
	@Override
	public void onRefresh() {
	}

	private void startTickerView() {
		// Registration here is paired with unregistration in onDetachedFromWindow.
		tickerView.registerTickerListener();
	}

	private void stopTickerView() {
		tickerView.unregisterTickerListener();
	}

	private void refreshTopic() {
		// Forced live load and ticker load, then polling starts unless a timer is already running.
		loadTopicLives(true);
		TopicManager.getInstance().loadTicker(topicInfo.name,
				new TickerCallback());
		startPolling();
	}

	/** 下拉刷新结束 */
	private void stopRefresh() {
		listView.onRefreshComplete();
	}

	/** 获取实际展现的直播间数量 */
	@Override
	public void onCountChanged(int count) {

	}

	/** 显示轮播信息 */
	public void showTickers(ArrayList<TopicTickerInfo> ret) {
		// Exceptions from header changes are caught and printed, not propagated.
		try {
			if (AppUtils.isListEmpty(ret)) {
				// Two or more headers is taken to mean the ticker is attached, so an empty list
				// hides and removes it.
				if (listView.getHeaderViewsCount() >= 2) {
					tickerView.setVisibility(View.GONE);
					listView.removeHeaderView(tickerView);
				}
				return;
			}
			// One header or fewer is taken to mean the ticker is missing, so it is made visible
			// and attached before the tickers are set.
			if (listView.getHeaderViewsCount() <= 1) {
				tickerView.setVisibility(View.VISIBLE);
				listView.addHeaderView(tickerView);
			}
			tickerView.setTickers(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取直播列表 */
	private class LiveListCallback implements
			ResultCallback<ArrayList<LiveModel>> {

		@Override
		public void onFinish() {
		}

		@Override
		public void onResult(ArrayList<LiveModel> ret, int errCode) {
			InKeLog.logInfo("TopicHomeView", "errorCode=" + errCode);
			// The refresh indicator is ended on every result, errors included, before the error
			// check.
			stopRefresh();
			if (errCode != 0)
				return;
			// size() is called on the result directly, so a successful result must be a list. The
			// placeholder choice uses this raw size, before the filtering below.
			liveList = ret;
			if (liveList.size() > 0) {
				hideEmptyView();
				emptyView.setVisibility(View.GONE);
			} else {
				showEmptyView();
			}
			// Each live becomes a type-0 hall row, with status set to 1 on the live itself. Lives
			// with no creator or a creator id of 0 are dropped, so 5 lives with one creator id of
			// 0 give 4 rows.
			List<HallItemModel> modelList = new ArrayList<HallItemModel>();
			if (liveList != null && liveList != null) {
				for (LiveModel liveModel : liveList) {
					if (liveModel.creator == null) {
						continue;
					}
					if (liveModel.creator.id == 0) {
						continue;
					}
					HallItemModel item = new HallItemModel();
					item.type = 0;
					liveModel.status = 1;
					item.live = liveModel;
					modelList.add(item);
				}
			}
			// setItems also rebuilds the adapter's indexes; the explicit notify then reports the
			// new row count to onCountChanged.
			adapter.setItems(modelList);
			adapter.notifyDataSetChanged();
		}
	};

	/** 获取顶头用户信息 */
	private class TickerCallback implements ResultCallback<TopicTickerInfo> {

		@Override
		public void onFinish() {

		}

		@Override
		public void onResult(TopicTickerInfo ret, int errCode) {
			// An error or a null result leaves the current headers untouched.
			if (errCode != 0 || ret == null) {
				return;
			}
			emptyView.setVisibility(View.GONE);
			tickerInfo = ret;
			ArrayList<TopicTickerInfo> tickers = new ArrayList<TopicTickerInfo>();
			// The single ticker result is wrapped in a list for showTickers.
			tickers.add(ret);
			// The placeholder is removed before the ticker and user headers are added, then
			// re-added if no lives are loaded, so it ends up below them.
			hideEmptyView();
			showTickers(tickers);
			showUserHead();
			if (liveList.size() <= 0) {
				showEmptyView();
			}
		}

	};

	/** 显示顶头用户信息 */
	public void showUserHead() {
		// tickerInfo must already be set, which TickerCallback does. Without a user, no head is
		// added.
		if (tickerInfo.user == null) {
			return;
		}
		// setTopic removes headView so that a later topic can add it again.
		listView.addHeaderView(headView);
		headView.bind(tickerInfo.user, tickerInfo.desc);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Registers for EventBus events; onDetachedFromWindow unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.topic_home_layout);
		// Both the topic and the starting cursor come from the view parameter that TopicActivity
		// builds.
		topicInfo = (TopicInfo) getViewParam().data;
		pageCursor = getViewParam().type;
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("#" + topicInfo.name + "#");

		emptyView = findViewById(R.id.list_emptyview);

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter takes an Activity, so this view's context must be one.
		adapter = new HallTopicAdapter((Activity) getContext());
		listView.setAdapter(adapter);
		adapter.setListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);

		// List-row layout params are used because the ticker view is only ever added as a list
		// header.
		tickerView = new TopicTickerView(getContext());
		tickerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		joinButton = (ImageView) findViewById(R.id.img_join_topic);
		joinButton.setOnClickListener(this);

		// The head and placeholder views are created now but attached only when results arrive.
		headView = new TopicHeadView(getContext());
		emptyLayout = new EmptyView(getContext());
		// Without a topic name, the pre-live view is created with no room type.
		if (topicInfo == null || TextUtils.isEmpty(topicInfo.name)) {
			preLiveView = new PreLiveView(getContext());
		} else {
			preLiveView = new PreLiveView(getContext(), topicInfo.name);
		}
		preLiveView.onShow();

		joinHelper = new HallPresenter(getContext(), preLiveView, "topic");

		// The ticker listener is registered before the first refresh, which loads the lives and
		// ticker and starts polling.
		startTickerView();
		refreshTopic();
	}

	@Override
	public void onLoadMore() {
		// Loads with the current cursor, forced, and the result replaces the list.
		loadTopicLives(true);
	}

	public void showEmptyView() {
		// Removing before adding keeps a single copy of the placeholder, placed after the other
		// headers.
		listView.removeHeaderView(emptyLayout);
		listView.addHeaderView(emptyLayout);
	}

	public void hideEmptyView() {
		listView.removeHeaderView(emptyLayout);
	}

	/**
	 * Non-null while polling; startPolling and stopPolling use null as the running flag.
	 */
	private Timer pollTimer;

	/**
	 * Runs on the timer's own thread, so the load is posted to the main looper before it touches
	 * views or state.
	 */
	private class PollTask extends TimerTask {
		@Override
		public void run() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					loadTopicLives(false);
				}
			});
		}
	}

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 开始请求网络 */
	public void startPolling() {
		if (pollTimer == null) {
			pollTimer = new Timer();
			// First poll after 3000 ms and then every 1000 ms. A second start while running is
			// ignored.
			pollTimer.schedule(new PollTask(), 3000, 1000);
		}
	}

	/** 结束请求网络 */
	public void stopPolling() {
		if (pollTimer != null) {
			// A cancelled Timer cannot be rescheduled, so it is dropped and startPolling creates a
			// new one.
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	@Instrumented
	@Override
	public void onClick(View v) {
        VdsAgent.onClick(this, v);
		switch (v.getId()) {

		case R.id.back:
			((IngKeeBaseActivity) getContext()).onBackPressed();
			break;
		case R.id.img_join_topic:
			// Hands off to the presenter built in onShow with the pre-live view.
			joinHelper.join();
			break;
		default:
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops event delivery, then the polling timer and the ticker listener. Without this, the
		// timer would keep posting loads after the view is gone.
		EventBus.getDefault().unregister(this);
		stopPolling();
		stopTickerView();

	}

	/**
	 * EventBus calls this on the main thread for each posted TopicEvent, and the page switches to
	 * the event's topic name.
	 */
	public void onEventMainThread(TopicEvent event) {
		setTopic(event.getName());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Remembers the visible range for use once scrolling stops.
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, each visible position from firstVisible on is looked up in the
		// adapter and its live's group is refreshed. For example, firstVisible 3 with 4 visible
		// rows requests the groups of items 3 to 6. The loop consumes both counters until the next
		// scroll refills them.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 停止滚动后刷新可见直播所在的分组
			while (visibleCount > 0) {

				Object o = adapter.getItem(firstVisible);
				if (o instanceof HallItemModel) {
					loadGroup(adapter.getItem(firstVisible).live.group);
				}
				firstVisible++;
				visibleCount--;
			}
		}

	}
}
