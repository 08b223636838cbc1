/*
 * Popup that pages through three lists for one passport id: followed users, fans and gift
 * contributors. Each page is a PageAdapter entry naming its view class and a ViewParam carrying
 * the id. The list order fixes the indexes that setSelected and setTab use. Callers can steer the
 * pager, listen for page changes or reach the adapter and pager directly.
 */
package com.quavatro.ingkee.v1.ui.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.gift.PageAdapter;
import com.quavatro.ingkee.v1.ui.view.room.RoomUserInfoUserListView;
import com.quavatro.ingkee.v1.ui.view.room.UserInfoGiftContributorListView;
import com.quavatro.ingkee.v1.ui.widget.DMViewPager;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class FriendsPopupWindow extends PopupWindow {
    /*
     * 原始view 对应组件
     */
    private View root;
    private DMViewPager pager;
    /**
     * Changed only by setSelected; swipes do not update it, so it holds the last requested index,
     * or -1 before any request.
     */
    private int selected = -1;//-1代表没有选中 

    private PageAdapter adapter;
    private Activity activity;

    private static Handler handler = new Handler();

    /*
     * 初始化
     */
    public FriendsPopupWindow(final Activity context, int passportId) {
        super(context);
        activity = context;
        final LayoutInflater inflater = context.getLayoutInflater();
        // Inflated without a parent, then measured with no size limit before becoming the popup
        // content.
        root = inflater.inflate(R.layout.popup_friends, null);
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // Looks inside root, because the popup's content view is only set further down.
        pager = (DMViewPager) findView(R.id.pager);

        ArrayList<PageAdapter.PageEntry> pageList = new ArrayList<PageAdapter.PageEntry>();

        int pid = passportId;

        ViewParam viewParam = new ViewParam();
        // Page 0 lists follows and page 1 fans, both through RoomUserInfoUserListView and told
        // apart by the type string.
        viewParam.type = "type_follows";
        viewParam.data = pid;

        PageAdapter.PageEntry pageEntry = new PageAdapter.PageEntry(RoomUserInfoUserListView.class, viewParam);
        pageList.add(pageEntry);

        viewParam = new ViewParam();
        viewParam.type = "type_fans";
        viewParam.data = pid;

        pageEntry = new PageAdapter.PageEntry(RoomUserInfoUserListView.class, viewParam);
        pageList.add(pageEntry);

        // Page 2 carries only the id, with no type.
        viewParam = new ViewParam();
        viewParam.data = pid;
        pageEntry = new PageAdapter.PageEntry(UserInfoGiftContributorListView.class, viewParam);
        pageList.add(pageEntry);

        adapter = new PageAdapter(pageList);
        adapter.setCurrentPosition(0);
        pager.setAdapter(adapter);

        pager.setCurrentItem(0);

        /*
         * 显示用popup
         */
        this.setContentView(root);
        this.setClippingEnabled(true);
        this.setFocusable(false);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        // Animation style 0 turns off the show and dismiss animation.
        this.setAnimationStyle(0);
    }

    private final View findView(int id) {
        // A negative id yields null without searching.
        if (id < 0) return null;
        return root.findViewById(id);
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int index) {
        // Records the index and moves the pager there, whereas setTab only updates the adapter's
        // position.
        this.selected = index;
        pager.setCurrentItem(index);
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces any page-change listener set earlier.
        pager.setOnPageChangeListener(listener);
    }

    public PageAdapter getAdapter() {
        return adapter;
    }

    public void setTab(int position) {
        adapter.setCurrentPosition(position);
    }

    public DMViewPager getPager() {
        return pager;
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);

    }

}
