/*
 * Add-friend screen with a back button, a search icon, and two tab pages for recommended users and
 * users the person may know. onShow inflates the layout and wires the listeners. onLoadFinished
 * builds the page adapter and picks the starting page, so it depends on the views that onShow
 * found. The tab host and view pager are kept in step: pager scrolling moves the tab indicator,
 * page selection checks the tab, and tapping a tab scrolls the pager. When scrolling settles, the
 * adapter resumes the current page.
 */
package com.quavatro.ingkee.v1.ui.view.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.gift.PageAdapter;
import com.quavatro.ingkee.v1.ui.widget.DMViewPager;
import com.quavatro.ingkee.v1.ui.widget.MetroLineTabHost;
import com.quavatro.ingkee.v1.ui.widget.listener.SelectionListener;

import java.util.ArrayList;

public class FindFriendView extends IngKeeBaseView implements OnPageChangeListener,
        OnClickListener, SelectionListener {
    //标题
    private TextView titleView;
    //返回按钮
    private ImageButton backButton;
    //选项卡
    private MetroLineTabHost tabHost;
    //分页布局
    private DMViewPager viewPager;
    //分页适配器
    private PageAdapter pagerAdapter;
    //搜索按钮
    private ImageView searchButton;

    public FindFriendView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.find_friend);
        backButton = ((ImageButton) findViewById(R.id.back));
        backButton.setOnClickListener(this);
        titleView = ((TextView) findViewById(R.id.title));
        titleView.setText(StringUtils.getString(R.string.global_add_friend));

        searchButton = ((ImageView) findViewById(R.id.img_search));
        searchButton.setOnClickListener(this);

        tabHost = ((MetroLineTabHost) findViewById(R.id.tab_host));
        tabHost.setOnTabSelectListener(this);
        tabHost.setOnClickListener(this);

        viewPager = ((DMViewPager) findViewById(R.id.pager));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();

        int defaultIndex = 0;
        ArrayList<PageAdapter.PageEntry> entryList = new ArrayList<PageAdapter.PageEntry>();

        // Titles and page entries are matched by index, so the two lists must stay in the same
        // order.
        tabHost.setTitles(new String[]{
                StringUtils.getString(R.string.userhome_recuser),
                StringUtils.getString(R.string.userhome_recuser_maykonw)});
        entryList.add(new PageAdapter.PageEntry(SearchRecUserView.class, null));
        entryList.add(new PageAdapter.PageEntry(SearchUserMayKnowView.class, null));

        pagerAdapter = new PageAdapter(entryList);

        //从用户推送进入且用户类型为1时，默认显示第2页
        Bundle bundle = getViewParam().extras;
        // Missing extras default to false and -1, which select the first page. Only a push entry
        // with user type 1 opens the second page, so from_user_push true with push_user_type 2
        // still gives page 0.
        boolean mFromUserPush = bundle.getBoolean("from_user_push", false);
        int mUserType = bundle.getInt("push_user_type", -1);

        if (mFromUserPush && mUserType == 1) {
            defaultIndex = 1;
        } else {
            defaultIndex = 0;
        }
        // The adapter learns the starting position before it is attached, and then the pager and
        // tab host are moved to the same index.
        pagerAdapter.setCurrentPosition(defaultIndex);
        InKeLog.logInfo("FindFriendView", "fromUserPush:" + mFromUserPush + "userType:" + mUserType + "defaultIndex:" + defaultIndex);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(defaultIndex);
        tabHost.setChecked(defaultIndex);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.img_search:
                Navigator.openSearchByKeyword(getContext(), "");
                break;
            // The context must be an IngKeeBaseActivity for the back cast to work.
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Resuming only once the pager is idle means a page is resumed after a swipe finishes,
            // not at each position passed on the way.
            if (pagerAdapter != null) pagerAdapter.resumeAt(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        InKeLog.logInfo("FindFriendView", "onPageScrolled:position:" + arg0 + "x:" + arg1 + "mTabHost:" + tabHost);
        if (tabHost != null) {
            // arg0 is the index of the left page and arg1 the fraction toward the next one, so 0
            // and 0.5 puts the indicator halfway from the first tab to the second.
            tabHost.scrollByOffset(arg0, arg1);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        InKeLog.logInfo("FindFriendView", "onPageSelected:position:" + arg0);
        if (tabHost != null) {
            tabHost.setChecked(arg0);
        }
    }

    @Override
    public void onSelectionChanged(int index, boolean toEanbled) {
        // Selecting a tab scrolls the pager with animation, and the resulting onPageSelected
        // checks the same tab.
        if (viewPager != null) viewPager.setCurrentItem(index, true);
    }

}
