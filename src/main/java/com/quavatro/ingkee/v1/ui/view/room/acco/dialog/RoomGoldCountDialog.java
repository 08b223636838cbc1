/*
 * Builds a right-side dialog that lists gift contributors for the given uid. The uid travels in
 * ViewParam.data to AppUtils.createView, and each creation also sends a page-view log with codes
 * "7000" and "live". If creation returns null, the constructor returns early, leaving the dialog
 * with no content, no back handler and no log.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.view.room.RoomGiftContributorListView;

public class RoomGoldCountDialog extends Dialog implements View.OnClickListener {

	public static final String TAG = RoomGoldCountDialog.class.getSimpleName();

	public RoomGoldCountDialog(Context context,int uid) {
		super(context, R.style.RightShowDialog);
		ViewParam param = new ViewParam();
		param.data = uid;
		IngKeeBaseView view = AppUtils.createView(context, RoomGiftContributorListView.class, param);
		if (view == null) {
			return;
		}
		setContentView(view);
		view.onLoadFinished();
		view.onHide();
		// The back button is looked up in the content set above, so it must come from the
		// contributor list view's layout.
		ImageButton btn = (ImageButton) this.findViewById(R.id.back);
		btn.setOnClickListener(this);
		LogReporter.getInstance().sendPageViewLog("7000", "live");
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.back:
				dismiss();
				break;
			default:
				break;
		}
	}

}
