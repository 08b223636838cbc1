/*
 * List adapter for a user's live records that deletes a record on the server when a row's confirm
 * dialog is accepted. onConfirm stores the chosen record in selectedModel and sends the delete
 * request. When the server reports dm_error 0, deleteRecordListener removes that record from the
 * list and sends message 2087; any other outcome shows a failure toast. notifyDataSetChanged is
 * overridden so that each data change also reports the row count to an optional listener.
 */
package com.quavatro.ingkee.v1.ui.view.main.my.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.DeleteLiveConfirmDialog;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall.adapter.HallHotAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall2.UserLiveNoPicHolder;

import org.apache.http.Header;

public class UserLiveRecordsAdapter extends ArrayListAdapter<LiveModel> implements DeleteLiveConfirmDialog.ConfirmListener {
	/**
	 * Record named by the most recent onConfirm; the delete handler removes whatever this field
	 * holds at the time the reply arrives.
	 */
	protected LiveModel selectedModel;
	private HallHotAdapter.OnCountChangedListener countListener;


	private TextHttpResponseHandler deleteRecordListener = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("UserLiveRecordsAdapter", "deleteRecordListener:onSuccess:responseString:" + responseString);

			BaseModel baseModel = GsonHelper.fromJson(responseString, BaseModel.class);
			if (baseModel != null && baseModel.dm_error == 0) {
				// The record is removed through getItems(), and the notifyDataSetChanged call
				// after it also pushes the new count to countListener.
				getItems().remove(selectedModel);
				notifyDataSetChanged();
				MessageCenter.getInstance().sendMessage(2087, 0, 0, null);
			} else {
				ToastHelper.show(StringUtils.getString(R.string.live_record_delete_net_failure));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("UserLiveRecordsAdapter", "deleteRecordListener:responseString:" + responseString + "throwable:" + throwable);
			ToastHelper.show(StringUtils.getString(R.string.live_record_delete_net_failure));
		}
	};

	public UserLiveRecordsAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected ArrayListAdapter.ItemHolder<LiveModel> createViewHolder(int type, LayoutInflater inflater) {
		// Each row holder receives this adapter itself.
		return new UserLiveNoPicHolder(inflater, this);
	}

	@Override
	public void onConfirm(Dialog dialog, LiveModel data) {

		// The dialog closes before the request is sent, whatever the outcome.
		dialog.dismiss();
		selectedModel = data;
		LiveRecordCtrl.deleteRecord(deleteRecordListener, selectedModel.id);

	}

	public void setCountListener(HallHotAdapter.OnCountChangedListener countListener) {
		this.countListener = countListener;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (countListener!=null){
			countListener.onCountChanged(getCount());
		}
	}


}
