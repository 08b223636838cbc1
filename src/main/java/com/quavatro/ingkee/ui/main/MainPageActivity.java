/*
 * Hosts the logged-in home screen. onCreate takes one of three paths: it finishes at once while
 * the app is exiting, sends a logged-out user to login, or builds the home view in the container
 * layout and wires up the helpers. Back presses, new intents and pause/resume are passed to the
 * ExitPresenter, which decides whether back really leaves and has its counters reset as the
 * lifecycle moves. SDK log lines reach this class through the registered log listener and go on to
 * LogReporter.
 */
package com.quavatro.ingkee.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.home.SearchHelper;
import com.quavatro.ingkee.home.presenter.ExitPresenter;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.UpdateDialogHelper;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.main.contract.ListController;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MainPageActivity extends IngKeeBaseActivity implements ListController, SDKToolkit.LogListener {
    public static final String TAG = MainPageActivity.class.getSimpleName();
    private ExitPresenter presenter = new ExitPresenter(this);
    /**
     * Shared by all instances. It is set true only on the logged-in path of onCreate, and
     * onDestroy sets it false, so it stays false when the activity finished early or redirected to
     * login.
     */
    public static boolean active = false;
    private UpdateDialogHelper pageHelper;
    private SearchHelper dataManager;
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    // Join point describing onResume, handed to the aspect after it runs
    private static void ajc$preClinit() {
        Factory factory = new Factory("MainPageActivity.java", MainPageActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onResume", "com.quavatro.ingkee.ui.main.MainPageActivity", "", "", "",
                "void"), 104);
    }

    /**
     * pageHelper must be built first because the SearchHelper is constructed around it.
     */
    public MainPageActivity() {
        this.pageHelper = new UpdateDialogHelper();
        this.dataManager = new SearchHelper(this.pageHelper);
    }

    /**
     * Stores the created HomeView as currentView even when AppUtils returns null; in that case
     * nothing is added to the container and onLoadFinished is not called.
     */
    private void showHomeView() {
        IngKeeBaseView view = AppUtils.createView(this, HomeView.class, null);
        currentView = view;
        if (view == null) {
            return;
        }
        ((ViewGroup) findViewById(R.id.container)).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.onLoadFinished();
    }

    @Override
    public void refreshData() {
        AppUtils.hideKeyboard((Activity) this);
    }

    @Override
    public void loadMoreData() {
        ToastHelper.showWithDuration(StringUtils.getString(R.string.tip_base_exit, new Object[0]), 0);
    }

    @Override
    public void onBackPressed() {
        try {
            // The activity falls through to the default back behaviour only when the presenter
            // returns true. An exception from either call is printed and the back press is
            // otherwise swallowed.
            if (this.presenter.onBackPressed()) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every path so the container exists before showHomeView looks it up.
        setContentView(R.layout.container);
        if (AppConfig2.isExiting) {
            finish();
        } else if (UserManager.getInstance().isLogin()) {
            active = true;
            this.presenter.clearAll();
            showHomeView();
            // The launching intent is handed over here, while intents that arrive later reach the
            // presenter through onNewIntent.
            this.presenter.onNewIntent(getIntent());
            this.dataManager.attach(this);
            SDKToolkit.setLogListener(this);
        } else {
            Navigator.openLogin(this, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        // Runs on every destroy, including the early-finish and login paths where clearAll was
        // never called.
        this.presenter.resetAndLogout();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        this.presenter.onIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the presenter's back-press state whenever the page leaves the foreground.
        this.presenter.resetBackPress();
    }

    @Override
    protected void onResume() {
        JoinPoint makeJP = Factory.makeJP(ajc$tjp_0, this, this);
        try {
            super.onResume();
            this.presenter.resetCount();
        } finally {
            // Placed in finally, so the aspect is called for every onResume even if super.onResume
            // or resetCount throws.
            CommonAspect.aspectOf().onResumeActivity(makeJP);
        }
    }

    @Override
    public void onSDKLog(String res) {
        // Messages that StringUtils treats as empty are dropped. Reporting failures are printed so
        // they never propagate back into the SDK that called the listener.
        if (!StringUtils.isEmpty(res)) {
            try {
                LogReporter.getInstance().sendLiveLog(res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
