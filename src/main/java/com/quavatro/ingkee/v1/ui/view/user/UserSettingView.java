/*
 * Shows the settings page: entries for account safety, push, blacklist, cache clearing, network
 * check, feedback and about, plus the app version, the current cache size and a logout button.
 * Most entries only navigate through Navigator or open a web page in InKeWebActivity. Clearing the
 * cache goes through AppUtils.preloadConfigAsync with a CacheClearCallback, which swaps the size
 * text for a progress bar and back.
 */
package com.quavatro.ingkee.v1.ui.view.user;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.view.main.my.FlagHolder;

import de.greenrobot.event.EventBus;

/**
 * 个人中心 - 设置页面
 */
public class UserSettingView extends IngKeeBaseView implements OnClickListener {

	private ImageButton backButton;

	private TextView titleView;

	private View accountSafeView;
	private View pushView; // 消息推送
	private View aboutUsView;
	private View feedbackView;
	private View blackListView;// 黑名单
	private View clearCacheView; // 清理缓存
	private View networkCheckView; // 网络检测
	private TextView versionText;

	private Button logoutButton; // 退出登录
	private TextView cacheSizeText;
	private ProgressBar cacheProgressBar;

	public UserSettingView(Context context) {
		super(context);
	}

	/**
	 * Reads the cache size from AppConfig3 synchronously while onShow runs, and shows the returned
	 * string as it is.
	 */
	private void calculateCacheSize() {
		
		String size = AppConfig3.getCacheSize();
		InKeLog.logInfo("UserSettingView", "calculateCacheSize:cacheSize:" + size);
		setCacheSize(size);
	}

	private void setCacheSize(String cacheSize) {
		InKeLog.logInfo("UserSettingView", "setCacheSize:cacheSize:" + cacheSize);
		cacheSizeText.setText(cacheSize);
	}

	@Override
	public void onShow() {
		super.onShow();

		setContentView(R.layout.user_settings);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(StringUtils.getString(R.string.settings_title));

		accountSafeView = findViewById(R.id.account_safe);
		accountSafeView.setOnClickListener(this);
		pushView = findViewById(R.id.manage_push);
		pushView.setOnClickListener(this);

		aboutUsView = findViewById(R.id.about_us);
		aboutUsView.setOnClickListener(this);

		feedbackView = findViewById(R.id.feed_back);
		feedbackView.setOnClickListener(this);

		blackListView = findViewById(R.id.black_list);
		blackListView.setOnClickListener(this);

		clearCacheView = findViewById(R.id.clear_cache);
		clearCacheView.setOnClickListener(this);

		networkCheckView = findViewById(R.id.setting_check_network);
		networkCheckView.setOnClickListener(this);

		cacheSizeText = (TextView) findViewById(R.id.txt_cache_size);

		cacheProgressBar = (ProgressBar) findViewById(R.id.probar_clear_cache);
		// Stays hidden until a cache clear starts.
		cacheProgressBar.setVisibility(View.GONE);

		versionText = (TextView) findViewById(R.id.txt_aboutus);
		versionText.setText(StringUtils.getString(R.string.userhome_versioninfor)
				+ AppUtils.getVersionName(getContext()));
		// Must run after cacheSizeText is looked up above, because setCacheSize writes to it.
		calculateCacheSize();

		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// Casts the context to IngKeeBaseActivity, so this view must be hosted by one.
		case R.id.back:
			((IngKeeBaseActivity) getContext()).onBackPressed();

			break;
		case R.id.account_safe:
			Navigator.openUserAccountSafe(getContext());
			break;
		case R.id.black_list:
			Navigator.openBlackList(getContext());
			break;
		case R.id.manage_push:
			Navigator.openUserSettingMsgNoDisturb(getContext());
			break;
		case R.id.clear_cache:

			// When the clear ends, the size text shows a default string rather than a recomputed
			// size.
			AppUtils.preloadConfigAsync(getContext(), new CacheClearCallback() {

				@Override
				public void onCacheClearStart() {
					cacheProgressBar.setVisibility(View.VISIBLE);
					cacheSizeText.setVisibility(View.GONE);
				}

				@Override
				public void onCacheClearEnd() {
					cacheProgressBar.setVisibility(View.GONE);
					cacheSizeText.setText(StringUtils.getString(R.string.usersetting_default_cache_size));
					cacheSizeText.setVisibility(View.VISIBLE);
				}
			});

			break;
		case R.id.feed_back:
			
			// The feedback page URL comes from ConfigUrl; the about page below uses a string
			// resource instead.
			WebKitParam param=new WebKitParam(StringUtils.getString(R.string.settings_feedback), ConfigUrl.FEEDBACK_REPORT.getUrl());
			InKeWebActivity.openLink(getContext(),param);
			
			break;

		case R.id.about_us:
			
			WebKitParam aboutUsParam=new WebKitParam(StringUtils.getString(R.string.usersetting_aboutus),StringUtils.getString(R.string.url_inke_aboutus) );
			InKeWebActivity.openLink(getContext(),aboutUsParam);
			
			break;
		case R.id.setting_check_network:
			
			Navigator.openCheckNetwork(getContext());
			
			break;
		// Logout runs in this order: the user is logged out, the hosting activity is finished, a
		// FlagHolder(true) is posted on EventBus, and the login screen is opened with false. The
		// cast requires the context to be an Activity.
		case R.id.btn_logout:
			UserManager.getInstance().logout();
			((Activity) getContext()).finish();
			// 展示loginView
			InKeLog.logInfo("UserSettingView", "new LogOutEvent(true)");
			EventBus.getDefault().post(new FlagHolder(true));
			Navigator.openLogin(getContext(), false);
			break;
		}
	}

	/**
	 * Passed to AppUtils.preloadConfigAsync. In this class the start callback shows the progress
	 * bar and the end callback restores the size text. Because both change views, they must be
	 * called on the UI thread.
	 */
	public interface CacheClearCallback {
		void onCacheClearStart();

		void onCacheClearEnd();
	}
}
