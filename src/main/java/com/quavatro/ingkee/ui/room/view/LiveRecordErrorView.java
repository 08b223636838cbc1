/*
 * Error overlay for recorded playback: callers set its message and image, and its back button asks
 * the attached RoomBaseFragment to exit the room. A tap on the error area only logs, and a back
 * tap with no callback set does nothing beyond logging.
 */
package com.quavatro.ingkee.ui.room.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.ui.room.creator.RoomBaseFragment;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class LiveRecordErrorView extends CustomBaseViewRelative implements OnClickListener {

	private ImageView errorImage;
	private TextView errorText;
	private View backButton;
	private RoomBaseFragment callback = null;
	private View errorClickView;

	public LiveRecordErrorView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_record_error;
	}

	@Override
	protected void initViews() {
		errorClickView = findViewById(R.id.error_click_view);
		// Registering a listener makes this area clickable, so its taps are handled here rather
		// than by views underneath.
		errorClickView.setOnClickListener(this);
		errorImage = (ImageView) findViewById(R.id.img_error);
		errorText = (TextView) findViewById(R.id.txt_error);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}

	public void setCallback(RoomBaseFragment callback) {
		this.callback = callback;
	}

	/**
	 * Depends on initViews having bound errorText; setErrorImg has the same need for errorImage.
	 */
	public void setErrorText(String text) {
		errorText.setText(text);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.error_click_view:
				InKeLog.logInfo("LiveRecordErrorView", "onClick:error_click_view");
				break;
			case R.id.btn_back:
				InKeLog.logInfo("LiveRecordErrorView", "onClick:btn_back");
				if (callback != null) {
					callback.exitRoom();
				}
				break;
		}

	}

	public void setErrorImg(int resId) {
		errorImage.setImageResource(resId);
	}

}
