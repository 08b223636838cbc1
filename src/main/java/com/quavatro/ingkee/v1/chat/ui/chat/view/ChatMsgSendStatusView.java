/*
 * Status badge beside a chat message that either hides itself, shows a tappable retry icon, or
 * shows a sending spinner, chosen from the message's sendState.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.chat.model.chat.MessageInfo;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class ChatMsgSendStatusView extends CustomBaseViewRelative {
	private ImageView statusImage;
	private ProgressBar progressBar;

	public ChatMsgSendStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chat_msg_sendstatus;
	}

	@Override
	protected void initViews() {
		statusImage = (ImageView) findViewById(R.id.img_send_status);
		progressBar = (ProgressBar) findViewById(R.id.progress_sending);
	}

	/**
	 * The listener sits on the icon alone; the icon is GONE while sending, so taps only reach it
	 * in the retry state.
	 */
	public void setOnRetryClickListener(OnClickListener l) {
		statusImage.setOnClickListener(l);
	}

	// 0: hidden, 1: retry image, 2: sending progress; no message counts as 1
	public void setSendState(MessageInfo message) {
		final int sendState = message == null ? 1
				: message.sendState;
		InKeLog.logInfo("ChatMsgSendStatusView", "setSendState:sendState:" + sendState);
		switch (sendState) {
		case 0:
			setVisibility(View.GONE);
			break;
		case 1:
			setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case 2:
			setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;

		// Any sendState outside 0 to 2 hides the whole badge, the same as 0.
		default:
			setVisibility(View.GONE);
			break;
		}
	}
}
