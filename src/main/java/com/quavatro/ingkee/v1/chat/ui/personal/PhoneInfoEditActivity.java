/*
 * Shows the phone account profile editor, a PhoneInfoEditView set up through onShow right after
 * the layout is inflated. The Back key is consumed, so Back cannot leave this screen. A successful
 * result for request code 2035 uploads the image named by the static imageUri, which must be set
 * before that result comes back.
 */
package com.quavatro.ingkee.v1.chat.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.chat.ui.personal.view.PhoneInfoEditView;

/**
 * 编辑手机账号资料
 *
 */
public class PhoneInfoEditActivity extends IngKeeBaseActivity {
	// 编辑资料视图
	private PhoneInfoEditView editView;
	// 待发送图片的Uri
	public static Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_info_edit);
		editView = (PhoneInfoEditView) findViewById(R.id.edit_view);
		editView.onShow();
	}

	// 响应系统物理按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 屏蔽系统的返回键
			return true;
		}
		// Other keys return false without calling super, so the base Activity's default key
		// handling is skipped for them.
		return false;
	}

	// 表示是否可以返回登录页面
	@Override
	protected boolean canGotoLogin() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		InKeLog.logInfo("PhoneInfoEditView", "onActivityResult requestCode="
				+ requestCode + " resultCode=" + resultCode);
		// Cancelled or failed results are dropped, whatever the request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 2035:
			// mHandler and the value 3 go to AppUtils unchanged. The call reads imageUri at this
			// moment.
			AppUtils.sendImageFromUri(this, imageUri, mHandler, 3);
			break;
		default:
			break;
		}
	}
}
