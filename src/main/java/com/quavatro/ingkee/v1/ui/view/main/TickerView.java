/*
 * Runs the hall's banner gallery with a dot indicator. initViews sizes the gallery from the screen
 * width and attaches an adapter. setTickers feeds the list to the adapter and the indicator and
 * decides whether the gallery slides. Selection events map the gallery position back to a dot
 * through currentPosition. start registers tickerListener for message id 3029 and starts auto
 * scrolling, and stop removes the listener and pauses scrolling, so a stop should follow each
 * start.
 */
package com.quavatro.ingkee.v1.ui.view.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.TickerModel;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.v1.ui.view.main.ticker.TickerAdapter;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.ingkee.v1.ui.widget.DMGallery;
import com.quavatro.ingkee.v1.ui.widget.DMSlidingIndicator;

import java.util.ArrayList;

/**
 * The hall's banner carousel: a gallery of tickers with a dot indicator. start() turns on auto
 * scrolling and listens to the carousel switch (message 3029); stop() undoes both. Tapping a
 * ticker follows its link.
 */
public class TickerView extends CustomBaseViewLinear implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    private static final String TAG = "TickerView";

    private DMGallery gallery;
    private DMSlidingIndicator indicator;
    private View tickerLayout;
    private TickerAdapter adapter;
    private ArrayList<TickerModel> tickers;
    /**
     * Index of the selected dot. setTickers and onItemSelected keep it within the current list.
     */
    private int currentPosition = 0;

    /**
     * Registered with MessageCenter only between start and stop.
     */
    private final MessageListener tickerListener = new MessageListener() {
        @Override
        public void onMessage(int id, int msg, int status, Object obj) {
            // msg 1 resumes the carousel, anything else pauses it.
            if (msg == 1) {
                gallery.startAutoScroll();
            } else {
                gallery.pauseAutoScroll();
            }
        }
    };

    public TickerView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_hall_ticker;
    }

    @Override
    protected void initViews() {
        gallery = (DMGallery) findViewById(R.id.gallery);
        // Height is the screen width times the ticker_ratio fraction.
        int width = getResources().getDisplayMetrics().widthPixels;
        // Passing the width as both base and parent base makes the result the width times the
        // fraction, whichever form the resource uses. For example, a width of 1080 and a 50%
        // fraction give 540.
        int tickerHeight = (int) getResources().getFraction(R.fraction.ticker_ratio, width, width);
        adapter = new TickerAdapter((Activity) getContext(), tickerHeight);
        gallery.setAdapter(adapter);
        indicator = (DMSlidingIndicator) findViewById(R.id.gallery_indicator);
        tickerLayout = findViewById(R.id.layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gallery.getLayoutParams();
        // The same height goes to the adapter and to the gallery, so items and gallery match.
        lp.height = tickerHeight;
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
    }

    /** With one ticker or none, the indicator bar hides and the gallery does not slide. */
    public void setTickers(ArrayList<TickerModel> list) {
        tickers = list;
        adapter.setItems(list);
        // A null list counts as empty: size 0, no dots and the indicator bar hidden.
        int size = list == null ? 0 : list.size();
        indicator.setCount(size);
        // If dot 3 was selected and a new list has 2 tickers, the selection goes back to 0.
        if (currentPosition >= size) {
            currentPosition = 0;
        }
        indicator.select(currentPosition);
        tickerLayout.setVisibility(size <= 1 ? GONE : VISIBLE);
        // Tells the gallery there is nothing to slide through.
        gallery.isOnlyOne = size <= 1;
        InKeLog.logInfo(TAG, "setTickers:size:" + size);
    }

    public void start() {
        MessageCenter.getInstance().addListener(3029, tickerListener);
        gallery.startAutoScroll();
    }

    public void stop() {
        MessageCenter.getInstance().removeListener(3029, tickerListener);
        gallery.pauseAutoScroll();
    }

    @Override
    public boolean hasFocusable() {
        // Reports no focusable children to the parent, whatever the gallery holds.
        return false;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Taps on an empty slot are ignored; otherwise the ticker's link is logged and shown as a
        // toast.
        TickerModel ticker = (TickerModel) parent.getItemAtPosition(position);
        if (ticker == null) {
            return;
        }
        InKeLog.logInfo(TAG, "link=" + ticker.link);
        AppUtils.showToast(getContext(), ticker.link);
    }

    @Override
    @Instrumented
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemSelected(this, parent, view, position, id);
        if (position == 0) {
            gallery.setSelection(0);
        }
        if (tickers != null && !tickers.isEmpty()) {
            // Gallery positions can run past the list size, so the modulo folds them back onto a
            // dot. Position 7 with 3 tickers selects dot 1.
            currentPosition = position % tickers.size();
            indicator.select(currentPosition);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
