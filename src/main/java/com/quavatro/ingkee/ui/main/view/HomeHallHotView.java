/*
 * Shows the hot live-room list on the home hall page and connects it to a HotPresenter. onShow
 * inflates the list, empty view and loading view, binds the adapter and the presenter's
 * pull-refresh listener, starts the presenter timer and registers on EventBus.
 * onDetachedFromWindow unregisters. The presenter pushes rows through setHallItems, which applies
 * them only while the pager and the list are both idle. The adapter's count callback then shows or
 * hides the empty view and preloads qualifying streams. Scroll callbacks record the deepest
 * position reached and report the rooms passed between a fling and the next stop, and pause and
 * resume stop and restart the presenter timer.
 */
package com.quavatro.ingkee.ui.main.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.event.HallEvent;
import com.quavatro.ingkee.event.HallRefreshEvent;
import com.quavatro.ingkee.event.ShowFragmentEvent;
import com.quavatro.ingkee.home.presenter.HotPresenter;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.main.adapter.HomeHallHotAdapter;
import com.quavatro.ingkee.ui.main.contract.HallBannerView;
import com.quavatro.ingkee.ui.main.fragment.HallFragment;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.core.manager.SwitchManager;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ingkee.widget.InkeLoadingView;
import com.quavatro.meelivevideo.utilities.FastServerSelector;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

/**
 * Acts as the list's scroll listener, the adapter's count listener, the presenter's HallBannerView
 * and a CompleteCallback, so most of its methods are called from outside rather than from within
 * the class.
 */
public class HomeHallHotView extends HomeHallGestureView implements AbsListView.OnScrollListener, HomeHallHotAdapter.CountChangeListener, HallBannerView, CompleteCallback {
    private PullToRefreshListView listView;
    private HotPresenter.HotPullRefreshListener presenterListener;
    private HomeHallHotAdapter adapter;
    private InkeLoadingView loadingView;
    private Context context;
    /**
     * Index of the current home tab, taken from ShowFragmentEvent; it starts at 0, so resume
     * refreshes run until another tab is reported.
     */
    private int mCurPage;
    /**
     * Latch so that onLoadFinished asks for page 0 only the first time it is called.
     */
    private boolean hasRefreshed = false;
    /**
     * Created with the field, before onShow, so the presenter exists even while the views below
     * are still null.
     */
    private HotPresenter presenter = new HotPresenter(this);

    private BannerView bannerView;
    private TextView emptyView;
    /**
     * Largest last-visible position onScroll has seen; it only grows and is never reset, so each
     * pause reports the maximum since construction.
     */
    private int maxPos = 0;
    public static Handler mainHandler = new Handler(Looper.getMainLooper()); //公共的主线程Handler
    /**
     * Static flag: while false, the next onResumed with a laid-out list skips its refresh once and
     * sets it back to true.
     */
    public static boolean canRunResume = true;

    public HomeHallHotView(Context context) {
        super(context);
        this.context = context;
    }

    public HomeHallHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onFailure() {
        // Completion failure falls back to requesting page 0 again and reloading the banner if it
        // exists.
        presenter.requestHot(0);

        if (bannerView != null) {
            bannerView.getBanner();
        }
    }

    @Override
    public void onCountChanged(int size) {
        //回调获取大厅列表数量，预加载SDK
        InKeLog.logInfo("HomeHallHotView", "onListSizeChanged:size: " + size);
        // A count of zero or less shows the empty view and skips stream preloading.
        if (size <= 0) {
            hideLoadingBanner();
            return;
        }
        try {
            //预加载SDK
            ArrayList<HallItemModel> models = (ArrayList) adapter.getItems();
            if (models != null) {
                for (HallItemModel itemLive : models) {
                    // Only type 0 rows whose live entry has a non-empty stream_addr and optimal ==
                    // 1 are preloaded; any other row is passed over.
                    if (itemLive.type == 0) {
                        if (!TextUtils.isEmpty(itemLive.live.stream_addr)
                                && itemLive.live.optimal == 1) {
                            FastServerSelector.preloadLiveStream(itemLive.live.stream_addr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Preload errors are only printed, so the empty view is still hidden below.
            e.printStackTrace();
        }
        onBannerError();
    }


    @Override
    public void setHallItems(final ArrayList<HallItemModel> items) {
        //隐藏loading进度条,并填满adapter
        if (!AppUtils.isListEmpty(items)) {
            SwitchManager.getInstance().setEnabled(false);
        } else {
            SwitchManager.getInstance().setEnabled(false);
        }

        // Items are applied only when isLoading reports both scroll states idle; otherwise this
        // batch is dropped and nothing here keeps it.
        if (isLoading()) {
            // Posting to the main-looper handler keeps the adapter update and notifyDataSetChanged
            // on the UI thread, whatever thread the presenter calls from.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null) {
                        loadingView.isScrollIdle();
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onRefreshComplete() {
        listView.stopRefresh();
    }


    @Override
    public boolean isLoading() {
        //确保fragment与列表都未在滚动
        if (HallFragment.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            if (scrollState == SCROLL_STATE_IDLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoadMoreComplete() {
        if (loadingView != null) {
            loadingView.onFailure();
        }
    }

    @Override
    public void onShow() {
        // Must run before hideLoadingBanner, onBannerError, onScrollStateChanged or the
        // area-change event, which use listView, adapter or emptyView without null checks.
        super.onShow();
        setContentView(R.layout.main_hall_hot);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnScrollListener(this);
        presenterListener = presenter.createRefreshListener();
        listView.setOnRefreshListener(presenterListener);
        emptyView = (TextView) findViewById(R.id.list_emptyview);
        loadingView = (InkeLoadingView) findViewById(R.id.inke_hot_loading);


        // The adapter needs an Activity, so this view must be created with an Activity context or
        // the cast throws.
        adapter = new HomeHallHotAdapter((Activity) getContext());

        adapter.setListener(this);
        listView.setAdapter(adapter);

        // The banner is given the list and list-row layout params; getBanner and onFailure reach
        // it later through this field.
        bannerView = new BannerView(getContext());
        bannerView.setListView(listView);
        bannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        //开始定时刷新
        presenter.startTimer();


        // Pairs with the unregister in onDetachedFromWindow; the onEventMainThread methods below
        // are delivered on the main thread while registered.
        EventBus.getDefault().register(this);//注册eventbus
    }

    @Override
    public void onLoadFinished() {
        InKeLog.logInfo("HomeHallHotView", "refresh:hasRefreshed:" + hasRefreshed);
        if (!hasRefreshed) {
            //界面第一次显示的时候刷新一次数据
            presenter.requestHot(0);
            hasRefreshed = true;
        }

    }


    @Override
    public void getBanner() {
        if (bannerView != null) {
            bannerView.getBanner();
        }
    }

    @Override
    public void onResumed() {
        //恢复从其他activity返回到主界面的逻辑
        JoinPoint point = Factory.makeJP(resumeJoinPoint, this, this);
        try {
            super.onResumed();
            if (listView != null) {
                int firstVisiblePos = listView.getFirstVisiblePosition();
                int lastVisiblePos = listView.getLastVisiblePosition();
                // Either position being -1 means no rows are laid out, so nothing is refreshed.
                if (firstVisiblePos != -1 && lastVisiblePos != -1) {
                    InKeLog.logInfo("HomeHallHotView", "onResume:canRunResume:" + canRunResume);
                    // A false flag consumes exactly one resume: it is reset here and the refresh
                    // is skipped.
                    if (!canRunResume) {
                        canRunResume = true;
                    } else {
                        InKeLog.logInfo("HomeHallHotView", "onResume:mCurPage:" + mCurPage);
                        // Refreshes the visible range and restarts the timer only when tab 0 is
                        // current.
                        if (mCurPage == 0) {
                            presenter.onResume(firstVisiblePos, lastVisiblePos);
                            presenter.startTimer();
                        }
                    }
                }
            }
        } finally {
            CommonAspect.aspectOf().onResumeView(point);
        }
    }

    private static JoinPoint.StaticPart resumeJoinPoint;

    /**
     * Builds the static join-point description once, from the static initializer, before any
     * instance can reach onResumed.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("HomeHallHotView.java", HomeHallHotView.class);
        resumeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.quavatro.ingkee.ui.main.view.HomeHallHotView", "", "", "", "void"), 130);
    }

    static {
        initJoinPoints();
    }

    @Override
    public void onPaused() {
        super.onPaused();
        InKeLog.logInfo("HomeHallHotView", "onPause");
        // The pause time is recorded before the timer stops, and then maxPos - 1 is reported; if
        // onScroll never raised maxPos, -1 is sent.
        presenter.recordPauseTime();
        presenter.stopTimer();
        //上报滑动到的最大位置
        LogReporter.getInstance().sendSimpleEventLog(maxPos - 1);
    }

    @Override
    public void showRefreshingBanner() {
        if (loadingView != null) {
            loadingView.isScrollIdle();
        }
    }


    @Override
    public void hideLoadingBanner() {
        // Makes the empty view visible; onCountChanged calls it when the adapter reports no rows.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerError() {
        // Hides the empty view; onCountChanged calls it once the adapter has at least one row.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);//取消注册eventbus
        // The banner is destroyed after unregistering, so no event handler can reach a destroyed
        // banner.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    public void onEventMainThread(HallEvent event) {
        if (presenter != null) {
            presenter.handleHallEvent(event);
        }

    }

    public void onEventMainThread(HallRefreshEvent event) {
        InKeLog.logInfo("HomeHallHotView", "onEventMainThread HallRefreshEvent");
        if (listView != null) {
            // Starting a pull refresh ends up in presenterListener, the listener onShow attached
            // to the list.
            listView.startRefresh();
        }
    }

    public void onEventMainThread(ShowFragmentEvent event) {
        if (event != null) {
            mCurPage = event.index;
        }
    }

    /**
     * Starts idle, so isLoading can return true before the user ever touches the list.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public void onEventMainThread(TextHolder task) {
        if (presenter != null) {
            // An area change reloads page 0 and jumps the list back to the top.
            if (task.text.equals("CHOICE_HALL_AREA_CHANGE")) {
                presenter.requestHot(0);
                listView.setSelection(0);
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //更新最后一个可见item位置
        int lastPos = view.getLastVisiblePosition();
        InKeLog.logInfo("HomeHallHotView", "onScroll:lastPos" + lastPos);
        // Keeps the running maximum; for example, last positions 4, 9, then 6 leave maxPos at 9.
        if (lastPos > maxPos) {
            maxPos = lastPos;
        }
        InKeLog.logInfo("HomeHallHotView", "onScroll:maxPos" + maxPos);
    }

    /**
     * 最后的可见的位置
     */
    private int lastVisiblePos = 0;


    /**
     * 记录开始滚动的时间
     */
    private long scrollStartTime = 0;

    /**
     * 记录可见的item
     */
    private void reportVisibleRooms(int nowVisible) {
        // An unchanged position means no new rooms were passed, so nothing is logged.
        if (lastVisiblePos == nowVisible) {
            return;
        }
        ArrayList<HallItemModel> list = new ArrayList<HallItemModel>();
        int start;
        int end;
        // Orders the range either way; for example, a fling recorded at 5 that stops at 12 covers
        // 5 to 12, and one that stops at 2 covers 2 to 5.
        if (nowVisible > lastVisiblePos) {
            start = lastVisiblePos;
            end = nowVisible;
        } else {
            start = nowVisible;
            end = lastVisiblePos;
        }
        // Both ends are inclusive; each HallItemModel is stamped with its list position, and rows
        // of other types are skipped.
        for (int i = start; i <= end; i++) {
            Object object = adapter.getItem(i);
            if (object instanceof HallItemModel) {
                ((HallItemModel) object).position = i;
                list.add(((HallItemModel) object));
            }
        }
        long stopScrollTime = System.currentTimeMillis();
        // The duration is measured from the last fling's start, not from the touch that began the
        // scroll.
        long scrollTime = stopScrollTime - scrollStartTime;
        LogReporter.getInstance().sendHallRoomPVLog(list, scrollTime, stopScrollTime);
        InKeLog.logInfo("HomeHallHotView", "onScrollStateChanged:RoomPV " + lastVisiblePos + "-" + nowVisible);
    }


    // fling开始时记录位置和时间，滚动停止时刷新热门并上报可见的item
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state is stored first so that isLoading sees it even when this method returns early.
        this.scrollState = scrollState;
        InKeLog.logInfo("HomeHallHotView", "onScrollStateChanged:State " + scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // Writes the field, not the local below, recording where the fling began for
            // reportVisibleRooms.
            lastVisiblePos = listView.getLastVisiblePosition();
            scrollStartTime = System.currentTimeMillis();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int firstVisiblePos = listView.getFirstVisiblePosition();
            // This local shadows the field; the field keeps the fling-start value while this holds
            // the stop position.
            int lastVisiblePos = listView.getLastVisiblePosition();
            if (-1 == firstVisiblePos || -1 == lastVisiblePos) {
                return;
            }
            // The presenter refreshes the visible range before the report runs, so a reporting
            // error cannot block the refresh.
            presenter.refreshHot(firstVisiblePos, lastVisiblePos);

            try {
                // Reporting errors are only printed, so scroll handling always completes.
                reportVisibleRooms(lastVisiblePos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
