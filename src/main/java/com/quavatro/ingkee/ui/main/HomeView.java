/*
 * The main home screen, with a bottom tab host, a start-live button, and two fragments: the hall
 * and the personal page. onShow inflates the layout, wires the views, creates the HallPresenter,
 * registers with EventBus and initializes the session presenter. onLoadFinished then adds both
 * fragments and shows the hall. User tab selections and GotoHallEvent switch pages through show
 * and hide transactions. ExpandEvent and CollapseEvent slide the tab host out and back using
 * animators built after the first layout pass. Attaching schedules a session check one second
 * later, and detaching unregisters from EventBus and drops all pending handler tasks.
 */
package com.quavatro.ingkee.ui.main;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.CollapseEvent;
import com.quavatro.ingkee.event.ExpandEvent;
import com.quavatro.ingkee.event.GotoHallEvent;
import com.quavatro.ingkee.event.PageVisibilityEvent;
import com.quavatro.ingkee.event.ShowFragmentEvent;
import com.quavatro.ingkee.event.TabSwitchEvent;
import com.quavatro.ingkee.presenter.hall.HallPresenter;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.home.presenter.SessionPresenter;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.main.contract.LiveListView;
import com.quavatro.ingkee.ui.main.contract.PageController;
import com.quavatro.ingkee.ui.main.fragment.HallFragment;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;
import com.quavatro.ingkee.v1.ui.view.main.fragment.MyFragment;
import com.quavatro.ingkee.v1.ui.widget.DMMainTabHost;
import com.quavatro.ingkee.v1.ui.widget.listener.SelectionListener;

import de.greenrobot.event.EventBus;

public class HomeView extends IngKeeBaseView implements View.OnClickListener,
        PageController, LiveListView, SelectionListener {

    /**
     * Main-looper handler for delayed tasks; onDetachedFromWindow clears all of its pending
     * callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private DMMainTabHost tabHost;
    private MyFragment mainFragment;
    private HallFragment hallFragment;
    /**
     * Bound to this view at construction. Its init runs in onShow, and its expiry check runs one
     * second after attach.
     */
    private SessionPresenter commentPresenter = new SessionPresenter(this);
    /**
     * Hidden 30 seconds after an accepted start-live click, if it is still visible then.
     */
    private View safeRoof;
    private ImageView roomImage;
    /**
     * Created in onShow, so it is null before then.
     */
    private HallPresenter hallPresenter;
    private View loadingLayout;

    public HomeView(Context context) {
        super(context);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        safeRoof = findViewById(R.id.safe_roof);

        tabHost = (DMMainTabHost) findViewById(R.id.tab_host);
        // The tab host height is only known after layout, so animator setup waits for the first
        // global layout pass.
        tabHost.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        tabHost.setListener(this);
        roomImage = (ImageView) findViewById(R.id.img_room);
        roomImage.setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout);
    }

    /**
     * Tab host height in pixels, captured on the first layout; both animators slide the tab host
     * by this distance.
     */
    private int tabHostHeight;

    OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            InKeLog.logError("HomeView", "onGlobalLayout th_main_tab_hostHeight=" + tabHost.getHeight());
            tabHostHeight = tabHost.getHeight();
            setupTabAnimators();
        }
    };

    private ObjectAnimator showTabAnimator;

    private ObjectAnimator hideTabAnimator;

    private void setupTabAnimators() {
        // Removing the listener first makes this setup run once, instead of rebuilding the
        // animators on every layout pass.
        tabHost.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);

        // The show animator moves translationY from tabHostHeight to 0 in 200 ms; for example, a
        // 120 px tab host slides up 120 px back into place. The hide animator is the reverse.
        showTabAnimator = ObjectAnimator.ofFloat(tabHost, "translationY", tabHostHeight, 0);
        showTabAnimator.setDuration(200);

        hideTabAnimator = ObjectAnimator.ofFloat(tabHost, "translationY", 0, tabHostHeight);
        hideTabAnimator.setDuration(200);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts ShowFragmentEvent(1) and refreshes mainFragment in both branches. If that fragment is
     * not visible, it shows it and hides hallFragment in two separate commits. Any exception, such
     * as fragments not yet created before onLoadFinished, is caught and printed.
     */
    private void showMainPage() {

        try {
            EventBus.getDefault().post(new ShowFragmentEvent(1));
            if (mainFragment.isVisible()) {
                mainFragment.refresh();
            } else {
                mainFragment.refresh();

                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                        .show(mainFragment)
                        .commit();
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                        .hide(hallFragment)
                        .commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts ShowFragmentEvent(0). When the hall is already visible, it posts TabSwitchEvent(3)
     * instead of running a transaction; otherwise it shows hallFragment and hides mainFragment.
     * Exceptions are caught and printed.
     */
    private void showHallPage() {

        try {
            EventBus.getDefault().post(new ShowFragmentEvent(0));
            if (hallFragment.isVisible()) {
                EventBus.getDefault().post(new TabSwitchEvent(3));
            } else {
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                        .show(hallFragment)
                        .commit();
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                        .hide(mainFragment)
                        .commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm stops the session check and opens the app market; cancel restarts the session check.
     * Either choice dismisses the dialog.
     */
    @Override
    public void showCommentTip() {

        TipDialog tipDialog =
                TipDialog.create(getContext());
        tipDialog.setContent(StringUtils.getString(R.string.userhome_comment_tip, new Object[0]));
        tipDialog.setCancelText(StringUtils.getString(R.string.userhome_comment_cancel, new Object[0]));
        tipDialog.setConfirmText(StringUtils.getString(R.string.userhome_comment_confirm, new Object[0]));
        tipDialog.setListener(new TipDialog.TipDialogListener() {
            @Override
            public void onConfirm(final TipDialog dialog) {
                commentPresenter.stopSessionCheck();
                dialog.dismiss();
                AppUtils.openAppMarket(getContext());
            }

            @Override
            public void onCancel(TipDialog dialog) {
                commentPresenter.startSessionCheck();
                dialog.dismiss();
            }
        });
        tipDialog.show();
        // These are set after show, and they make back and outside touches ignored, so only the
        // two buttons close the dialog.
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);

        String currentDate = CalendarUtil.getToday();
        InKeLog.logInfo("HomeView", "showCommentTip:currentDate:" + currentDate);
        // Stores today's date under last_comment_tip_time and commits it at once.
        PrefsCache.getInstance().putString("last_comment_tip_time", currentDate);
        PrefsCache.getInstance().commitEdits();

    }

    @Override
    public void onSelectionChanged(int selectedPosition, boolean user) {
        InKeLog.logInfo("HomeView", "onCheckedChange:checkedPosition:"
                + selectedPosition + "byUser:" + user);
        // Only selections made by the user switch pages here; the places in this class that call
        // tabHost.setChecked call the matching show method themselves.
        if (!user) {
            return;
        }
        switch (selectedPosition) {
            case 0: // 首页
                LogReporter.getInstance().sendKeyValueLog("0000", "");
                showHallPage();
                break;
            case 1: // 个人中心
                LogReporter.getInstance().sendKeyValueLog("2000", "");

                showMainPage();
                break;

            default:
                break;
        }
    }

    @Override
    public void showLive(LiveModel liveModel, String from) {
        // Assumes the hosting Context is an Activity.
        Navigator.openCreateRoom((Activity) getContext(), "", liveModel, from);
    }

    @Override
    public void showError(String msg) {
        // A null or empty message shows no dialog.
        if (!TextUtils.isEmpty(msg)) {
            DialogUtils.showOneButtonTipFull(getContext(), StringUtils.getString(R.string.tip, new Object[0]), msg,
                    StringUtils.getString(R.string.known, new Object[0]),
                    new TipDialogOneButton.TipDialogOneButtonListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onSessionTimeout() {

        // The order is toast, logout, finish the hosting activity, then open the login screen.
        ToastHelper.show(StringUtils.getString(R.string.login_session_timeout, new Object[0]));
        UserManager.getInstance().logout();
        ((Activity) getContext()).finish();
        Navigator.openLogin(getContext(), false);
    }

    @Override
    public void showStartLiveTip() {

        // The popup is anchored to the start-live button, so roomImage must already be set by
        // initViews.
        DialogUtils.showRoomPopupSimple((Activity) getContext(), roomImage,
                StringUtils.getString(R.string.live_clickhere_to_start, new Object[0]), true,
                R.drawable.room_pop_share_purple);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The layout must be inflated before initViews looks up its children.
        setContentView(R.layout.main);
        initViews();

        hallPresenter = new HallPresenter(getContext(), this, "hall");

        // Registered here and unregistered in onDetachedFromWindow.
        registerEventBus();

        commentPresenter.init();
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        // The fragments are created here, after onShow; showHallPage and showMainPage need both of
        // them to exist.
        hallFragment = HallFragment.newInstance("hall");
        mainFragment = new MyFragment();

        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, hallFragment).commit();
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mainFragment).commit();

        // Both fragments share one container. showHallPage hides mainFragment so the hall stays
        // visible, and tab 0 is checked to match.
        showHallPage();
        tabHost.setChecked(0);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        InKeLog.logInfo("HomeView", "onResume");
        // Subscribers receive state 1 on resume and state 0 on pause.
        PageVisibilityEvent visibilityEvent = new PageVisibilityEvent();
        visibilityEvent.state = 1;
        EventBus.getDefault().post(visibilityEvent);
    }


    @Override
    public void onPaused() {
        super.onPaused();
        InKeLog.logInfo("HomeView", "onPause");
        PageVisibilityEvent visibilityEvent = new PageVisibilityEvent();
        visibilityEvent.state = 0;
        EventBus.getDefault().post(visibilityEvent);
    }

    @Override
    public void showRefresh() {

        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRefresh() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showEmptyState() {

        ToastHelper.show(StringUtils.getString(R.string.live_createroom_failure, new Object[0]));
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The session expiry check runs 1000 ms after attach. If the view detaches first, the
        // check is dropped, because detach clears the handler.
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    commentPresenter.checkSessionExpire();
                                }
                            }
                , 1000);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.img_room:// 开播
                // ClickThrottle filters rapid repeat taps, so a fast double tap calls createLive
                // only once.
                if (!ClickThrottle.isRapidClick()) {
                    // The 30000 ms hide is scheduled on every accepted click, and it is removed if
                    // the view detaches before it fires.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            InKeLog.logInfo("实名", "消失");
                            if (safeRoof.getVisibility() == View.VISIBLE) {
                                safeRoof.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 30000);
                    hallPresenter.createLive();
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
        // Passing null removes every pending callback and message, including the delayed session
        // check and the safeRoof hide.
        handler.removeCallbacksAndMessages(null);
    }

    // 切换tab
    public void onEventMainThread(
            GotoHallEvent mGotoHallEvent) {
        InKeLog.logInfo("HomeView", "gotoHallListener:handleMessage");
        if (mGotoHallEvent == null) {
            return;
        }
        // Type 0 selects the hall and type 1 selects the personal page; other values change
        // nothing.
        switch (mGotoHallEvent.type) {
            case 0:
                tabHost.setChecked(0);
                showHallPage();
                break;
            case 1:
                tabHost.setChecked(1);
                showMainPage();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(ExpandEvent expandEditEvent) {
        // hideTabAnimator is null until the first layout pass, so an expand event before then is
        // ignored; an animation that has started or is running is not restarted.
        if (hideTabAnimator == null || hideTabAnimator.isStarted()
                || hideTabAnimator.isRunning()) {
            return;
        }
        hideTabAnimator.start();
    }

    public void onEventMainThread(CollapseEvent collapseEditEvent) {
        // Mirrors the expand handler: collapse events are ignored until the first layout pass has
        // built showTabAnimator, and an animation that has started or is running is not restarted.
        if (showTabAnimator == null || showTabAnimator.isStarted()
                || showTabAnimator.isRunning()) {
            return;
        }
        showTabAnimator.start();
    }
}
