/*
 * Red packet card whose only behaviour is to inflate dialog_wechat_redpacket and look up the
 * portrait, username, amount and open views by id; it declares no data setter or click handling
 * for them.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

/**
 * 微信红包视图
 */
public class WechatRedPacketView extends CustomBaseViewRelative {

	// 头像
	private SimpleDraweeView portraitView;

	// 用户名
	private TextView usernameView;

	// 红包金额
	private TextView valueView;

	// 开按钮
	private ImageView openButton;


	public WechatRedPacketView(Context context) {
		super(context);
	}

	@Override
	protected void initViews () {
		portraitView = (SimpleDraweeView) this.findViewById(R.id.user_portrait);
		usernameView = (TextView) this.findViewById(R.id.txt_username);
		// Unlike RoomRedPacketView, this card looks up an amount view.
		valueView = (TextView) this.findViewById(R.id.txt_redpacket_value);
		openButton = (ImageView) this.findViewById(R.id.img_open);
	}

	@Override
	protected int getLayoutId () {
		return R.layout.dialog_wechat_redpacket;

	}

}
