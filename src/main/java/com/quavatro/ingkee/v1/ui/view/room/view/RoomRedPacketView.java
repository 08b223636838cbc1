/*
 * Shows who sent a live-room red packet and runs the two chained HTTP calls that open it. setData
 * stores the sender and packet id and fills in the portrait and name. A tap on the open image
 * calls LiveCtrl.openRedPacket, and only a reply that parses with dm_error 0 goes on to
 * LiveCtrl.gainRedPacket. Every outcome of either call ends in showOpenDialog, which hands the
 * result to the RoomRedPacketDialog, so setDialog must be called before the user taps. The
 * isRequesting flag is set in onStart and cleared at the end of the chain, and it stops repeated
 * taps from starting a second sequence.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.redpacket.RedPacketGainModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.ui.view.room.dialog.RoomRedPacketDialog;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

import org.apache.http.Header;

/**
 * 直播间的红包包容布局
 */
public class RoomRedPacketView extends CustomBaseViewRelative implements OnClickListener {
	private SimpleDraweeView portraitView;
	private TextView usernameView;
	private ProgressBar loadingView;

	private ImageView closeButton;
	private ImageView openButton;

	/**
	 * Sender of the current packet, kept even when null so the result dialog still gets whatever
	 * setData received.
	 */
	private UserModel fromUser = null;

	/**
	 * Packet id sent to both the open request and the gain request; it is 0 until setData runs.
	 */
	private int packetId = 0;
	/**
	 * True from the start of the open request until the last reply of the chain, including the gap
	 * before the gain request starts, because the open success path does not clear it.
	 */
	private boolean isRequesting = false;

	/**
	 * Gets the final result and is dismissed by the close image; while it is null, results are
	 * only logged.
	 */
	private RoomRedPacketDialog redPacketDialog;

	public RoomRedPacketView(Context context) {
		super(context);
	}

	@Override
	protected void initViews () {
		portraitView = (SimpleDraweeView) this.findViewById(R.id.user_portrait);
		usernameView = (TextView) this.findViewById(R.id.txt_username);

		openButton = (ImageView) this.findViewById(R.id.img_open);
		openButton.setOnClickListener(this);

		closeButton = (ImageView) this.findViewById(R.id.img_close);
		closeButton.setOnClickListener(this);
		loadingView = (ProgressBar) this.findViewById(R.id.progress_loading);
	}

	/**
	 * Stores the id and sender before the null check, so a later open tap uses this packet even
	 * without a sender; a null sender leaves the portrait and name unchanged.
	 */
	public void setData(UserModel fromUser, int packetId) {
		InKeLog.logInfo("RoomRedPacketView", "setData:fromUser:" + fromUser + "packetId:" + packetId);
		this.packetId = packetId;
		this.fromUser = fromUser;
		if (fromUser == null) {
			return;
		}
		setPortrait(fromUser.portrait);
		setUsername(fromUser.nick, fromUser.id);
	}

	/**
	 * First step. A parsed reply with dm_error 0 starts the gain request for the same packetId and
	 * leaves isRequesting true; a null parse or a nonzero dm_error sends that model, possibly
	 * null, to the dialog and clears the flag.
	 */
	private TextHttpResponseHandler redPacketOpenListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("RoomRedPacketView", "redPacketOpenListener:onSuccess:responseString:" + responseString);
			RedPacketGainModel model = GsonHelper.fromJson(responseString, RedPacketGainModel.class);
			if (model != null && model.dm_error == 0) {
				InKeLog.logInfo("RoomRedPacketView", "redPacketOpenListener:onSuccess:\u6253\u5f00\u7ea2\u5305\u6210\u529f");
				LiveCtrl.gainRedPacket(redPacketGainListener, packetId);
			} else {
				showOpenDialog(model, fromUser, packetId);
				InKeLog.logInfo("RoomRedPacketView", "redPacketOpenListener:onSuccess:\u6253\u5f00\u7ea2\u5305\u5931\u8d25");
				isRequesting = false;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("RoomRedPacketView", "redPacketOpenListener:responseString:" + responseString + "throwable:" + throwable);
			isRequesting = false;
			showOpenDialog(null, fromUser, packetId);
		}

		@Override
		public void onStart() {
			isRequesting = true;
			// The spinner is shown only here, for the open step, and is hidden again in
			// showOpenDialog.
			loadingView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Second step: both outcomes clear isRequesting and pass the dialog the parsed model, or null
	 * on a network failure.
	 */
	private TextHttpResponseHandler redPacketGainListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("RoomRedPacketView", "redPacketGainListener:onSuccess:responseString:" + responseString);
			isRequesting = false;
			RedPacketGainModel model = GsonHelper.fromJson(responseString, RedPacketGainModel.class);
			showOpenDialog(model, fromUser, packetId);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("RoomRedPacketView", "redPacketGainListener:responseString:" + responseString + "throwable:" + throwable);
			isRequesting = false;
			showOpenDialog(null, fromUser, packetId);
		}

		@Override
		public void onStart() {
			isRequesting = true;
		}
	};

	public void setDialog(RoomRedPacketDialog redPacketDialog) {
		this.redPacketDialog = redPacketDialog;
	}

	/**
	 * Hides the spinner and forwards the result, but with no dialog attached it returns first and
	 * the spinner stays visible.
	 */
	private void showOpenDialog(RedPacketGainModel redPacketGainModel, UserModel fromUser, int packetId) {
		InKeLog.logInfo("RoomRedPacketView", "showOpenDialog:mRoomRedPacketDialog:" + redPacketDialog);
		if (redPacketDialog == null) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		redPacketDialog.showOpenDialog(redPacketGainModel, fromUser, packetId);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.img_close:
			if (redPacketDialog != null) {
				redPacketDialog.dismiss();
			}
			break;
		case R.id.img_open:
			InKeLog.logInfo("RoomRedPacketView", "img_open:mIsRequesting:" + isRequesting);
			// A tap while the chain is running is dropped, so a second open sequence does not
			// start on top of the first.
			if (isRequesting == true) {
				return;
			}
			LiveCtrl.openRedPacket(redPacketOpenListener, packetId);
			break;
		}
	}

	private void setPortrait(String url) {
		InKeLog.logInfo("RoomRedPacketView", "setPortrait:url:" + url);
		if (TextUtils.isEmpty(url)) {
			portraitView.setImageURI(Uri.parse("res://com.quavatro.ingkee/" + R.drawable.live_default_user));
			portraitView.setTag(null);
			return;
		}
		String lastUrlTag = (String) portraitView.getTag();
		if (!TextUtils.isEmpty(lastUrlTag) && lastUrlTag.startsWith("file://")) {
			return;
		}
		String newUrl = ImageUrlBuilder.buildSizedUrl(url, 200, 200);
		ImageLoader.loadImage(portraitView, newUrl, ImageRequest.ImageType.DEFAULT);
		return;
	};

	private void setUsername(String nick, int uid) {
		// AppUtils.withDefaultNickName builds the shown text from both the nick and the uid.
		usernameView.setText(AppUtils.withDefaultNickName(nick, uid));
	};

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_room_redpacket;

	}
}
