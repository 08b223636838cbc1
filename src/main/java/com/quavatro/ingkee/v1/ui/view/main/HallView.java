/*
 * Hosts the follow and hot lists as two pages of a ViewPager, switched by swiping or by the two
 * tabs. onShow builds both pages once, installs an adapter that uses each page view as its own
 * item key, opens on the hot page and selects its tab. Selecting a page marks the matching tab and
 * calls that page's onLoadFinished. Resume and pause reach only the page currently shown. The
 * static pageScrollState mirrors the pager's scroll state for any code that reads it.
 */
package com.quavatro.ingkee.v1.ui.view.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallFollowView;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;

/**
 * The first hall page: follow and hot lists in a pager under two tabs, opening on hot. The
 * pager's scroll state is kept in pageScrollState, so the lists can hold back updates while the
 * user swipes between them.
 */
public class HallView extends IngKeeBaseView implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /** ViewPager.SCROLL_STATE_*; 0 is idle. */
    public static int pageScrollState = ViewPager.SCROLL_STATE_IDLE;

    private ViewPager pager;
    private TextView[] tabs;
    private IngKeeBaseView[] pages;

    public HallView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.main_hall);
        // Tab index i matches page index i: 0 is follow and 1 is hot.
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_hall_follow), (TextView) findViewById(R.id.tv_hall_hot)};
        // The layout's new tab is hidden, leaving only two tabs for the two pages.
        findViewById(R.id.tv_hall_new).setVisibility(GONE);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        pages = new IngKeeBaseView[]{AppUtils.createView(getContext(), HallFollowView.class, new ViewParam()),
                AppUtils.createView(getContext(), HallHotView.class, new ViewParam())};
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Items are the page views themselves, so matching is by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                // Pages live in the array and are only added to or removed from the pager, so the
                // same view objects come back after being scrolled off.
                parent.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        // The listener is added after the jump to page 1, so onPageSelected is called by hand to
        // mark the tab and load the hot page.
        pager.setCurrentItem(1, false);
        pager.addOnPageChangeListener(this);
        onPageSelected(1);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // pages is null until onShow has run, so a resume before that forwards nothing.
        if (pages != null) {
            pages[pager.getCurrentItem()].onResumed();
        }
    }

    @Override
    public void onPaused() {
        super.onPaused();
        if (pages != null) {
            pages[pager.getCurrentItem()].onPaused();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                // The tab only moves the pager; tab highlighting and loading happen in
                // onPageSelected through the listener.
                pager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        // Runs on every selection, so a page gets onLoadFinished again each time it is brought
        // back.
        pages[position].onLoadFinished();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pageScrollState = state;
    }
}
