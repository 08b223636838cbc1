/*
 * Shows the user's unfollowed chat contacts in a ListView, shows a no-network header row when the
 * network is unavailable, and swaps to an empty-state text when there are no contacts. onShow
 * builds the list from the view parameter's data and wires up the click, long-click and scroll
 * listeners. The scroll listener records the middle visible row and the first row's pixel offset.
 * When scrolling stops, or after a delete or an enabled ChatSwitch event, reloadContacts fetches a
 * fresh list around that middle contact and restores the scroll position. The contact list and
 * adapter are static fields, so every instance and the static onFailure share them.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.event.NetworkStateEvent;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.chat.ChatSwitch;
import com.quavatro.ingkee.v1.chat.model.chat.ContactModel;
import com.quavatro.ingkee.v1.chat.ui.chat.adapter.UnfollowContactAdapter;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.dialog.DeleteDataConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UnFollowedContactsView extends IngKeeBaseView
{
    private static final String TAG = UnFollowedContactsView.class.getSimpleName();
    
    /**
     * Registered under message id 2048 in the constructor and removed under the same id on detach;
     * any message on that id only re-checks the network header.
     */
    private MessageListener networkListener = new MessageListener()
    {
        
        @Override
        public void onMessage(int id, int notifyId, int arg2, Object obj)
        {
            updateHeaderForNetwork();
        }
    };
    
    /**
     * Reloading is posted through this handler instead of running inside the scroll callback, so
     * it runs on the handler's looper after the idle-state callback returns.
     */
    private Handler refreshHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            reloadContacts();
        }
    };
    
    /**
     * Half the number of visible contact rows, with the header row not counted; reloadContacts
     * subtracts it to step back from the middle row to the top row.
     */
    private int deviation = 0;
    
    /**
     * List position of the middle visible row, set in onScroll; reloadContacts uses it as an index
     * into contacts to pick the anchor contact.
     */
    private int middlePosition = 0;
    
    /**
     * Pixel top of the first visible child, which is zero or negative when that row is partly
     * scrolled off; passed back to setSelectionFromTop so the restored list keeps the same partial
     * offset.
     */
    private int selectionTop = 0;
    
    public UnFollowedContactsView(Context context)
    {
        // Registration here is paired with the unregister calls in onDetachedFromWindow; without
        // them, events would keep reaching a detached view.
        super(context);
        EventBus.getDefault().register(this);
        MessageCenter.getInstance().addListener(2048, networkListener);
    }
    
    View headerView;
    
    public ListView listView;
    
    /**
     * Static, so it survives across instances and is replaced wholesale by onShow and
     * reloadContacts rather than edited in place.
     */
    static ArrayList<ContactModel> contacts = new ArrayList<ContactModel>();
    
    public TextView emptyView;
    
    public static UnfollowContactAdapter adapter;
    
    /**
     *@Description:刷新列表并更新联系人数量
     */
    public static void onFailure()
    {
        // Before the first onShow there is no adapter, so nothing is refreshed and the count is
        // left unchanged.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
            contactCount = contacts.size();
        }
    }
    
    /**
     *@Description:更新提示网络文字
     */
    private void updateHeaderForNetwork()
    {
        // Only the two named modes change the header; any other network mode leaves it as it is.
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK)
        {
            // The GONE check keeps the header from being added to the list a second time when this
            // runs again while still offline.
            if (headerView.getVisibility() == View.GONE)
            {
                listView.addHeaderView(headerView, null, false);
                headerView.setVisibility(View.VISIBLE);
            }
        }
        else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK)
        {
            headerView.setVisibility(View.GONE);
            // The header is removed only if one is attached, so calling this while online with no
            // header is a no-op.
            if (listView.getHeaderViewsCount() > 0)
            {
                listView.removeHeaderView(headerView);
            }
        }
    }
    
    private static int contactCount = 0;
    
    /**
     * Sum of the first and last visible list positions, updated on every scroll; for example, rows
     * 4 through 11 visible gives 15.
     */
    public static int visibleIndexSum = 0;
    
    /**
     *@Description:以中间可见的联系人为基准重新加载列表，并恢复滚动位置
     */
    private void reloadContacts()
    {
        contactCount = adapter.getCount();
        // Anchors the query on the contactId of the middle visible contact, or on -1 when the
        // current list is empty; contacts is replaced by the returned list.
        contacts = ModelLocator.getChatStore().getGroupMessages(contacts.isEmpty() ? -1
                : UnFollowedContactsView.this.contacts
                        .get(UnFollowedContactsView.this.middlePosition).contactId);
        InKeLog.logInfo(TAG, "list = " + contacts);
        contactCount = contacts.size();
        // A new adapter is built each reload and also stored in the static field, so onFailure
        // later refreshes this newest adapter.
        listView.setAdapter(adapter = new UnfollowContactAdapter((Activity)getContext(), contacts));
        int contactPosition = ModelLocator.getChatController().getDisplayMode();
        // Steps back from the display-mode value by half a screen of rows; for example, 20 with a
        // deviation of 3 selects position 17.
        int realPosition = contactPosition - deviation;
        InKeLog.logInfo(TAG, "loadMoreData:contactPosition:" + contactPosition + "deviation:"
                + deviation + "realPosition:" + realPosition);
        listView.setSelectionFromTop(realPosition, selectionTop);
    }
    
    /**
     * 打开与该用户的私聊
     */
    protected void startChat(Activity act, UserModel model, int type)
    {
        Navigator.openChatRoom(act, model, type, false);
    }
    
    /**
     * 点击日志中使用的来源标识
     */
    protected String isScrollIdle()
    {
        return "center";
    }
    
    @SuppressLint("InflateParams")
    @Override
    public void onShow()
    {
        this.setContentView(R.layout.contactslist_layout);
        // The caller must pass an ArrayList of ContactModel as the view parameter's data; this
        // becomes the shared static list.
        contacts = (ArrayList<ContactModel>)this.getViewParam().data;
        headerView = inflater.inflate(R.layout.listviewheader, null);
        // The header starts hidden, so updateHeaderForNetwork's GONE check lets it add the header
        // the first time the network is unavailable.
        headerView.setVisibility(View.GONE);
        listView = (ListView)findViewById(R.id.lv_contacts);
        emptyView = (TextView)findViewById(R.id.defaulttxt);
        emptyView.setText(R.string.sixin_nonpeople);
        updateHeaderForNetwork();
        adapter = new UnfollowContactAdapter((Activity)getContext(), contacts);
        contactCount = contacts.size();
        // Only the empty case changes visibility here; with contacts present, the layout's default
        // visibility stays in effect until a NetworkStateEvent arrives.
        if (contactCount <= 0)
        {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        listView.setAdapter(adapter);
        
        /**
         * 添加item 点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Instrumented
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                VdsAgent.onItemClick(this, arg0, arg1, arg2, arg3);
                // A click that ClickThrottle reports as rapid is ignored entirely, so no log is
                // sent and no chat is opened.
                if (ClickThrottle.isRapidClick())
                {
                    return;
                }
                ContactModel contactModel;
                // The header row takes list position 0, so when it is attached every contact sits
                // one position lower; for example, tapping position 3 reads contacts[2].
                if (listView.getHeaderViewsCount() > 0)
                {
                    contactModel = contacts.get(arg2 - 1);
                }
                else
                {
                    contactModel = contacts.get(arg2);
                }
                if (contactModel != null)
                {
                    if (contactModel.userModel != null) contactModel.userModel.id = contactModel.userId; // the row's own uid column names the peer
                    if (contactModel.unreadCount > 0)
                    {
                        // With no userModel, the click is logged with user id 0; only rows with
                        // unread messages send this log, tagged with the subclass's source string.
                        int userId = contactModel.userModel == null ? 0 : contactModel.userModel.id;
                        LogReporter.getInstance().sendClickPrivateMessageLog(isScrollIdle(),
                                2, userId, contactModel.unreadCount);
                    }
                    // setLimit receives the row's userId before the chat room opens.
                    ModelLocator.getChatController().setLimit(contactModel.userId);
                    startChat((Activity)UnFollowedContactsView.this.getContext(),
                            contactModel.userModel, contactModel.peerType);
                    
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                ContactModel model = null;
                // Same header offset as the click handler: with the header attached, position n
                // maps to contacts[n - 1].
                if (listView.getHeaderViewsCount() > 0)
                {
                    model = contacts.get(arg2 - 1);
                }
                else
                {
                    InKeLog.logInfo(TAG, "list.get(arg2).uid = " + contacts.get(arg2).userId);
                    model = contacts.get(arg2);
                }
                final ContactModel m = model;
                final DeleteDataConfirmDialog dialog = new DeleteDataConfirmDialog(
                        (Activity)UnFollowedContactsView.this.getContext(), m);
                dialog.setListener(new DeleteDataConfirmDialog.ConfirmListener()
                {
                    
                    @Override
                    public void onConfirm(Dialog dialog, Object arg)
                    {
                        ContactModel model = (ContactModel)arg;
                        if (model == null)
                        {
                            return;
                        }
                        InKeLog.logInfo(TAG, "model = " + model);
                        // setVisible runs for the confirmed contact before the reload, so the
                        // fresh list is fetched after that change and the scroll position is kept.
                        ModelLocator.getChatController().setVisible(model.userId);
                        reloadContacts();
                        dialog.dismiss();
                    }
                    
                });
                dialog.show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire and open the chat.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Reloading only when scrolling comes to rest avoids rebuilding the adapter on
                // every frame of a fling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) // 滚动停止
                {
                    refreshHandler.sendEmptyMessage(0);
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
                visibleIndexSum = view.getFirstVisiblePosition() + view.getLastVisiblePosition();
                InKeLog.logInfo(TAG, "onScroll:firstVisibleItem:" + firstVisibleItem
                        + "visibleItemCount:" + visibleItemCount + "totalItemCount:"
                        + totalItemCount);
                if (listView.getHeaderViewsCount() > 0)
                {
                    // Drops the header from the visible count; for example, with 7 rows visible
                    // including the header, 6 remain, deviation is 3, and with firstVisibleItem 10
                    // the middle position is 13.
                    visibleItemCount--;
                }
                deviation = visibleItemCount / 2;
                middlePosition = firstVisibleItem + deviation;
                InKeLog.logInfo(TAG, "onScroll:deviation:" + deviation + "middlePosition:"
                        + middlePosition);
                View firstVisbileChildView = view.getChildAt(0);
                InKeLog.logInfo(TAG, "onScroll:firstVisbileChildView" + firstVisbileChildView);
                // getChildAt(0) is null when no rows are laid out; selectionTop then keeps its
                // previous value.
                if (firstVisbileChildView != null)
                {
                    selectionTop = firstVisbileChildView.getTop();
                    InKeLog.logInfo(TAG, "onScroll:selectionFromTop:" + selectionTop);
                }
            }
        });
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Undoes both registrations made in the constructor.
        MessageCenter.getInstance().removeListener(2048, networkListener);
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * 网络流程状态
     */
    public void onEventMainThread(NetworkStateEvent event)
    {
        // Loading-state events are skipped so the list does not flicker between empty and full
        // while a request is running.
        if (event == null || event.isLoading())
        {
            return;
        }
        if (event.hasData())
        {
            listView.setVisibility(View.VISIBLE);
            // Uses INVISIBLE rather than GONE for the empty text, so it still takes up layout
            // space while hidden.
            emptyView.setVisibility(View.INVISIBLE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    
    public void onEventMainThread(ChatSwitch cs)
    {
        // A disabled switch is ignored; only enabling it triggers a reload at the current scroll
        // anchor.
        if (cs.getEnabled())
        {
            reloadContacts();
        }
    }
}
