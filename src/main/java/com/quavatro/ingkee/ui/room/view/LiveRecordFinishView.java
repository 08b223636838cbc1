/*
 * End screen for a recorded broadcast, built on LiveFinishView with an added replay button.
 * bindLiveModel stores the fragment and switches self mode by comparing the creator id with the
 * logged-in uid. It fetches the follow relation only for other users and requests the viewed
 * count, whose reply fills usersNumView. Clicks go to the base class first; a replay click is then
 * forwarded to ShareListener.
 */
package com.quavatro.ingkee.ui.room.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveRecordViewedNumber;
import com.quavatro.ingkee.ui.room.creator.RoomBaseFragment;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import org.apache.http.Header;

/**
 * 观看回放
 */
@SuppressLint("ClickableViewAccessibility")
public class LiveRecordFinishView extends LiveFinishView {

	private View replayButton;

	public LiveRecordFinishView(Context context) {
		super(context, false);
	}

	private ShareListener shareListener;

	@Override
	protected int getLayoutId() {
		return R.layout.live_record_finish;
	}

	@Override
	protected void initViews() {
		super.initViews();
		replayButton = findViewById(R.id.btn_replay);
		replayButton.setOnClickListener(this);
	}

	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}

	public void bindLiveModel(String uid, RoomBaseFragment actionListener, LiveModel liveModel) {
		// Stored before the null check, so the listener is kept even when liveModel is null and
		// nothing is requested.
		this.actionListener = actionListener;
		if (liveModel == null) return;

		host = liveModel.creator;
		boolean isSelf = host.id == UserManager.getInstance().getUid();
		setIsSelf(isSelf);

		if (!isSelf) {
			UserInfoController.getUserRelation(relationListener, liveModel.creator.id);
		}

		// Requested by the uid argument rather than by liveModel's ids; the reply goes to
		// viewedNumberListener.
		LiveRecordCtrl.getRecordViewedNumber(viewedNumberListener, uid);
	}

	/**
	 * onFailure only logs, leaving the count unchanged.
	 */
	private TextHttpResponseHandler viewedNumberListener = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("LiveRecordFinishView", "recordViewedNumberListener:onSuccess:responseString:" + responseString);
			// A reply counts as success only when it parses and dm_error is 0; any other reply is
			// logged and leaves the count as it was.
			LiveRecordViewedNumber result = GsonHelper.fromJson(responseString, LiveRecordViewedNumber.class);
			if (result != null && result.dm_error == 0) {
				InKeLog.logInfo("LiveRecordFinishView", "请求直播间点赞观看人数成功");
				StringUtils.setFormattedText(usersNumView, R.string.room_live_record_finish_users_num,
						result.viewed_num, context.getResources().getColor(R.color.chargeinfor_balance));
			} else {
				InKeLog.logInfo("LiveRecordFinishView", "请求直播间点赞观看人数失败");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("LiveRecordFinishView", "recordViewedNumberListener:responseString:" + responseString
					+ "throwable:" + throwable);
		}
	};

	/**
	 * Writes the same formatted count as the network reply, so whichever of the two runs last is
	 * what the view shows.
	 */
	public void setUserNum(int num) {
		StringUtils.setFormattedText(usersNumView, R.string.room_live_record_finish_users_num,
				num, context.getResources().getColor(R.color.chargeinfor_balance));
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// The base class handles its own buttons first; only btn_replay is added here, and it
		// calls onShare when a listener is set.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_replay:
				InKeLog.logInfo("LiveRecordFinishView", "分享到微博");
				if (shareListener != null) {
					shareListener.onShare();
				}
				break;
		}
	}

	@Override
	protected void setIsSelf(boolean isSelf) {
		super.setIsSelf(isSelf);
		// gainView is hidden after the base call for both self and other users.
		gainView.setVisibility(View.GONE);
	}

	/**
	 * One callback, used here for the replay button and by the no-network view for its loading
	 * area.
	 */
	public interface ShareListener {
		public void onShare();

	}

	/**
	 * true hides the replay button, false shows it.
	 */
	public void setRecordBad(boolean flag) {
		replayButton.setVisibility(flag ? View.GONE : View.VISIBLE);
	}
}
