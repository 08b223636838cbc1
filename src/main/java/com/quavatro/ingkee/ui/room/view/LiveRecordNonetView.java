/*
 * No-network overlay for recorded playback with two tap targets. A tap on the loading area calls
 * onShare on a LiveRecordFinishView.ShareListener, and a tap on the close image calls
 * CloseListener.onClose. Either listener may be unset, in which case the tap does nothing.
 */
package com.quavatro.ingkee.ui.room.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class LiveRecordNonetView extends CustomBaseViewRelative implements OnClickListener {

	private View loadingView;
	private ImageView closeImage;
	/**
	 * Reuses the finish view's callback type; here onShare is fired by a tap on the loading area.
	 */
	private LiveRecordFinishView.ShareListener replayListener;

	public LiveRecordNonetView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_record_nonet;
	}

	@Override
	protected void initViews() {
		loadingView = findViewById(R.id.loading_nocontent);
		// Listeners are read at click time, so they can be set before or after initViews.
		loadingView.setOnClickListener(this);
		closeImage = (ImageView) findViewById(R.id.img_close);
		closeImage.setOnClickListener(this);
	}

	public void setReplayListener(LiveRecordFinishView.ShareListener replayListener) {
		this.replayListener = replayListener;
	}

	private CloseListener closeListener;

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.loading_nocontent:
				if (replayListener != null) {
					replayListener.onShare();
				}
				break;

			case R.id.img_close:
				if (closeListener != null) {
					closeListener.onClose();
				}
				break;
		}
	}

	public interface CloseListener {
		public void onClose();
	}
}
