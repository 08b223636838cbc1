/*
 * Bottom sheet of moderation actions for one user in a live room. The constructor and onClick find
 * the room's LiveModel and creator the same way: from the recording activity when the current user
 * is broadcasting, and from RoomManager otherwise. The constructor relabels the rows by role. The
 * room creator gets forbid-chat, plus remove-admin when the target is already an admin. When
 * isAdminEnabled holds, the user gets forbid-chat and report, with the admin row hidden. Clicks
 * add or remove the admin, open the admin list, send a report, or confirm a chat ban through an
 * alert, and every branch dismisses the sheet.
 */
package com.quavatro.ingkee.v1.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.room.activity.LiveRecordActivity;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.ui.room.dialog.AdminListDialog;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import org.apache.http.Header;

public class RoomUserSettingDialog extends Dialog implements OnClickListener {
	private IngKeeBaseActivity activity;
	private TextView reportOrChatView;
	private TextView setManageView;
	private TextView cancelView;
	private UserModel targetUser = null;
	private TextView manageListView;
	private LinearLayout managerDialogView;

	/**
	 * onSuccess shows a toast only when the response parses to a BaseModel with
	 * dm_error 0. Otherwise it only logs.
	 */
	private TextHttpResponseHandler reportListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("RoomUserSettingDialog", "userRankListener:onSuccess:responseString:" + responseString);
			BaseModel result = GsonHelper.fromJson(responseString, BaseModel.class);
			if (result != null && result.dm_error == 0) {
				ToastHelper.show(StringUtils.getString(R.string.userhome_report_success));
			} else {
				InKeLog.logInfo("RoomUserSettingDialog", "举报房间请求失败");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Failures are only logged, and the user gets no toast.
			InKeLog.logInfo("RoomUserSettingDialog", "reportLiveListener:responseString:" + responseString + "throwable:" + throwable);
		}
	};

	public RoomUserSettingDialog(IngKeeBaseActivity activity, UserModel targetUser) {
		super(activity, R.style.input_dialog);
		this.activity = activity;
		this.targetUser = targetUser;
		setContentView(R.layout.dialog_roomuser_setting);
		Window window = this.getWindow();
		// The window takes full height with a plain ColorDrawable background, and its content is
		// anchored at the bottom.
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable());
		lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		window.setGravity(Gravity.BOTTOM);
		// Back press and outside touches cancel the sheet, alongside the cancel row and the root
		// layout click handled in onClick.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		reportOrChatView = (TextView) findViewById(R.id.txt_reportorfbchat);
		reportOrChatView.setOnClickListener(this);
		manageListView = (TextView) findViewById(R.id.txt_managelist);
		manageListView.setOnClickListener(this);
		setManageView = (TextView) findViewById(R.id.txt_setmanage);
		setManageView.setOnClickListener(this);
		// The root layout is clickable as well, so a tap on it outside the rows reaches onClick
		// and dismisses.
		managerDialogView = (LinearLayout) findViewById(R.id.room_manager_dialog);
		managerDialogView.setOnClickListener(this);

		UserModel liveUser = null;
		LiveModel liveModel = null;
		// The cast requires isLiveRecording to be true only when activity is a LiveRecordActivity.
		if (AppUtils.isLiveRecording(activity)) {
			// 我正在直播
			liveModel = AppUtils.getLiveModel((LiveRecordActivity) activity);
			if (liveModel != null)
				liveUser = liveModel.creator;
		}
		else {
			liveModel = RoomManager.getInstance().liveModel;
			if (liveModel != null)
				liveUser = liveModel.creator;
		}
		// The creator check compares the creator id with the logged-in uid; a null model or
		// creator falls through to the admin branch.
		if (liveUser != null && liveUser.id == UserManager.getInstance().getUid()) {
			// 房主
			reportOrChatView.setText(StringUtils.getString(R.string.room_roomuser_forbidchat));
			// For a target that is not yet an admin, this row keeps its layout label and a click
			// adds the admin.
			if (ModelLocator.getAdminManager().isAdmin(this.targetUser.id)) {
				setManageView.setText(StringUtils.getString(R.string.room_roomuser_delmanage));
			}
		}
		else if (ModelLocator.getAdminManager().isAdminEnabled()) {
			// 管理员
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 0);
			// Hides the admin toggle row and relabels the list row as report, which matches
			// onClick, where a non-creator's click on that row sends a report.
			setManageView.setVisibility(View.GONE);
			manageListView.setText(StringUtils.getString(R.string.room_roomuser_report));
			reportOrChatView.setText(StringUtils.getString(R.string.room_roomuser_forbidchat));
		}
		cancelView = (TextView) findViewById(R.id.txt_cancel);
		cancelView.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		LiveModel liveModel = null;
		UserModel liveUser = null;
		if (AppUtils.isLiveRecording(activity)) {
			// 我正在直播
			liveModel = AppUtils.getLiveModel((LiveRecordActivity) activity);
			if (liveModel != null)
				liveUser = liveModel.creator;
		}
		else {
			liveModel = RoomManager.getInstance().liveModel;
			if (liveModel != null)
				liveUser = liveModel.creator;
		}
		switch (v.getId()) {
			case R.id.room_manager_dialog:
			case R.id.txt_cancel:
				this.dismiss();
				break;
			case R.id.txt_setmanage:
				// Toggles admin status: an existing admin is removed, otherwise the target is
				// added; both calls take the room id from liveModel.
				if (ModelLocator.getAdminManager().isAdmin(this.targetUser.id)) {
					ModelLocator.getAdminManager().removeAdmin(this.targetUser.id,
							liveModel.id);
				}
				else {
					ModelLocator.getAdminManager().addAdmin(this.activity, this.targetUser.id,
							liveModel.id);
				}
				this.dismiss();
				break;
			case R.id.txt_managelist:
				// The same row opens the admin list for the room creator and reports the target
				// for anyone else.
				if (liveUser != null && liveUser.id == UserManager.getInstance().getUid()) {
					AdminListDialog dialog = new AdminListDialog(activity);
					dialog.show();
				}
				else {
					LiveCtrl.reportLive(reportListener, liveModel.id, String.valueOf(targetUser.id));
				}
				this.dismiss();
				break;
			case R.id.txt_reportorfbchat:
				// The sheet closes before the alert opens, and only the alert's right button sends
				// the chat ban.
				this.dismiss();
				DialogUtils.showNonCancelableInkeAlert(activity, activity.getString(R.string.global_tip), activity.getString(R.string.forbit_hint), activity.getResources().getString(R.string.global_cancel),
						activity.getResources().getString(R.string.confirm),
						new InkeAlertDialog.AlertListener() {

							@Override
							public void onRightClick(InkeAlertDialog dialog) {
								RoomCtrl.forbitChat(targetUser.id);
								dialog.dismiss();
							}

							@Override
							public void onLeftClick(InkeAlertDialog dialog) {
								dialog.dismiss();
							}
						});
				break;
			default:
				this.dismiss();
				break;
		}
	}
}
