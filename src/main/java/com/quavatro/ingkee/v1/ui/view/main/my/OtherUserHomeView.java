/*
 * Shows another user's profile inside a ListView: a head view with tabs, then either a home-page
 * header or a live-records header with an adapter-backed list and a load-more footer. onShow reads
 * the user id from the view parameter, builds the views and asks for the blacklist state.
 * onLoadFinished then requests the profile, whose response stores the user, fetches the follow
 * relation and switches to the home tab. The follow, chat and block buttons act on the user model
 * and two static block flags. Block results come back through HTTP handlers, and unblock results
 * through an EventBus event handled on the main thread.
 */
package com.quavatro.ingkee.v1.ui.view.main.my;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.db.ContactDao;
import com.quavatro.ingkee.db.UnfollowContactDao;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.user.UserRelationModel;
import com.quavatro.ingkee.entity.user.UserResultModel;
import com.quavatro.ingkee.event.HttpResultEvent;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.black.BlackManager;
import com.quavatro.ingkee.v1.chat.model.black.BlackStateItem;
import com.quavatro.ingkee.v1.chat.model.black.BlackSwitch;
import com.quavatro.ingkee.v1.chat.model.black.RootBlackStateModel;
import com.quavatro.ingkee.v1.chat.model.chat.ContactModel;
import com.quavatro.ingkee.v1.chat.ui.home.OthersHomePageView;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.view.main.my.adapter.UserHomeLiveRecordsAdapter;
import com.quavatro.ingkee.v1.ui.view.main.my.listener.CountListener;
import com.quavatro.ingkee.v1.ui.view.main.my.view.UserHomeTitleView;
import com.quavatro.ingkee.v1.ui.view.main.my.view.UserLiveRecordsHeader;
import com.quavatro.ingkee.v1.ui.view.user.OtherUserHomeHeadView;
import com.quavatro.ingkee.v1.ui.view.user.callback.OnResultCodeListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户主页
 */
public class OtherUserHomeView extends IngKeeBaseView implements OnClickListener, 
		OnScrollListener, OnItemClickListener, CompleteCallback, CountListener,
		UserLiveRecordsHeader.ListTypeListener, OnResultCodeListener {

	/**
	 * Assigned by UserResultListener from the profile response and null until then; the chat
	 * button, onFollowClicked and the relation handler all read this field rather than a copy.
	 */
	protected UserModel user;
	
	public static final String TAG = OtherUserHomeView.class.getSimpleName();
	//自己是否拉黑了对方,默认没有
	private static boolean isShielded = false;
	/**
	 * Both flags are static, so every instance of this view shares them. A normal status or
	 * onDetachedFromWindow resets them; until then, a later page inherits the last values.
	 */
	private static boolean isBeLaHeied = false;

	/**
	 * Looks only at the first entry's stat. blacklist or mutual set isShielded and relabel the
	 * block button; defriend sets isBeLaHeied and shows the follow button as not followed; normal
	 * clears both flags and posts BlackSwitch. An empty body, a nonzero dm_error or any other stat
	 * leaves the flags unchanged. onShow sends this request, and so does every onResumed.
	 */
	public TextHttpResponseHandler blackStateListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int arg1, Header[] arg2, String arg3) {
			InKeLog.logInfo(TAG, "拉黑状态" + "arg2=" + arg3);
			if (!TextUtils.isEmpty(arg3)) {
				RootBlackStateModel laHeiStateModel = GsonHelper.fromJson(arg3, RootBlackStateModel.class);
				if (laHeiStateModel != null && laHeiStateModel.dm_error == 0) {
					InKeLog.logInfo(TAG, "laHeiStateModel = " + laHeiStateModel.dm_error);
					InKeLog.logInfo(TAG, "laHeiStateModel == " + laHeiStateModel.getUser().size());
					ArrayList<BlackStateItem> laHeiUsers = (ArrayList<BlackStateItem>) laHeiStateModel.getUser();
					InKeLog.logInfo(TAG, "laHeiUsers="+ laHeiUsers);
					if (laHeiUsers.get(0).stat.equals("blacklist")) {
						isShielded = true;
						InKeLog.logInfo(TAG, "blacklist isShiled = " + isShielded);
						AppUtils.setBlacklistButtonText(blackButton, isShielded);
					} else if (laHeiUsers.get(0).stat.equals("defriend")) {
						// A normal status or detaching from the window resets this flag.
						isBeLaHeied = true;
						InKeLog.logInfo(TAG, "defriend beLaHeied = " + isBeLaHeied);
						AppUtils.setFollowButtonText(followButton, false);
					} else if (laHeiUsers.get(0).stat.equals("normal")) {
						isShielded = false;
						isBeLaHeied = false;
						InKeLog.logInfo(TAG, "normal isShield = " + isShielded);
						AppUtils.setBlacklistButtonText(blackButton, isShielded);
						// Posts the same BlackSwitch event that a successful unblock posts in
						// onEventMainThread.
						EventBus.getDefault().post(new BlackSwitch());
					} else if (laHeiUsers.get(0).stat.equals("mutual")) {
						isShielded = true;
						InKeLog.logInfo(TAG, "mutual isShield = " + isShielded);
						AppUtils.setBlacklistButtonText(blackButton, isShielded);
					}
				}

			}

		}

		@Override
		public void onFailure(int arg1, Header[] arg2, String arg3, Throwable arg4) {
			InKeLog.logInfo(TAG, "arg2 = " + arg3 + "throwable:" + arg4);
		}
	};
	/**
	 * Handles the addBlack request sent from the confirm dialog. Success needs both dm_error 0 and
	 * error_msg equal to the exact success text. A body that isn't JSON prints the stack trace and
	 * returns without changing anything.
	 */
	private TextHttpResponseHandler blacklistListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int arg1, Header[] arg2, String arg3) {
			InKeLog.logInfo(TAG, "返回的json="+arg3);
			JSONObject returnObject=null;
			try {
				returnObject=new JSONObject(arg3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (returnObject == null) {
				return;
			}
			int errcode = returnObject.optInt("dm_error");
			String errmsg = returnObject.optString("error_msg");
			InKeLog.logInfo(TAG, "errcode="+errcode);
			if (errcode == 0 && errmsg.compareTo("操作成功") == 0) {
				isShielded = true;
				ToastHelper.show("拉黑成功");
				// Blocking also drops the follow: if the user is followed, onFollowClicked sends
				// the unfollow request and flips isFollowing to false.
				if (user != null && user.isFollowing) {
					onFollowClicked(user);
				}
				AppUtils.setBlacklistButtonText(blackButton, isShielded);
				ModelLocator.getChatController().setStatus(userId);
				ModelLocator.getChatController().setVisible(userId);
			}
		}

		@Override
		public void onFailure(int arg1, Header[] arg2, String arg3, Throwable arg4) {
			InKeLog.logInfo(TAG, "arg2 = " + arg3 + "throwable:" + arg4);
			ToastHelper.show("拉黑失败，请再次进入此页面重试");
		}
	};
	/**
	 * Doesn't parse the response here. It forwards status, headers and body as an HttpResultEvent,
	 * with result 0 on success and -1 on failure, and onEventMainThread handles it. This is why
	 * onShow registers this view on the EventBus.
	 */
	public TextHttpResponseHandler unblackListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int arg1, Header[] arg2, String arg3) {
			EventBus.getDefault().post(new HttpResultEvent(0, arg1, arg2, arg3));
		}
		@Override
		public void onFailure(int arg1, Header[] arg2, String arg3, Throwable arg4) {
			EventBus.getDefault().post(new HttpResultEvent(-1, arg1, arg2, arg3));
		}
	};
	/**
	 * One per page. onShow sets it, and the response handlers below read whatever value is
	 * current when their callback runs.
	 */
	private int userId;
	private ListView listView;
	private OtherUserHomeHeadView headView;
	private UserLiveRecordsHeader recordsHeader;
	private int headHeight;
	private GetMoreCell getMoreCell;
	private UserHomeLiveRecordsAdapter adapter;


	/** 总高度 */
	private int headerHeight = 0;
	private OthersHomePageView homePageView;
	private UserResultListener userInfoListener = new UserResultListener();
	/** 标签页 */
	private int currentTab = 1;
	private int listType = 0;
	private UserHomeTitleView titleBar;
	private Button followButton;
	private Button chatButton;
	private Button blackButton;
	private View laHeiTipView;
	private boolean isFromPrivateChat = false;

	public OtherUserHomeView(Context context) {
		super(context);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Needed before any unblock request so onEventMainThread receives the HttpResultEvent;
		// onDetachedFromWindow unregisters.
		EventBus.getDefault().register(this);
		
		// When set, the chat button finishes the activity instead of opening another chat room.
		isFromPrivateChat = getViewParam().shift;

		InKeLog.logInfo(TAG, "init:getViewParam().data:" + getViewParam().data
				+ "mIsFromPrivateChat:" + isFromPrivateChat);

		// The view parameter is parsed through its string form, so a non-numeric value throws
		// NumberFormatException here, before the layout is set.
		userId = Integer.parseInt(String.valueOf(getViewParam().data));

		setContentView(R.layout.other_userhome);

		laHeiTipView = this.findViewById(R.id.chat_lahei);

		// The response handler writes to blackButton and followButton, which are looked up a few
		// lines below.
		BlackManager.getInstance().requestBlackStats(String.valueOf(userId), blackStateListener);

		titleBar = (UserHomeTitleView) this.findViewById(R.id.userhome_title_bar);
		titleBar.setBackClickListener(this);
		titleBar.setImgEditOrMoreImage(R.drawable.home_edit);

		followButton = (Button) findViewById(R.id.txt_followinlahei);
		followButton.setOnClickListener(this);

		chatButton = (Button) findViewById(R.id.txt_chat);
		chatButton.setOnClickListener(this);

		blackButton = (Button) findViewById(R.id.txt_lahei);
		blackButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Viewing one's own profile: the list fills to the bottom, the tip view is removed and the
		// three action buttons are hidden but still keep their space.
		if (userId == UserManager.getInstance().getUid()) {
			layoutParams.bottomMargin = 0;
			listView.setLayoutParams(layoutParams);
			laHeiTipView.setVisibility(View.GONE);
			followButton.setVisibility(View.INVISIBLE);
			chatButton.setVisibility(View.INVISIBLE);
			blackButton.setVisibility(View.INVISIBLE);
		}

		headView = new OtherUserHomeHeadView(getContext());
		headView.setTabListener(this);
		// headView stays header 0. homePageView is added as header 1 here. recordsHeader is built
		// but not added; onResultCode swaps it with homePageView in that second slot.
		listView.addHeaderView(headView);

		recordsHeader = new UserLiveRecordsHeader(getContext());
		recordsHeader.setListTypeListener(this);
		recordsHeader.setUserId(userId);

		homePageView = new OthersHomePageView(getContext());
		listView.addHeaderView(homePageView);

		getMoreCell = new GetMoreCell(getContext());
		listView.addFooterView(getMoreCell);
		// The footer is attached but hidden. onCountChanged may remove it, and resetFooterView
		// adds it back.
		getMoreCell.setVisibility(View.GONE);

		adapter = new UserHomeLiveRecordsAdapter((Activity) getContext(),
				userId);

		headView.registerListener();
		recordsHeader.registerListener();
		// No adapter yet; onResultCode attaches it only when tab 0 is chosen.
		listView.setAdapter(null);
		// Each time the layout's head height changes to a positive value, it is pushed into
		// layoutLoader's top margin. Repeated layouts with the same height only log.
		headView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int measuredHeight = headView.getHeight();
						if (measuredHeight != headHeight) {
							headHeight = measuredHeight;
							InKeLog.logInfo(TAG, "onGlobalLayout:mUserHeadHeight:"
									+ headHeight + "refresher:"
									+ layoutLoader);
							if (layoutLoader != null && headHeight > 0)
								layoutLoader.setTopMargin(headHeight);
						} else {
							InKeLog.logInfo(TAG, "onGlobalLayout:不符合规则");
						}
					}
				});
	}

	/**
	 * Requests the profile, measures the head view for headerHeight (used by onScroll), builds the
	 * loading layout and wires the adapter to it. It then refreshes currentTab, which starts at 1,
	 * so at first this only hides the footer.
	 */
	@Override
	public void onLoadFinished() {
		super.onLoadFinished();

		requestUserInfo();

		try {
			// 0 is an UNSPECIFIED MeasureSpec, so the head view measures at its natural size.
			headView.measure(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		headerHeight = headView.getMeasuredHeight();
		InKeLog.logInfo(TAG, "refresh:headerHeight:headerHeight:" + headerHeight);
		initLayoutWithOptions((ViewGroup) findViewById(R.id.container),
				headView.getMeasuredHeight(), this, true);

		// Uses layoutLoader after initLayoutWithOptions above; detachAdapter later hides the
		// loading through adapter.loadingView.
		adapter.setLoadingView(layoutLoader);
		adapter.setCountListener(this);
		adapter.setMoreCell(getMoreCell);

		refreshDataByTab(currentTab);
	}

	/**
	 * Asks for the blacklist state again on every resume so the buttons follow changes made
	 * elsewhere. The finally block makes the CommonAspect hook run with the prebuilt join point
	 * even if super throws.
	 */
	@Override
	public void onResumed() {
		JoinPoint joinPoint = Factory.makeJP(joinPointOnResume, this, this);
		try {
			InKeLog.logInfo(TAG, "onResume()");
			BlackManager.getInstance().requestBlackStats(String.valueOf(userId), blackStateListener);
			super.onResumed();
		} finally {
			CommonAspect.aspectOf().onResumeView(joinPoint);
		}
	}

	/**
	 * 设置用户数据
	 * 
	 * @param user
	 */
	private void setUserData(UserModel user) {
		InKeLog.logInfo(TAG, "setData:user:" + user);

		if (user == null)
			return;

		// Bypasses the relation cache. Its handler writes into the field user, which
		// UserResultListener assigned before calling here.
		UserInfoController.getUserRelationWithoutCache(userRelationListener,
				user.id);

		titleBar.setTitle(AppUtils.withDefaultNickName(user.nick, user.id));
		headView.setData(user);
		headView.loadRelations();
		homePageView.showUser(user);

		// Every profile arrival switches to the home tab, which detaches the adapter.
		onResultCode(1);
	}

	/**
	 * 根据标签刷新界面
	 * 
	 * @param tab
	 */
	private void refreshDataByTab(int tab) {
		InKeLog.logInfo(TAG, "refreshDataByTab:tab:" + tab + "tabname:"
				+ this.getTabName(tab));
		// Tab 0 reloads records for the current listType and hides the footer, re-adding it if it
		// was removed. Tab 1 only hides the footer. Any other value does nothing.
		switch (tab) {
		case 0:
			adapter.refresh(listType);
			resetFooterView();
			break;
		case 1:
			getMoreCell.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 加载更多
	 * 
	 * @param tab
	 */
	private void onGetMore(int tab) {
		InKeLog.logInfo(TAG, "onGetMore:tab:" + tab + "tabname:"
				+ this.getTabName(tab));
		// Only tab 0 pages. This runs both from a tap on the footer and from scroll-idle near the
		// end of the list.
		switch (tab) {
		case 0:
			adapter.loadMore();
			break;
		case 1:
			return;
		}
	}

	/**
	 * 根据标签确定标签名称
	 */
	private String getTabName(int tab) {
		// Used only in log messages, like getListTypeName below.
		switch (tab) {
		case 0:
			return "直播";
		case 1:
			return "主页";
		default:
			return "未知";
		}
	}

	/**
	 * 根据类型确定列表名称
	 * 
	 * @param type
	 * @return
	 */
	private String getListTypeName(int type) {
		switch (type) {
		case 0:

			return "最近";
		case 1:

			return "最热";
		default:
			return "未知";
		}
	}

	/**
	 * 添加数据配置器
	 */
	private void attachAdapter() {
		listView.setAdapter(adapter);
	}

	/**
	 * 移除数据配置器
	 */
	private void detachAdapter() {
		// Hides the records loading indicator before removing the adapter, so it does not stay
		// visible on the home tab.
		adapter.loadingView.hideLoading();
		listView.setAdapter(null);
	}

	/**
	 * 请求用户信息
	 */
	private void requestUserInfo() {
		InKeLog.logInfo(TAG, "requestUserInfo:mUserId:" + userId);

		// An id of 0 skips the request, so the page stays without profile data.
		if (userId == 0)
			return;

		UserInfoController.getUserInfo(userInfoListener, userId);
	}

	/**
	 * Stores the returned relation, derives isFollowing from it through AppUtils.isFollowed and
	 * relabels the follow button. A nonzero dm_error or an unparsable body only logs.
	 */
	private TextHttpResponseHandler userRelationListener= new TextHttpResponseHandler(){

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2) {
			InKeLog.logInfo(TAG,"userRelationListener:onSuccess:responseString:"+arg2);
			UserRelationModel model = GsonHelper.fromJson(arg2, UserRelationModel.class);
			if (model != null && model.dm_error == 0) {
				user.relation = model.relation;
				user.isFollowing=AppUtils.isFollowed(user.relation);
				AppUtils.setFollowButtonText(followButton, user.isFollowing);
			} else {
				InKeLog.logInfo(TAG, "请求和当前用户的关系失败");
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			InKeLog.logInfo(TAG,"userRelationListener:responseString:"+arg2+"throwable:"+arg3);
		}

	};
	
	/**
	 * Stores model.user in the field before calling setUserData, so the relation handler and the
	 * click handlers see it. A null user is stored, and setUserData then returns early.
	 */
	private class UserResultListener extends TextHttpResponseHandler{

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2) {
			InKeLog.logInfo(TAG,"UserResultListener:onSuccess:responseString:"+arg2);
			UserResultModel model = GsonHelper.fromJson(arg2,UserResultModel.class);
			if (model != null && model.dm_error == 0) {
				InKeLog.logInfo(TAG, "userInfoListener:onResult:model:" + model.toString());
				user = model.user;
				setUserData(model.user);
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			InKeLog.logInfo(TAG,"UserResultListener:responseString:"+arg2+"throwable:"+arg3);
		}
		
	}

	private void resetFooterView() {
		InKeLog.logInfo(TAG, "resetFooterView:FooterViewsCount:"
				+ listView.getFooterViewsCount());
		getMoreCell.setVisibility(View.GONE);

		// A count of zero means onCountChanged removed the footer after everything was loaded.
		if (listView.getFooterViewsCount() <= 0) {
			listView.addFooterView(getMoreCell);
		}
	}

	@Override
	public void onFailure() {
		InKeLog.logInfo(TAG, "onRefresh");
		refreshDataByTab(currentTab);
	}

	@Override
	public void onResultCode(int type) {
		InKeLog.logInfo(TAG, "onTabChanged:tab:" + type + "tabname:"
				+ this.getTabName(type));

		currentTab = type;
		if (currentTab == 0) {
			recordsHeader.setVisibility(View.VISIBLE);
			homePageView.setVisibility(View.GONE);
			listView.removeHeaderView(homePageView);

			if (listView.getHeaderViewsCount() < 2)
				listView.addHeaderView(recordsHeader);
			LogReporter.getInstance().sendPageViewLog("2400", "otheruc");
		} else if (currentTab == 1) {
			recordsHeader.setVisibility(View.GONE);
			homePageView.setVisibility(View.VISIBLE);
			listView.removeHeaderView(recordsHeader);

			if (listView.getHeaderViewsCount() < 2)
				listView.addHeaderView(homePageView);
		}
		
		switch (type) {
		case 0:
			attachAdapter();
			break;
		case 1:
			detachAdapter();
			break;
		}

		refreshDataByTab(currentTab);
	}

	/***
	 * 关注按钮被点击
	 * 
	 * @param user
	 */
	protected void onFollowClicked(UserModel user) {
		InKeLog.logInfo(TAG,"onFollowClicked:user:"+user);
		if (user != null && UserManager.getInstance().requireLogin(getContext())) {

			InKeLog.logInfo(TAG, "onClick:isFollowing:" + user.isFollowing);

			if (user.isFollowing)
				UserInfoController.unfollowUser(user);
			else
				UserInfoController.followUser(user);

			user.isFollowing=!user.isFollowing;
			onRelationChanged(user.isFollowing);
		}
	}

	/***
	 * 关注状态发生了改变
	 * 
	 * @param isFollowed
	 */
	public void onRelationChanged(boolean isFollowed) {
		InKeLog.logInfo(TAG, "onRelationChanged:mUser.relation:" + user.relation
				+ "isFollowing:" + isFollowed);

		// mapFollowState derives the new relation value from the old one and the new follow flag.
		if (user != null)
			user.relation = AppUtils.mapFollowState(user.relation,
					isFollowed);

		InKeLog.logInfo(TAG,"onRelationChanged:修改过后的:" + user.relation);


		if (user != null)
			AppUtils.setFollowButtonText(followButton, isFollowed);
			
	}

	/**
	 * 列表类型发生了改变
	 * 
	 * @param type
	 */
	@Override
	public void onListTypeChanged(int type) {
		// Stores the type and always reloads tab 0 data, whichever tab is showing.
		InKeLog.logInfo(TAG, "onListTypeChanged:type:" + type + "typename:"
				+ this.getListTypeName(type));
		listType = type;
		refreshDataByTab(0);
	}

	/**
	 * 列表已全部加载
	 * 
	 * @param tab
	 */
	@Override
	public void onCountChanged(int tab) {
		// The adapter reports that everything is loaded. A tab other than the current one is
		// ignored; otherwise the footer is hidden and removed until the next resetFooterView.
		InKeLog.logInfo(TAG, "onLoadAll:tab:" + tab);

		if (tab != currentTab) {
			InKeLog.logInfo(TAG, "onLoadAll:tab不匹配");
			return;
		}
		getMoreCell.setVisibility(View.GONE);
		listView.removeFooterView(getMoreCell);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		//关注
		case R.id.txt_followinlahei:
			InKeLog.logInfo(TAG, "defriend beLaHeied = " + isBeLaHeied);
			// When the other user has blocked this one, a tap only swaps the button label between
			// followed and not followed, without any request.
			if (isBeLaHeied) {
				if (followButton.getText().toString().compareTo("已关注") == 0) {
					followButton.setText("关注");
				} else {
					followButton.setText("已关注");
				}
			} else {
				//点亮“关注”按钮即取消拉黑
				if (isShielded) {
					// The unblock result arrives later through HttpResultEvent, while the follow
					// request goes out at once.
					removeFromBlacklist();
					onFollowClicked(user);
				} else {
					onFollowClicked(user);
				}
			}
			break;
		//私信
		case R.id.txt_chat:
			InKeLog.logInfo(TAG, "onClick:mIsFromPrivateChat:" + isFromPrivateChat);
			// Entered from a private chat, so finishing the activity goes back to that chat.
			if (isFromPrivateChat) {

				((Activity)getContext()).finish();

			} else if (user != null) {
				InKeLog.logInfo(TAG, "是否拉黑了对方 = " + isShielded);
				//如果用户已经关注他
				if (user.isFollowing) {
					// Followed users are looked up in ContactDao and others in UnfollowContactDao.
					// Only unread messages (count above 0) trigger the click log, with source 1 or
					// 2, and the chat controller call for this id. The chat room then opens with
					// the current isShielded value.
					ContactModel contact = ContactDao.getContact(user.id);
					if (contact != null && contact.unreadCount > 0) {
						LogReporter.getInstance().sendClickPrivateMessageLog("otheruc", 1, user.id, contact.unreadCount);
						ModelLocator.getChatController().setPriority(user.id);
					}
				} else {
					ContactModel contact = UnfollowContactDao.getContactByUid(user.id);
					if (contact != null && contact.unreadCount > 0) {
						LogReporter.getInstance().sendClickPrivateMessageLog("otheruc", 2, user.id, contact.unreadCount);
						ModelLocator.getChatController().setLimit(user.id);
					}
				}
				Navigator.openChatRoom(getContext(), user, 1, isShielded);
				LogReporter.getInstance().sendPageViewLog("4000", "otheruc");
			}
			break;
		//拉黑
		case R.id.txt_lahei:
			onBlackButtonClick();
			break;
		case R.id.userhome_back:
			// The title bar's back action is delegated to the head view's back button.
			headView.backButton.performClick();
			break;
		}
	}

	/**
	 * Acts only when the label and the flag agree. The block label with isShielded false asks for
	 * confirmation and then calls addBlack. The unblock label with isShielded true asks for
	 * confirmation and then calls removeFromBlacklist. Any other combination does nothing.
	 */
	private void onBlackButtonClick() {
		InKeLog.logInfo(TAG,"拉黑操作 isLaHei ="+isShielded);
		if (blackButton.getText().toString().compareTo("拉黑") == 0 && isShielded == false) {
			DialogUtils.showTipDialogWithFour(getContext(), "提示", "拉黑后你们将解除关注关系，ta不能再关注你或私信你", "取消", "拉黑", new TipDialog.TipDialogListener() {
				
				@Override
				public void onConfirm(TipDialog dialog) {
					
					JSONArray uids = new JSONArray();
					// The block API takes an array of ids; here it holds just this page's user.
					uids.put(userId);
					
					BlackManager.getInstance().addBlack(uids,blacklistListener);
					dialog.cancel();
				}
				
				@Override
				public void onCancel(TipDialog dialog) {
					dialog.cancel();
				}
			});
		} else if (blackButton.getText().toString().compareTo("解除拉黑") == 0 && isShielded == true){
			DialogUtils.showTipDialogWithFour(getContext(), "提示", "是否确定解除拉黑", "取消", "解除拉黑", new TipDialog.TipDialogListener() {
				
				@Override
				public void onConfirm(TipDialog dialog) {
					
					removeFromBlacklist();
					dialog.cancel();
				}
				
				@Override
				public void onCancel(TipDialog dialog) {
					dialog.cancel();
				}
			});
		}
	}
	
	/**
	 * The reply goes to unblackListener and reaches onEventMainThread as an HttpResultEvent.
	 */
	private void removeFromBlacklist() {
		JSONArray uids = new JSONArray();
		uids.put(userId);
		
		BlackManager.getInstance().removeBlack(uids, unblackListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Undoes onShow: unregisters from the bus and resets the static flags. It also clears this
		// id's relation cache and unregisters the listeners that onShow registered on the two
		// headers.
		super.onDetachedFromWindow();

		EventBus.getDefault().unregister(this);
		isShielded = false;
		isBeLaHeied = false;
		UserInfoController.clearUserRelationCache(userId);

		recordsHeader.unregisterListener();
		headView.unregisterListener();
	}

	/**
	 * EventBus delivers this on the main thread for every HttpResultEvent posted while this view
	 * is registered. On result 0, the same dm_error and success-text check as in blacklistListener
	 * clears isShielded, posts BlackSwitch and relabels the button if it exists. On -1, a failure
	 * toast is shown.
	 */
	public void onEventMainThread(HttpResultEvent event) {
		if(event == null) return;
		int result = event.getResult();
		event.getResult();
		event.getHeaders();
		String arg3 = event.getResponse();

		if (result == 0) {
			InKeLog.logInfo(TAG, "解除拉黑" + "arg2=" + arg3);
			JSONObject returnObject=null;
			try {
				returnObject=new JSONObject(arg3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (returnObject == null) {
				return;
			}
			int errcode = returnObject.optInt("dm_error");
			String errmsg = returnObject.optString("error_msg");
			InKeLog.logInfo(TAG, "errcode="+errcode);
			if (errcode == 0 && errmsg.compareTo("操作成功") == 0) {
				isShielded = false;
				ToastHelper.show("解除拉黑成功");
				EventBus.getDefault().post(new BlackSwitch());
				if (blackButton != null) {
					AppUtils.setBlacklistButtonText(blackButton, isShielded);	
				}
			}
		} else if (result == -1) {
			ToastHelper.show("解除拉黑失败，请再次进入此页面重试");
		}
	}

	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// A tap on the footer cell loads the next page for the current tab.
		if (view == getMoreCell) {
			onGetMore(currentTab);
		}
	}

	/**
	 * Built once by the static initializer below and used by onResumed to build the join point
	 * passed to CommonAspect.
	 */
	private static JoinPoint.StaticPart joinPointOnResume;
	private static void initJoinPoints()
	{
		Factory factory = new Factory("OtherUserHomeView.java", OtherUserHomeView.class);
		joinPointOnResume = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.quavatro.ingkee.v1.ui.view.main.my.OtherUserHomeView", "", "", "", "void"), 115);
	}
	static
	{
		initJoinPoints();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		InKeLog.logInfo(TAG,"onScroll:visibleItemCount:"+visibleItemCount+"scrollY:"+listView.getScrollY()+"top:"+listView.getTop()+"scrollX:"+listView.getScrollX()+"getY:");
		if (this.headView == null) return;

		InKeLog.logInfo(TAG,"onScroll:meeeeeeeeee:headviewtop:"+headView.getTop());

		// Fades the title bar in as the head view scrolls up. percent = -top / headerHeight * 100,
		// and the value = percent * 2.55, capped at 230. For example, headerHeight 400 and top
		// -200 give percent 50 and 127. At top 0 or lower on screen, it passes 0.
		if (headView.getTop() < 0){
			int percent  = (int) ((headView.getTop() / (float) this.headerHeight) * -100);
			InKeLog.logInfo(TAG,"onScroll:meeeeeeeeee:percent:"+percent);

			int alpha = (int) (percent*2.55);
			titleBar.setAlpha(alpha>230?230:alpha);
			return;
		}

		titleBar.setAlpha(0);
	}



	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		//到底后自动加载
		if (scrollState == SCROLL_STATE_IDLE) {
			// Counts include headers and footer. For example, a count of 50 with the last visible
			// position at 25 leaves 25, which is under 30, so the next page is requested; tab 1
			// ignores it in onGetMore.
			if (absListView.getCount() - absListView.getLastVisiblePosition() < 30) {
				onGetMore(currentTab);
			}
		}

	}
}
