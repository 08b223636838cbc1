/*
 * Hosts the looping picture carousel. initViews derives the carousel height from the screen width
 * and a fraction resource, builds the adapter with that height and wires the selection and click
 * listeners. setTickers gives the same list to the adapter and the page indicator; for zero or one
 * item it hides the bottom layout and sets the gallery's isOnlyOne flag. Auto-scrolling is started
 * and stopped directly, or through message 3029 from MessageCenter once registerTickerListener has
 * been called. Selection changes are folded back into a list index that drives the indicator, and
 * clicks show the ticker's link in a toast.
 */
package com.quavatro.ingkee.v1.chat.ui.topic.ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.v1.chat.model.topic.TopicTickerInfo;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.ingkee.v1.ui.widget.DMGallery;
import com.quavatro.ingkee.v1.ui.widget.DMSlidingIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪烁轮播控件
 */
public class TopicTickerView extends CustomBaseViewLinear implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    private final String TAG = "TickerView";

    private DMGallery gallery; // 滑动用的gallery

    private DMSlidingIndicator indicator;

    /**
     * 底部布局
     */
    private View tickerLayout;

    /**
     * 闪烁控件高度
     */
    private int tickerHeight;

    /**
     * Gallery 适配器
     */
    private TopicTickerAdapter adapter;

    /**
     * 数据源
     */
    private List<TopicTickerInfo> tickers = new ArrayList<TopicTickerInfo>();

    /**
     * 当前选中的位置
     */
    private int currentPosition = 0;

    public TopicTickerView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // 使用自设Gallery类
        gallery = (DMGallery) findViewById(R.id.gallery);

        // Both base and pbase are the screen width, so the fraction resource yields a height
        // proportional to the width; for example, 40% on a 1080-pixel screen gives 432.
        tickerHeight = (int) getResources().getFraction(R.fraction.ticker_ratio, getResources().getDisplayMetrics().widthPixels, getResources()
                .getDisplayMetrics().widthPixels);

        // The cast requires this view to be created with an Activity context.
        adapter = new TopicTickerAdapter((Activity) getContext(), tickerHeight);

        gallery.setAdapter(adapter);

        indicator = (DMSlidingIndicator) findViewById(R.id.gallery_indicator);

        tickerLayout = findViewById(R.id.layout);

        InKeLog.logDebug(TAG, "initView:mTickerHeight:" + tickerHeight);

        // The gallery's parent must be a RelativeLayout for this cast; the height is changed on
        // the existing params object in place.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gallery.getLayoutParams();
        lp.height = tickerHeight;

        // 设置监听
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
    }

    public void setTickers(ArrayList<TopicTickerInfo> list) {
        // The list is kept by reference and shared with the adapter; onItemSelected uses its size
        // to map positions.
        this.tickers = list;
        InKeLog.logDebug(TAG, "setTickers:setData:mTickers:" + tickers);
        // 刷新数据源
        adapter.setItems(tickers);

        // 设置指示器总数
        int size = tickers == null ? 0 : tickers.size();

        indicator.setCount(size);

        // The indicator is reselected at the index remembered from the last selection, across data
        // refreshes.
        indicator.select(currentPosition);

        InKeLog.logDebug(TAG, "setTickers:size:" + size);

        // With zero or one item, the bottom layout is hidden and the gallery is flagged through
        // isOnlyOne.
        if (size <= 1) { // 只有一条数据,隐藏底部布局,开启禁止滑动开关
            tickerLayout.setVisibility(GONE);
            gallery.isOnlyOne = true;
        } else { // 显示底部布局,关闭禁止滑动开关
            tickerLayout.setVisibility(VISIBLE);
            gallery.isOnlyOne = false;
        }
    }

    private MessageListener tickerListener = new MessageListener() {
        @Override
        public void onMessage(int id, int msg, int status, Object obj) {
            InKeLog.logDebug(TAG, "tickerLoopListener:action:" + msg);
            // A msg value of 1 starts auto-scroll; any other value pauses it.
            if (msg == 1) {
                startTicker();
            } else
                stopTicker();
        }
    };

    // 3029: 轮播开关消息
    public void registerTickerListener() {
        // Must be paired with unregisterTickerListener, because the singleton MessageCenter
        // otherwise keeps this listener, and through it this view.
        MessageCenter.getInstance().addListener(3029, tickerListener);
    }

    public void unregisterTickerListener() {
        MessageCenter.getInstance().removeListener(3029, tickerListener);
    }

    /**
     * 开启闪烁轮播
     */
    public void startTicker() {
        gallery.startAutoScroll();
    }

    /**
     * 停止闪烁轮播
     */
    public void stopTicker() {
        gallery.pauseAutoScroll();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_hall_ticker;
    }

    @Override
    public boolean hasFocusable() {
        // Always reports that there are no focusable views, whatever the children are.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reports the click to the GrowingIO agent before it is handled.
        VdsAgent.onItemClick(this, parent, view, position, id);
        // getItemAtPosition goes through the adapter's getItem, so the unbounded position is
        // already wrapped into the list.
        TopicTickerInfo ticker = (TopicTickerInfo) parent.getItemAtPosition(position);

        if (ticker == null) {
            return;
        }

        InKeLog.logDebug(TAG, "link=" + ticker.link);

        // The link is only shown in a toast; nothing is opened.
        AppUtils.showToast(getContext(),ticker.link);

    }

    @Override
    @Instrumented
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemSelected(this, parent, view, position, id);
        InKeLog.logDebug(TAG, "onItemSelected:position:" + position);

        if (position == 0) { // 回到0位置,防止滚动太快,一直大于adapter数量
            gallery.setSelection(0);
        }

        // Example: position 5 with 3 tickers selects indicator dot 2.
        int index = position % tickers.size();
        currentPosition = index;
        indicator.select(currentPosition);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Below API level 8 the bottom layout is placed by hand, pinned to the bottom edge at its
        // own measured height.
        if (Build.VERSION.SDK_INT < 8) {
            tickerLayout.layout(l, getMeasuredHeight() - tickerLayout.getMeasuredHeight(), r, getMeasuredHeight());
        }
    }
}
