/*
 * Shows the account security page, where the state depends on whether a phone number is bound for
 * the current user. That state picks the shield icon, the high or low level text, the tip, the
 * arrow and the look of the number cell. onShow inflates the layout and binds the widgets;
 * onResumed then recomputes the state from a per-user phone file. onShow must therefore run before
 * onResumed, or the widget fields are still null. Each resume is also reported to CommonAspect as
 * a join point, and the phone row opens phone login only while no number is bound.
 */
package com.quavatro.ingkee.v1.ui.view.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class UserAccountSafeView extends IngKeeBaseView implements OnClickListener {

    // AspectJ join point describing the execution of onResume
    private static JoinPoint.StaticPart onResumeStaticPart;

    private ImageButton backButton;
    private TextView titleView;
    private ImageView safeIconView;
    private TextView safeLevelView;
    private TextView safeTipView;
    private View phoneBindRow;
    private ImageView phoneArrowView;
    private TextView phoneNumView;

    /**
     * Caches the result of the last refreshSafeState; onClick reads it to decide whether the phone
     * row opens phone login.
     */
    private boolean isPhoneBound = false;

    static {
        // Builds the join point static part once, when the class loads, before any onResumed can
        // use it.
        initStaticParts();
    }

    public UserAccountSafeView(Context context) {
        super(context);
    }

    /**
     * Treats non-empty text in the current user's phone file as a bound number; an empty read
     * counts as unbound. Each widget update below branches on that one flag and dereferences
     * fields that are only set in onShow.
     */
    private void refreshSafeState() {
        String phoneNum = FileUtil.readTextFile(AppUtils2.buildPhoneFilePath(UserManager.getInstance().getUid()));
        boolean isBind = !TextUtils.isEmpty(phoneNum);
        InKeLog.logInfo("UserAccountSafeView", "setIsPhoneBind:bind:" + isBind + "phonenum:" + phoneNum);
        isPhoneBound = isBind;
        safeIconView.setImageResource(isBind ? R.drawable.account_safe_guard : R.drawable.account_safe_guard_dark);
        safeTipView.setVisibility(isBind ? View.GONE : View.VISIBLE);
        String safeLevelText = StringUtils.getString(isBind ? R.string.account_safe_level_high : R.string.account_safe_level_low);
        // Highlights only the last character of the level text, from length minus one to length,
        // in the high colour when bound and the plain level colour otherwise.
        StringUtils.setHighlightText(getContext(), safeLevelView, safeLevelText, safeLevelText.length() - 1, safeLevelText.length(),
            getResources().getColor(isBind ? R.color.account_safe_level_high : R.color.account_safe_level), false, 16);
        phoneArrowView.setVisibility(isBind ? View.GONE : View.VISIBLE);
        phoneNumView.setTextColor(getResources().getColor(isBind ? R.color.userinfo_cell_righttext : R.color.account_safe_unbind));

        // When bound, the arrow is hidden and the number sits at the global right padding; when
        // unbound, the arrow is visible and the settings item margin is used instead.
        int phoneNumRightMargin = getContext().getResources().getDimensionPixelSize(
            isBind ? R.dimen.global_right_padding : R.dimen.usersetting_item_text_marginright);
        InKeLog.logInfo("UserAccountSafeView", "setIsPhoneBind:phoneNumRightMargin:" + phoneNumRightMargin);
        // Assumes the number view's parent is a RelativeLayout; the params are written back with
        // setLayoutParams so that the new margin takes effect.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) phoneNumView.getLayoutParams();
        lp.rightMargin = phoneNumRightMargin;
        phoneNumView.setLayoutParams(lp);

        phoneNumView.setText(isBind ? phoneNum : StringUtils.getString(R.string.account_safe_phonenum_unbind));
    }

    /**
     * Creates the static part that describes execution of this class's public, no-argument void
     * onResume; onResumed uses it to build a join point on each resume.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("UserAccountSafeView.java", UserAccountSafeView.class);
        onResumeStaticPart = factory.makeSJP("method-execution",
            factory.makeMethodSig("1", "onResume", "com.quavatro.ingkee.v1.ui.view.user.UserAccountSafeView", "", "",
                "", "void"), 78);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            case R.id.phonenum_bind:
                InKeLog.logInfo("UserAccountSafeView", "onClick:mIsBind:" + isPhoneBound);
                // Tapping a bound number does nothing; the flag is only as fresh as the last
                // onResumed.
                if (!isPhoneBound) {
                    Navigator.openPhoneLogin(getContext(), "ACCOUNT_SAFE");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Inflates the layout on each show, so the widget fields are rebound to new views each
        // time.
        setContentView(R.layout.user_account_safe);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(StringUtils.getString(R.string.settings_account_safe));

        safeIconView = (ImageView) findViewById(R.id.img_safe_icon);
        safeLevelView = (TextView) findViewById(R.id.txt_safe_level);
        safeTipView = (TextView) findViewById(R.id.txt_account_safe_tip);
        phoneBindRow = findViewById(R.id.phonenum_bind);
        phoneBindRow.setOnClickListener(this);
        phoneArrowView = (ImageView) findViewById(R.id.img_right_phonenum_bind);
        phoneNumView = (TextView) findViewById(R.id.txt_phonenum);

    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
    }

    @Override
    public void onResumed() {
        // The join point is created before the body runs and is passed to
        // CommonAspect.onResumeView in the finally block, so the aspect is notified even if the
        // refresh throws.
        JoinPoint joinPoint = Factory.makeJP(onResumeStaticPart, this, this);
        try {
            super.onResumed();
            InKeLog.logInfo("UserAccountSafeView", "onResume");
            // Rereads the phone file on every resume, so any change to it since the last resume
            // shows up when the page comes back.
            refreshSafeState();
        } finally {
            CommonAspect.aspectOf().onResumeView(joinPoint);
        }
    }
}
