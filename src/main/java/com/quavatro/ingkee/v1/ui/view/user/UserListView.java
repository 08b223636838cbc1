/*
 * Shows a fans or follows list for a user and hands the list itself to a FriendsView child. onShow
 * reads the list type and target user id from the view param and checks whether the target is the
 * signed-in user. It then passes the same param to FriendsView and shows it, and onLoadFinished is
 * forwarded to that child too.
 */
package com.quavatro.ingkee.v1.ui.view.user;

import android.content.Context;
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
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;

/**
 * 我的粉丝／我的关注页面
 */
public class UserListView extends IngKeeBaseView implements OnClickListener {

	private ImageButton backButton;

	private TextView titleView;

	private ImageView addButton;

	/**
	 * Compared against type_fans and type_follows. For any other value, the add button keeps its
	 * layout visibility for the viewer's own list, and the title is never set.
	 */
	private String type;

	private boolean isSelf = false;

	private FriendsView friendsView;

	public UserListView(Context context) {
		super(context);
	}

	@Override
	public void onShow() {
		super.onShow();

		setContentView(R.layout.user_list);
		
		type = getViewParam().type;
		int uid = UserManager.getInstance().getUid();
		// data must print as an integer user id, otherwise Integer.parseInt throws
		// NumberFormatException.
		isSelf = uid == Integer.parseInt(getViewParam().data.toString());
		InKeLog.logInfo("UserListView", "mIsSelf:"+isSelf+"userid:"+uid+"mUserId:"+getViewParam().data);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		addButton = (ImageView) findViewById(R.id.add);
		addButton.setOnClickListener(this);
		// The add button appears only on the viewer's own follows list. On another user's list, or
		// on the viewer's own fans list, it is hidden but still takes up its space.
		if (isSelf == false) {
			addButton.setVisibility(View.INVISIBLE);
		} else {
			if (type.equals("type_fans")) {
				addButton.setVisibility(View.INVISIBLE);
			} else if (type.equals("type_follows")) {
				addButton.setVisibility(View.VISIBLE);
			}
		}

		friendsView = (FriendsView) findViewById(R.id.friends_view);
		
		friendsView.setViewParam(getViewParam());
		friendsView.onShow();
	}

	@Override
	public void onHide() {
		super.onHide();

		// The title text is set only here in onHide, not in onShow.
		if (type.equals("type_fans")) {
			titleView.setText(StringUtils.getString(R.string.userhome_fans));
		} else if (type.equals("type_follows")) {
			titleView.setText(StringUtils.getString(R.string.userhome_followings));
		}
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		InKeLog.logInfo("UserListView", "mType:"+type+"UserManager.ins().isLogin():"+UserManager.getInstance().isLogin());
		friendsView.onLoadFinished();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.back:
			((IngKeeBaseActivity) getContext()).onBackPressed();

			break;
		case R.id.add:
			// Opens search with an empty query and the ucfollow value passed as given.
			Navigator.openSearch(getContext(), "", "ucfollow");
			break;
		}
	}

}
