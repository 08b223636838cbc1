/*
 * Shows the followed hall list with pull-to-refresh and a load-more footer, driven by a
 * RecordPresenter that calls back through the HallListView and CompleteCallback methods. onShow
 * inflates the layout, builds the list, footer and adapter, registers on the default EventBus and
 * loads records. The adapter reports its item count through onCountChanged, which toggles the
 * empty view. More records load when the last row is reached while idle, or when the footer is
 * tapped. onResumed is wrapped in an AspectJ join point so that CommonAspect sees each resume.
 */
package com.quavatro.ingkee.ui.main.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.home.presenter.RecordPresenter;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.main.contract.HallListView;
import com.quavatro.ingkee.ui.main.fragment.HallFragment;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.view.main.hall.adapter.HallFollowAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall.adapter.HallHotAdapter;
import com.quavatro.ingkee.v1.ui.view.main.my.FlagHolder;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class HomeHallFollowView extends IngKeeBaseView implements AbsListView.OnScrollListener, HallListView, CompleteCallback, HallHotAdapter.OnCountChangedListener {
    /**
     * Built once by the static initializer and shared by every instance for the join point made in
     * onResumed.
     */
    private static JoinPoint.StaticPart onResumeStaticPart;
    private PullToRefreshListView listView;
    private View emptyView;

    private HallFollowAdapter adapter;
    /**
     * This list's own scroll state; setItems applies data only when both it and
     * HallFragment.scrollState are idle.
     */
    private int scrollState = 0;
    private GetMoreCell footerView;
    private RecordPresenter.RecordRefreshListener refreshListener;
    private RecordPresenter presenter = new RecordPresenter(this);

    static {
        initJoinPoints();
    }

    public HomeHallFollowView(Context context) {
        super(context);
    }

    public HomeHallFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnScrollListener(this);
        refreshListener = presenter.createRefreshListener();
        listView.setRefreshListener(refreshListener);
        footerView = new GetMoreCell(getContext());
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                InKeLog.logInfo("HomeHallFollowView", "footer_view onClick");
                presenter.loadMoreRecords();
            }
        });
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        listView.addFooterView(footerView, null, true);
        // Stays hidden until the presenter shows it through setFootViewVisibility.
        footerView.setVisibility(View.GONE);

        emptyView = findViewById(R.id.list_emptyview);
        adapter = new HallFollowAdapter((Activity) getContext());
        adapter.setCountListener(this);
        listView.setAdapter(adapter);
    }

    private void showEmptyView() {
        emptyView.setVisibility(VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    // woven join point metadata for onResume
    private static void initJoinPoints() {
        // Runs from the static initializer, so onResumeStaticPart is set before any instance can
        // call onResumed.
        Factory factory = new Factory("HomeHallFollowView.java", HomeHallFollowView.class);
        onResumeStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.quavatro.ingkee.ui.main.view.HomeHallFollowView", "", "", "",
                "void"), 107);
    }

    @Override
    public void onFailure() {
        presenter.loadRecords();
    }

    @Override
    public void onCountChanged(int size) {
        InKeLog.logInfo("HomeHallFollowView", "onListSizeChanged:size:" + size);
        if (size <= 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void postTask(Runnable task) {
        post(task);
    }

    @Override
    public void showToast(String title) {
        footerView.setTitle(title);
    }

    @Override
    public void setItems(ArrayList<HallItemModel> items) {
        InKeLog.logInfo("HomeHallFollowView", "setData");
        if (HallFragment.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!AppUtils.isListEmpty(items)) {
                adapter.setItems(new ArrayList<HallItemModel>(items));
            }
        }
    }

    @Override
    public boolean isScrollIdle() {
        return AppUtils.isListEmpty(adapter.getItems());
    }

    @Override
    public void onRefreshComplete() {
        if (footerView != null)
            footerView.showLoading();
    }

    @Override
    public void onLoadComplete() {
        if (footerView != null)
            footerView.showTitle();
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.main_hall_follow);
        initViews();
        registerEventBus();
        presenter.loadRecords();
    }

    @Override
    public void showRefreshing() {
        listView.startRefreshing();
    }

    @Override
    public void onLoadFinished() {
        presenter.loadRecords();
    }

    @Override
    public void hideRefreshing() {
        // Removes the footer view from the list.
        listView.removeFooterView(footerView);
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public void onResumed() {
        // The finally block makes sure CommonAspect receives the join point even if the resume
        // steps throw.
        JoinPoint joinPoint = Factory.makeJP(onResumeStaticPart, this, this);
        try {
            super.onResumed();
            presenter.onPause();
        } finally {
            CommonAspect.aspectOf().onResumeView(joinPoint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }

    /**
     * Only a true flag resumes the presenter; a false flag is ignored.
     */
    public void onEventMainThread(FlagHolder holder) {
        if (presenter != null) {
            if (holder.getFlag()) {
                presenter.onResume();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        InKeLog.logInfo("HomeHallFollowView", "onScrollStateChanged:scrollState:" + scrollState);
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            presenter.loadMoreRecords();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void setFootViewVisibility(int view) {
        if (footerView != null) {
            footerView.setVisibility(view);
        }
    }
}
