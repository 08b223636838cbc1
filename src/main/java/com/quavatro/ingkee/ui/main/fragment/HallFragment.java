/*
 * Hosts the hall's three list pages in a ViewPager and keeps their lifecycle in step with the
 * fragment's. onCreate registers on EventBus, onCreateView builds the tab bar, page views and
 * pager, and onDestroy unregisters. Only the page currently shown gets onResumed and onPaused.
 * Swipes, tab taps and TabSwitchEvents all end in onPageSelected, which marks the tab and loads
 * the page.
 */
package com.quavatro.ingkee.ui.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.event.HallRefreshEvent;
import com.quavatro.ingkee.event.TabSwitchEvent;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.base.LogFragment;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.ui.main.view.HomeHallFollowView;
import com.quavatro.ingkee.ui.main.view.HomeHallHotView;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.ui.recent.HallRecentView;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import de.greenrobot.event.EventBus;

/**
 * The hall tab of the main page: three swipeable pages, follow (0), hot (1) and new (2), under a
 * tab bar. It opens on hot. TabSwitchEvent 0 to 2 selects a page; 3 (the hall tab tapped again)
 * refreshes the page shown. Its area entry opens the area and sex choice.
 */
public class HallFragment extends LogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public static final int TAB_FOLLOW = 0;
    public static final int TAB_HOT = 1;
    public static final int TAB_NEW = 2;
    public static final int TAB_REFRESH = 3;

    /** The pager's scroll state; the pages hold back list updates while it is not idle (0). */
    public static int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private static final String ARG_NAME = "name";

    /**
     * These are null until onCreateView runs; tabs[i] and pages[i] share the TAB_ index i, so a
     * tab index is also a page index.
     */
    private ViewPager pager;
    private TextView[] tabs;
    private IngKeeBaseView[] pages;

    public static HallFragment newInstance(String name) {
        HallFragment fragment = new HallFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "HallFragment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before onCreateView, so a TabSwitchEvent can arrive while pager is
        // still null; the handler checks for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_hall, container, false);
        tabs = new TextView[]{(TextView) root.findViewById(R.id.tv_hall_follow), (TextView) root.findViewById(R.id.tv_hall_hot),
                (TextView) root.findViewById(R.id.tv_hall_new)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        root.findViewById(R.id.tv_hall_area).setOnClickListener(this);
        ModelLocator.getHallModel().refresh(false); // the areas that the area page lists
        pages = new IngKeeBaseView[]{AppUtils.createView(getActivity(), HomeHallFollowView.class, new ViewParam()),
                AppUtils.createView(getActivity(), HomeHallHotView.class, new ViewParam()),
                AppUtils.createView(getActivity(), HallRecentView.class, new ViewParam())};
        pager = (ViewPager) root.findViewById(R.id.pager);
        // A limit of pages.length - 1, here 2, keeps every page within reach of any position, so
        // all three views stay attached.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // The pages are built once above; the adapter adds the same view object and returns it
            // as the key, which is why isViewFromObject compares identity.
            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                parent.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }
        });
        // The listener is added after the initial selection, so no callback fires for it;
        // onPageSelected is called directly to mark the hot tab and load that page.
        pager.setCurrentItem(TAB_HOT, false);
        pager.addOnPageChangeListener(this);
        onPageSelected(TAB_HOT);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the fragment is hidden behind another main-page tab, its page stays paused;
        // onHiddenChanged resumes it when shown.
        if (pages != null && !isHidden()) {
            pages[pager.getCurrentItem()].onResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pages != null) {
            pages[pager.getCurrentItem()].onPaused();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pages == null) {
            return;
        }
        // Hiding or showing through a fragment transaction does not call onResume or onPause, so
        // the current page is paused or resumed here.
        if (hidden) {
            pages[pager.getCurrentItem()].onPaused();
        } else {
            pages[pager.getCurrentItem()].onResumed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(TabSwitchEvent event) {
        InKeLog.logInfo("HallFragment", "TabSwitchEvent:" + event.index);
        if (pager == null) {
            return;
        }
        // Indices 0 to 2 select a page, which reaches onPageSelected only if it differs from the
        // current one; 3 refreshes instead; other values are ignored.
        if (event.index >= TAB_FOLLOW && event.index <= TAB_NEW) {
            pager.setCurrentItem(event.index);
        } else if (event.index == TAB_REFRESH) {
            refreshCurrentPage();
        }
    }

    private void refreshCurrentPage() {
        // Each page refreshes its own way: follow shows its spinner and reloads through
        // onLoadFinished, hot is asked through a HallRefreshEvent, and new refreshes its list view
        // directly.
        switch (pager.getCurrentItem()) {
            case TAB_FOLLOW:
                ((HomeHallFollowView) pages[TAB_FOLLOW]).showRefreshing();
                pages[TAB_FOLLOW].onLoadFinished();
                break;
            case TAB_HOT:
                EventBus.getDefault().post(new HallRefreshEvent());
                break;
            case TAB_NEW:
                ((HallRecentView) pages[TAB_NEW]).listView.refresh();
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The area entry is not among tabs, so the loop below finds no match for it.
        if (v.getId() == R.id.tv_hall_area) {
            Navigator.openHallChoiceArea(getActivity());
        }
        // Tabs are matched by identity; the matching index is also the page index.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                // Tapping the tab already shown refreshes it.
                if (pager.getCurrentItem() == i) {
                    refreshCurrentPage();
                } else {
                    pager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Exactly one tab is marked selected; for example, position 1 selects tv_hall_hot and
        // clears the other two.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        // A page loads (or reloads) when it comes into view.
        pages[position].onLoadFinished();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The pager reports 0 idle, 1 dragging or 2 settling; the static value is overwritten on
        // every change and shared by all instances.
        scrollState = state;
    }
}
