/*
 * The hall page that lists recent lives under a header grid of topics, with pull-to-refresh.
 * onShow inflates the layout, adds the topic header and starts a refresh. A refresh loads topics
 * through TopicManager and asks the hall model for recommendations. The live list is filled on a
 * GET_HALLRECENT_DATA label event, when updateAdapter copies the hall model's recent lives.
 * EventBus is registered in onShow and unregistered on detach. The hall model's timer is scheduled
 * on resume and cancelled on pause.
 */
package com.quavatro.ingkee.v1.chat.ui.recent;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.ui.main.view.HomeHallGestureView;
import com.quavatro.ingkee.v1.chat.holder.LabelHolder;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.chat.model.topic.TopicManager;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 大厅－新人页面
 */
public class HallRecentView extends HomeHallGestureView implements RefreshableListView.OnRefreshListener {
    // AspectJ 织入的 onResume 连接点
    private static JoinPoint.StaticPart onResumeStaticPart;
    public PullToRefreshListView listView;
    public HallRecentTopicView topicView;
    /**
     * This same list object is handed to each HallRecentAdapter, so updateAdapter refills it in
     * place with clear and addAll.
     */
    private ArrayList<LiveModel> liveModels = new ArrayList<LiveModel>();
    private ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
    private HallRecentAdapter adapter;

    static {
        initJoinPoints();
    }

    public HallRecentView(Context context) {
        super(context);
    }

    public HallRecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("HallRecentView.java", HallRecentView.class);
        onResumeStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.quavatro.ingkee.v1.chat.ui.recent.HallRecentView", "", "",
                "", "void"), 63);
    }

    /**
     * Only error_code 0 is handled. On failure the pull-to-refresh indicator is not finished here,
     * and the topic grid is left as it was.
     */
    private void getTopics() {
        TopicManager.getInstance().loadTopics(new ResultCallback<ArrayList<TopicInfo>>() {
            @Override
            public void onResult(ArrayList<TopicInfo> result, int error_code) {
                if (error_code == 0) {
                    finishRefresh();
                    topics.clear();
                    int choiceNum = TopicManager.getInstance().getChoiceNum();
                    // The number of topics shown depends on result size and TopicManager's
                    // choiceNum. Example: 2 results with choiceNum 4 gives 1 topic plus the hot
                    // entry. With 6 results and choiceNum 4, it gives 4 topics plus the entry.
                    switch (result.size()) {
                        case 0:
                            // With no results and a positive choiceNum, only the hot-topics entry
                            // is shown. Otherwise the switch breaks with `topics` cleared and
                            // setTopics not called.
                            if (choiceNum > result.size()) {
                                addTopics(0, result);
                                return;
                            }
                            break;
                        case 1:
                        case 2:
                            if (choiceNum > result.size()) {
                                addTopics(1, result);
                                return;
                            }
                            addTopics(choiceNum, result);
                            return;
                        case 3:
                        case 4:
                            // With 3 or 4 results and choiceNum above the count, at most 3 topics
                            // are taken, followed by the hot entry.
                            if (choiceNum > result.size()) {
                                addTopics(3, result);
                                return;
                            }
                            addTopics(choiceNum, result);
                            return;
                        default:
                            addTopics(choiceNum, result);
                            return;
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Copies the first `number` results, then always appends a TopicInfo labelled 热门话题 as the last
     * item. HallRecentTopicView treats the last position as the hot-topics link, and
     * HallTopicAdatperView matches that exact label. `number` must not exceed result.size().
     */
    public void addTopics(int number, ArrayList<TopicInfo> result) {
        for (int i = 0; i < number; i++) {
            topics.add(result.get(i));
        }
        TopicInfo info = new TopicInfo();
        info.name = "热门话题  >";
        topics.add(info);
        topicView.setTopics(topics);
    }

    private void refreshData() {
        getTopics();
        ModelLocator.getHallModel().refreshRecommend();
    }

    @Override
    public void onShow() {
        super.onShow();
        registerBus();
        // Content is set on each show, and a new topic header is added to the list. refreshData
        // then needs both listView and topicView in place, since callbacks reach
        // topicView.setTopics and finishRefresh.
        this.setContentView(R.layout.main_hall_recent);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(this);
        topicView = new HallRecentTopicView(getContext());
        listView.addHeaderView(topicView);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        refreshData();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onFooterRefresh() {

    }

    @Override
    public void isScrollIdle() {

    }

    @Override
    public void onResumed() {
        // onResumeView runs in finally, so the aspect is notified even if a resume call
        // throws.
        JoinPoint joinPoint = Factory.makeJP(onResumeStaticPart, this, this);
        try {
            super.onResumed();
            ModelLocator.getHallModel().scheduleRefresh();
        } finally {
            CommonAspect.aspectOf().onResumeView(joinPoint);
        }
    }

    @Override
    public void onPaused() {
        // Cancels the hall model timer that onResumed scheduled, so refreshes do not continue
        // while paused.
        super.onPaused();
        ModelLocator.getHallModel().cancelTimer();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBus();
    }

    /**
     * Rebuilds the adapter from the hall model's recent lives each time instead of notifying the
     * existing one.
     */
    private void updateAdapter() {
        ArrayList<LiveModel> models = ModelLocator.getHallModel().getRecentLives();
        if (models != null && models.size() == 0) {
        }
        liveModels.clear();
        liveModels.addAll(models);
        adapter = new HallRecentAdapter(getContext(), liveModels);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
    }

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(TextHolder holder) {
        InKeLog.logInfo("HallRecentView", "EventBus通知=" + holder.text);

        // Either area-related text triggers a full refresh of topics and recommendations.
        if ("CHOICE_HALL_AREA_CHANGE".equals(holder.text) || "GOTO_CHOICE_AREA".equals(holder.text)) {
            InKeLog.logInfo("HallRecentView", "onEventMainThread 刷新地区列表");
            refreshData();
        }
    }

    public void onEventMainThread(LabelHolder holder) {

        if ("NEET_TO_CLOSE_ICON".equals(holder.text)) {
            finishRefresh();
        }
        if ("GET_HALLRECENT_DATA".equals(holder.text)) {
            updateAdapter();
            finishRefresh();
        }
        // Starts the pull-to-refresh animation when the list exists, then reloads. updateAdapter
        // immediately shows the hall model's current recent lives while the refresh runs.
        if ("NEED_TO_REFLESH_DATA".equals(holder.text)) {
            if (listView != null) {
                listView.startRefreshing();
            }
            refreshData();
            updateAdapter();
        }
    }

    private void finishRefresh() {
        listView.onRefreshComplete();
    }


}
