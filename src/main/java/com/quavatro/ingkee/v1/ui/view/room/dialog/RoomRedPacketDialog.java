/*
 * Shows a red-packet dialog in two stages: a preparation view set as content at construction,
 * which showOpenDialog swaps for an open view showing the gain result. setData routes a message to
 * the right stage, or dismisses when there is no message or no sender. The message is marked
 * opened, so a later setData with it goes straight to the result. Stage views keep a back
 * reference to the dialog that is cleared on replacement or detach, and detaching tells the
 * red-packet manager the packet is over.
 */
package com.quavatro.ingkee.v1.ui.view.room.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.redpacket.RedPacketGainModel;
import com.quavatro.ingkee.entity.room.RoomRedPacketMessage;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.manager.RedPacketsManager;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomRedPacketOpenView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomRedPacketView;

/**
 * 直播间红包CommonDialog
 *
 */
public class RoomRedPacketDialog extends CommonDialog {

	private static final String TAG = "RoomRedPacketDialog";

	/**
	 * Shared by all instances and bound to the main looper.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 拆红包第一阶段准备 **/
	private RoomRedPacketView redPacketView;

	/** 拆红包第二阶段动画 **/
	private RoomRedPacketOpenView redPacketOpenView;

	private RoomRedPacketMessage packetMessage = null;


	/** 通用构造 **/
	public RoomRedPacketDialog(Context context) {
		super(context, R.style.room_redpacket_dialog);

		redPacketView = new RoomRedPacketView(context);
		setContentView(redPacketView);

		redPacketView.setDialog(this);

	}



	/**
	 * 显示打开红包动画
	 */
	public void showOpenDialog(RedPacketGainModel packetsGain, UserModel fromUser, int packetId) {

		// Expects setData to have stored a message first, since the opened flag and gain model are
		// written into packetMessage.
		InKeLog.logInfo(TAG, "showOpenDialog:model:"+packetsGain);

		//取消倒计时
		cancelCountDown();

		//移除准备动画
		if(redPacketView!=null) {

			redPacketView.setDialog(null);
			redPacketView = null;
		}

		//添加打开动画
		redPacketOpenView = new RoomRedPacketOpenView(getContext());
		redPacketOpenView.setDialog(this);

		// Recording the result on the message lets setData with the same message reopen straight
		// to this view.
		packetMessage.hasOpened = true;
		packetMessage.gainModel = packetsGain;
		setContentView(redPacketOpenView);

		//设置数据
		redPacketOpenView.setData(packetsGain, fromUser, packetId);
	}

	/**
	 * 设置数据，数据无效时关闭对话框
	 */
	public void setData(RoomRedPacketMessage msg) {

		InKeLog.logInfo(TAG, "setData:msg:"+msg);

		this.packetMessage = msg;

		// A null message or one without a sender dismisses the dialog before any view is filled.
		if(packetMessage!=null&&packetMessage.fromUser!=null) {

			if(packetMessage.hasOpened && packetMessage.gainModel!=null) {

				showOpenDialog(packetMessage.gainModel, msg.fromUser, msg.packetId);
			} else {

				InKeLog.logInfo(TAG, "setData:fromUser:" + msg.fromUser + "packetId:" + msg.packetId);
				redPacketView.setData(msg.fromUser, msg.packetId);
			}

		} else {

			dismiss();
			return;
		}


	}



	private void cancelCountDown() {
		InKeLog.logInfo(TAG, "cancelCountDown");
		// Drops any pending dismissRunnable from the shared handler so the dialog is not closed by
		// it once opening starts.
		mainHandler.removeCallbacks(dismissRunnable);
	}



	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		InKeLog.logInfo(TAG, "onDetachedFromWindow");
		if(redPacketView!=null) {
			redPacketView.setDialog(null);
			redPacketView = null;
		}
		
		if(redPacketOpenView!=null) {
			redPacketOpenView.setDialog(null);
			redPacketOpenView = null;
		}
		//通知红包管理器打开完成
		RedPacketsManager.getInstance().onRedPacketOver();
	}



	/** 倒计时退出 **/
	private Runnable dismissRunnable = new Runnable() {

		@Override
		public void run() {

			// Exceptions from dismiss are caught and printed so a late run does not propagate out
			// of the handler.
			try{
                dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
		}
	};


}
