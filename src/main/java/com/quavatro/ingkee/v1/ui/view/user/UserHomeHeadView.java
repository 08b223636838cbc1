package com.quavatro.ingkee.v1.ui.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.user.SelfCenterCacheModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;

/**
 * Header of the logged-in user's own page ("Me"): portrait, name, counts, plus links to edit the
 * profile, open the settings, and list the user's followings, fans and lives. While logged out the
 * links open the login screen instead.
 */
public class UserHomeHeadView extends UserHomeHeadBaseView {
    private static final String tag = UserHomeHeadView.class.getSimpleName();

    private TextView livesText;
    private View editButton;
    private View settingButton;
    private boolean isLogin;

    public UserHomeHeadView(Context context) {
        super(context);
    }

    public UserHomeHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_home_head;
    }

    @Override
    protected void initViews() {
        super.initViews();
        livesText = (TextView) findViewById(R.id.txt_lives);
        editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        settingButton = findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);
    }

    public void setIsLogin(boolean isLogin) {
        InKeLog.logInfo(tag, "setIsLogin:" + isLogin);
        this.isLogin = isLogin;
        editButton.setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    /** Shows the counts kept from the last visit until fresh ones arrive. */
    public void setCacheData(SelfCenterCacheModel cache) {
        if (cache == null) {
            return;
        }
        setFollowingNum(cache.follow_num);
        setFansNum(cache.fans_num);
        setLivesNum(cache.live_num);
    }

    @Override
    protected void setLivesNum(int num) {
        super.setLivesNum(num);
        livesText.setText(String.valueOf(num));
    }

    @Override
    protected void onLivesNumLoaded(int num) {
        SelfCenterCacheModel cache = UserManager.getInstance().getSelfCenterCache();
        if (cache != null) {
            cache.live_num = num;
        }
    }

    @Override
    protected void onRelationsLoaded(int numFollowings, int numFollowers) {
        SelfCenterCacheModel cache = UserManager.getInstance().getSelfCenterCache();
        if (cache != null) {
            cache.follow_num = numFollowings;
            cache.fans_num = numFollowers;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_setting) {
            Navigator.openUserSetting(getContext());
            return;
        }
        if (!isLogin || user == null) {
            Navigator.openLogin(getContext(), false);
            return;
        }
        switch (v.getId()) {
            case R.id.btn_edit:
            case R.id.btn_homepage:
                Navigator.openUserInfoEdit(getContext(), null, "uc");
                break;
            case R.id.user_portrait:
                Navigator.openOtherUserHomeSavePortrait(getContext(), user);
                LogReporter.getInstance().sendPageViewLog("2200", "uc");
                break;
            case R.id.btn_fans:
                Navigator.openUserList(getContext(), "type_fans", user.id);
                LogReporter.getInstance().sendPageViewLog("6000", "uc");
                break;
            case R.id.btn_followings:
                Navigator.openUserList(getContext(), "type_follows", user.id);
                LogReporter.getInstance().sendPageViewLog("5000", "uc");
                break;
            case R.id.btn_lives:
                Navigator.openUserLiveRecords(getContext(), user.id);
                break;
            default:
                break;
        }
    }
}
