package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.db.ContactDao;
import com.quavatro.ingkee.db.UnfollowContactDao;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.chat.ContactModel;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRecordStore;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import de.greenrobot.event.EventBus;

/**
 * The private message list: two tabs, the people the user follows (0) and everyone else (1), each
 * with its own unread badge on the tab. "Ignore unread" marks every conversation read.
 */
public class ContactsListView extends CustomBaseViewLinear implements View.OnClickListener {
    private static final String TAG = "ContactsListView";

    protected ViewPager pager;
    private TextView[] tabs;
    private BadgeView followBadge;
    private BadgeView unfollowBadge;
    private IngKeeBaseView[] pages;

    public ContactsListView(Context context) {
        super(context);
    }

    public ContactsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Contacts with unread messages first; otherwise the order (latest first) is kept. */
    public static void sortUnreadFirst(ArrayList<ContactModel> contacts) {
        if (contacts == null) {
            return;
        }
        Collections.sort(contacts, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel a, ContactModel b) {
                return (b.unreadCount > 0 ? 1 : 0) - (a.unreadCount > 0 ? 1 : 0);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_list_view;
    }

    /** The page classes for the two tabs; the in-dialog list uses its own. */
    protected Class<?>[] getPageClasses() {
        return new Class<?>[]{ContactsView.class, UnFollowedContactsView.class};
    }

    @Override
    protected void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_ignore_unread).setOnClickListener(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_follow), (TextView) findViewById(R.id.tab_unfollow)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        followBadge = (BadgeView) findViewById(R.id.unread_follow);
        unfollowBadge = (BadgeView) findViewById(R.id.unread_unfollow);
        ChatRecordStore store = ModelLocator.getChatStore();
        store.enableRoomHistory();
        store.enableGroupHistory();
        ArrayList<ContactModel> followed = store.getRoomMessages(-1);
        ArrayList<ContactModel> unfollowed = store.getGroupMessages(-1);
        sortUnreadFirst(followed);
        sortUnreadFirst(unfollowed);
        Class<?>[] classes = getPageClasses();
        pages = new IngKeeBaseView[]{AppUtils.createView(getContext(), classes[0], new ViewParam().setData(followed)),
                AppUtils.createView(getContext(), classes[1], new ViewParam().setData(unfollowed))};
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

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
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
        updateBadges();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    /** Unread counts from the message store: all minus the not-followed ones is the followed. */
    protected void updateBadges() {
        ChatRecordStore store = ModelLocator.getChatStore();
        store.countAll();
        store.countPrivate();
        int unfollowed = store.getPrivateCount();
        setBadge(unfollowBadge, unfollowed);
        setBadge(followBadge, store.getTotalCount() - unfollowed);
    }

    private static void setBadge(BadgeView badge, int count) {
        if (count <= 0) {
            badge.hide();
        } else {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(TextHolder holder) {
        if ("CONTACTS_CHANGE".equals(holder.text)) {
            updateBadges();
        }
    }

    /** Leaves the list: closes the host activity (the dialog variant closes its dialog). */
    protected void close() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                close();
                break;
            case R.id.btn_ignore_unread:
                InKeLog.logInfo(TAG, "ignore unread");
                ContactDao.resetAllUnread();
                UnfollowContactDao.clearAllUnread();
                EventBus.getDefault().post(new TextHolder("CONTACTS_CHANGE"));
                break;
            case R.id.tab_follow:
                pager.setCurrentItem(0);
                break;
            case R.id.tab_unfollow:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
