/*
 * Hosts the phone login view, sliding in from the bottom on create and out to the bottom on
 * finish. The FROMPHONELOGIN intent extra is handed to the view as its source before onShow runs.
 */
package com.quavatro.ingkee.v1.chat.ui.personal;

import android.os.Bundle;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.chat.ui.personal.view.PhoneLoginView;

/**
 * 手机登录Activity
 *
 */
public class PhoneLoginActivity extends IngKeeBaseActivity {

	// 登录视图
	private PhoneLoginView loginView;

	/**
	 * 动画效果,从下方进入
	 */
	private void enterAnimation() {
		overridePendingTransition(R.anim.push_bottom_in, R.anim.empyt_anim);
	}

	/**
	 * 动画效果,向下方退出
	 */
	private void exitAnimation() {
		overridePendingTransition(R.anim.empyt_anim, R.anim.push_bottom_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进入动画
		enterAnimation();

		setContentView(R.layout.activity_phone_login);

		// getStringExtra returns null when the extra is absent, so source can be null.
		String source = getIntent().getStringExtra(
				"FROMPHONELOGIN");

		loginView = (PhoneLoginView) findViewById(R.id.layout_phone_view);
		// source is set before onShow, so the view already has it while it sets itself up.
		loginView.source = source;

		loginView.onShow();
	}

	// 表示是否可以返回登录页面
	@Override
	protected boolean canGotoLogin() {
		return false;
	}
	
	@Override
    public void finish() {
        // The exit transition is set right after super.finish, so it replaces the default closing
        // animation.
        super.finish();

        // 退出动画
        exitAnimation();
    }
}
