/*
 * Shows a list of contacts passed in as the view parameter's data, with a header row added while
 * no network is available. Taps open a chat room and long presses ask to delete a contact.
 * Scrolling records the middle visible position and the first row's offset. When scrolling stops,
 * a Handler message runs reloadContacts, which fetches the list again from the chat store using
 * the middle contact, sets a new adapter and restores the position. The list, adapter and counters
 * are static, so every instance shares them. onShow must run before any listener fires, since it
 * creates listView and headerView.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.quavatro.ingkee.v1.chat.ui.chat.adapter.ContactsListAdapter;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.dialog.DeleteDataConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 联系人列表绑定类
 * 
 */
public class ContactsView extends IngKeeBaseView {
	private final static String LOG_TAG = ContactsView.class.getSimpleName();
	public ListView listView;
	/**
	 * 头部局
	 */
	View headerView;
	public TextView emptyText;
	/**
	 * Shared by every instance; onShow and reloadContacts each replace it with a new list.
	 */
	static ArrayList<ContactModel> contactList = new ArrayList<ContactModel>();
	/**
	 * Replaced by each reloadContacts call, so onFailure always refreshes the adapter most
	 * recently created.
	 */
	public static ContactsListAdapter contactAdapter;
	/**
	 * 第一个与最后一个可见项的位置之和
	 */
	public static int visibleSum = 0;

	private static int listCount = 0;
	
	

	/**
	 * 网络状态Msg接收
	 */
	private MessageListener networkListener = new MessageListener() {
		@Override
		public void onMessage(int what, int arg, int arg2, Object obj) {
			// The message arguments are ignored; any message on the registered code re-reads the
			// network mode.
			updateNetworkHeader();
		}
	};
	// 滚动停止后刷新联系人列表
	private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message contents are ignored, and any message posted here triggers a full
            // reload.
            ContactsView.this.reloadContacts();
        }
    };
	public ContactsView(Context context) {
		super(context);
		// Registers so that both onEventMainThread methods receive events; onDetachedFromWindow
		// undoes this and the listener below.
		EventBus.getDefault().register(this);
		// 2048: 网络状态消息
		MessageCenter.getInstance().addListener(2048, networkListener);
	}

	/**
	 * Does nothing until onShow has created an adapter, then brings listCount back in line with
	 * the shared list.
	 */
	public static void onFailure() {
		if (contactAdapter != null) {
			contactAdapter.notifyDataSetChanged();
			listCount = contactList.size();
		}
	}

	/**
	 * 网络状态发生变化的时候,显示或移除listview的网络提示头部
	 */
	private void updateNetworkHeader() {
		// Only these two modes are handled; any other mode leaves the header as it is.
		if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
			// The header is added only while it is GONE, so repeated offline messages do not add
			// it twice; onShow starts it as GONE.
			if (headerView.getVisibility() == View.GONE) {
				// The header is not selectable and shifts adapter positions by one, which the
				// click handlers subtract.
				listView.addHeaderView(headerView, null, false);
				headerView.setVisibility(View.VISIBLE);
			}
		} else if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
			headerView.setVisibility(View.GONE);
			if (listView.getHeaderViewsCount() > 0) {
				listView.removeHeaderView(headerView);
			}
		}
	}

    /**
     * Half the number of visible contact rows, recomputed on every onScroll.
     */
    private int deviation = 0;  //偏移量
    /**
     * Index of the contact in the middle of the visible area, used by reloadContacts to pick the
     * contact to fetch by.
     */
    private int middlePosition = 0;
    /**
     * Pixel top of the first visible child, so the reload keeps the same partial scroll.
     */
    private int selectionTop = 0;

    /**
     * 以可见区域中间的联系人为基准重新加载列表,并恢复滚动位置
     */
    private void reloadContacts() {
        listCount = contactAdapter.getCount();
        if (contactList != null) {
            ContactModel localcontactModel;
            // If the middle index is past the end of the list, the list is kept and not fetched
            // again.
            if(this.middlePosition< this.contactList.size())
            {
                localcontactModel = this.contactList.get(this.middlePosition);
                // Example: first visible 10 and 7 visible rows with no header give deviation 3, so
                // the contact at index 13 supplies the contactId used for the fetch.
                this.contactList = ModelLocator.getChatStore().getRoomMessages(localcontactModel.contactId);
                ContactsListView.sortUnreadFirst(this.contactList);
            }
            this.listCount = this.contactList.size();
        }
		InKeLog.logInfo(LOG_TAG, "list = " + contactList);
        // A fresh adapter is built on every reload and also stored in the static field.
        this.listView.setAdapter(contactAdapter = new ContactsListAdapter((Activity) getContext(), contactList));
        int contactPosition = ModelLocator.getChatController().getOnlineCount();
        // For example, a getOnlineCount result of 20 with a deviation of 3 selects position 17.
        int realPosition = contactPosition - deviation;
        InKeLog.logInfo(LOG_TAG, "loadMoreData:contactPosition:" + contactPosition + "deviation:" + deviation + "realPosition:" + realPosition);
        this.listView.setSelectionFromTop(realPosition,selectionTop);
    }

    /**
     * 当点击列表项的时候,是打开房间
     * @param context
     * @param user
     * @param peerType
     */
    protected void openProfile(Activity context, UserModel user, int peerType) {
        // Subclasses override this to change how a tapped contact opens.
        Navigator.openChatRoom((Context) context, user, peerType, false);
    }

    /**
     *  点击日志中记录的来源界面
     * @return
     */
    protected String isScrollIdle() {
        // The returned string is sent as the source screen in the click log.
        return "center";
    }
	@SuppressLint("InflateParams")
	@Override
	public void onShow() {
		setContentView(R.layout.contactslist_layout);
		// The view parameter's data must be an ArrayList of ContactModel, or this cast fails.
		contactList = (ArrayList<ContactModel>) getViewParam().data;
		headerView = inflater.inflate(R.layout.listviewheader, null);
		headerView.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.lv_contacts);
		emptyText = (TextView) findViewById(R.id.defaulttxt);

		updateNetworkHeader();
		contactAdapter = new ContactsListAdapter((Activity) getContext(), contactList);
		listCount = contactList.size();
		// An empty list hides the ListView; only a NetworkStateEvent makes it visible again.
		if (listCount <= 0) {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				VdsAgent.onItemClick(this, arg0, arg1, arg2, arg3);
				if (ClickThrottle.isRapidClick()) {
					return;// 防止快速点击
				}

				ContactModel contact = null;

				// With the header present, position 0 is the header, so a tap at position 3 reads
				// contactList index 2.
				if (listView.getHeaderViewsCount() > 0) {
					contact = contactList.get(arg2 - 1);// 去掉头部的偏移量
				} else {
					contact = contactList.get(arg2);
				}

				if (contact == null) {
					return;
				}
				// Overwrites the model's id, which the log below and openProfile then use.
				if (contact.userModel != null) contact.userModel.id = contact.userId; // the row's own uid column names the peer
				if (contact.unreadCount > 0) {
					// Logs 0 as the user id when the contact has no user model.
					int userId = contact.userModel == null ? 0 : contact.userModel.id;
					LogReporter.getInstance().sendClickPrivateMessageLog(isScrollIdle(), 1, userId, contact.unreadCount);
				}
				// Runs before the chat room opens.
				ModelLocator.getChatController().setPriority(contact.userId);
				openProfile((Activity) getContext(), contact.userModel, contact.peerType);

			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				ContactModel contact = null;

				if (listView.getHeaderViewsCount() > 0) {
					contact = contactList.get(arg2 - 1);// 去掉头部的偏移量
				} else {
					InKeLog.logInfo(LOG_TAG, "list.get(arg2).uid = " + contactList.get(arg2).userId);
					contact = contactList.get(arg2);
				}

				// The dialog carries the contact and passes it back as data to onConfirm.
				DeleteDataConfirmDialog dialog = new DeleteDataConfirmDialog((Activity) getContext(), contact);
				dialog.setListener(new DeleteDataConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm(Dialog dialog, Object data) {
						ContactModel contact = (ContactModel) data;
						if (contact == null) {
							return;
						}
						// After the status change the list is reloaded, so the removed row
						// disappears before the dialog closes.
						ModelLocator.getChatController().setStatus(contact.userId);
						//在长按删除完后，也需要刷新listview
                        reloadContacts();
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses raw list positions, which include the header when it is shown.
                visibleSum = view.getFirstVisiblePosition() + view.getLastVisiblePosition();
                InKeLog.logInfo(LOG_TAG, "onScroll:firstVisibleItem:" + firstVisibleItem + "visibleItemCount:" + visibleItemCount + "totalItemCount:" + totalItemCount);
                // Leaves the header out, so 7 visible rows with a header give deviation 3 (6 / 2).
                if (listView.getHeaderViewsCount() > 0) {
                    visibleItemCount--;
                }
                deviation = visibleItemCount/2;
                middlePosition = firstVisibleItem + deviation;
                InKeLog.logInfo(LOG_TAG, "onScroll:deviation:" + deviation + "middlePosition:" + middlePosition);
                View firstVisbileChildView = view.getChildAt(0);
                InKeLog.logInfo(LOG_TAG, "onScroll:firstVisbileChildView" + firstVisbileChildView);
                // getChildAt(0) returns null while the list has no children, so selectionTop keeps
                // its last value.
                if (firstVisbileChildView != null) {
                    selectionTop = firstVisbileChildView.getTop();
                    InKeLog.logInfo(LOG_TAG, "onScroll:selectionFromTop:" + selectionTop);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each time a scroll comes to rest, the list is reloaded once.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    refreshHandler.sendEmptyMessage(0);
                }
            }
        });
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the listener with the same code used to add it.
		MessageCenter.getInstance().removeListener(2048, networkListener);
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(NetworkStateEvent event) {
		// Acts only when the event reports a change. When online the empty text becomes INVISIBLE
		// rather than GONE, so it still takes up layout space.
		if (event != null && event.isChanged()) {
			if (event.isAvailable()) {
				listView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.INVISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	};

	public void onEventMainThread(final ChatSwitch chatSwitch) {
		// A disabled switch leaves the list unchanged.
		if (chatSwitch.getEnabled()) {
            reloadContacts();
		}
	}
	
}
