/*
 * Shows the room gift panel: a paged gift grid with a page indicator, a balance label, a recharge
 * button and two send buttons that swap places. Clicks on the send buttons go to the
 * GiftActionListener set by the host. The host decides when to call startContinueSend,
 * stopContinueSend or showSendButton. While the continue-send button is visible, its countdown
 * calls back onCountdownFinished, which brings back the plain send button and asks for the account
 * again. The account reply is parsed on a background task, and the balance text is then set
 * through the main handler.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup.gift.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.entity.user.UserAccountResultModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.gift.PageAdapter;
import com.quavatro.ingkee.v1.ui.view.room.popup.gift.widget.ContinueSendButton;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;
import com.quavatro.ingkee.v1.ui.widget.DMSlidingIndicator;
import com.quavatro.ingkee.v1.ui.widget.DMViewPager;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 礼物框
 */
public class RoomGiftView extends CustomBaseViewRelative implements ViewPager.OnPageChangeListener, View.OnClickListener, ContinueSendButton.CountdownListener {

    private DMViewPager viewPager;
    private DMSlidingIndicator indicator;
    private PageAdapter pageAdapter;
    protected Button sendButton;
    protected ContinueSendButton continueSendButton;
    private View chargeButton;
    private TextView balanceText;


    /**
     * Handles the account-info request started by requestUserStatisticInfo; failure and start are
     * only logged, so on failure the balance text keeps its last value.
     */
    private TextHttpResponseHandler accountInfoListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, final String responseString) {
            InKeLog.logInfo("RoomGiftView", "userAccountInfoListener:onSuccess:responseString:" + responseString);
            // The JSON parse in updateAccountBalance runs off the calling thread; only the final
            // text update is posted back to the main handler.
            new SimpleBackgroundTask() {
                @Override
                protected void doInBackground() {
                    updateAccountBalance(responseString);
                }
            }.execute();


        }


        @Override
        public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("RoomGiftView", "userAccountInfoListener:responseString:" + responseString + "throwable:" + throwable);
        }


        @Override
        public void onStart() {
            InKeLog.logInfo("RoomGiftView", "userAccountInfoListener:onStart");
        }
    };


    /**
     * Runs on the background task, so it must not touch views directly; it hands the view change
     * to the main handler instead.
     */
    private void updateAccountBalance(String responseString) {
        final UserAccountResultModel result = GsonHelper.fromJson(responseString, UserAccountResultModel.class);
        // A reply that does not parse, has no account, or has a non-zero dm_error leaves the
        // balance unchanged.
        if (result == null || result.account == null || result.dm_error != 0) {
            InKeLog.logInfo("RoomGiftView", "请求账户信息失败");
            return;
        }
        // Only the main looper may change the TextView, and result is final so the Runnable can
        // read it after this method returns.
        IngKeeBaseActivity.mHandler.post(new Runnable() {
            public void run() {
                balanceText.setText(String.valueOf(result.account.gold));
            }
        });
    }


    public RoomGiftView(Context context) {
        super(context);
    }


    /**
     * Looks up the child views from the layout and wires them up; this view is the click listener
     * for the recharge, send and continue-send buttons.
     */
    @Override
    protected void initViews() {
        viewPager = (DMViewPager) findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(this);
        indicator = (DMSlidingIndicator) findViewById(R.id.gallery_indicator);
        chargeButton = findViewById(R.id.btn_charge);
        chargeButton.setOnClickListener(this);
        balanceText = (TextView) findViewById(R.id.txt_account_balance);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        continueSendButton = (ContinueSendButton) findViewById(R.id.btn_continue_send);
        continueSendButton.setOnClickListener(this);
        // The continue-send button reports the end of its countdown to onCountdownFinished here.
        continueSendButton.setListener(this);
    }


    /**
     * The listener is cleared again in onDetachedFromWindow, so a host that shows the panel again
     * must set it again.
     */
    public void setListener(GiftActionListener listener) {
        this.listener = listener;
    }


    /**
     * 描述：初始化ViewPager
     */
    public void initViewPager(ArrayList<PageAdapter.PageEntry> pageEntries) {
        InKeLog.logInfo("RoomGiftView", "initViewPager");
        // A null list is ignored, so the pager keeps whatever adapter it had before.
        if (pageEntries == null)
            return;
        pageAdapter = new PageAdapter(pageEntries);
        pageAdapter.setCurrentPosition(0);
        viewPager.setAdapter(pageAdapter);
        // getCurPage returns the last page reported to onPageSelected, or 0, so a rebuilt pager
        // reopens on the page the user last viewed.
        viewPager.setCurrentItem(getCurPage());
        indicator.setCount(pageEntries.size());
        // The indicator is shown only when there are at least two pages; for example, 3 pages make
        // it visible with 3 dots and 1 page hides it.
        indicator.setVisibility(pageEntries.size() > 1 ? View.VISIBLE : View.GONE);
        indicator.select(getCurPage());
    }


    /**
     * Because the countdown is only flagged to stop, onCountdownFinished is not called here, so no
     * balance refresh follows this path.
     */
    public void stopContinueSend() {
        continueSendButton.stopCountDown();
        continueSendButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
    }


    public void requestUserStatisticInfo() {
        InKeLog.logInfo("RoomGiftView", "requestUserStatisticInfo");
        UserInfoController.getUserStatisticInfo(accountInfoListener);
    }


    /**
     * Called by ContinueSendButton when its count runs out; the plain send button comes back and
     * the balance is fetched, since the sends may have spent gold.
     */
    @Override
    public void onCountdownFinished() {
        continueSendButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        requestUserStatisticInfo();
    }


    /**
     * startCountDown resets the count to its full value before it posts the first tick.
     */
    public void startContinueSend() {
        sendButton.setVisibility(View.GONE);
        continueSendButton.setVisibility(View.VISIBLE);
        continueSendButton.startCountDown();
    }


    public void showSendButton() {
        sendButton.setVisibility(View.VISIBLE);
        continueSendButton.setVisibility(View.GONE);
    }


    /**
     * Subclasses can override this to choose the page that initViewPager opens on.
     */
    protected int getCurPage() {
        return curPage;
    }


    /**
     * Implemented by the host to act on the two send buttons; this view only forwards the taps.
     */
    public interface GiftActionListener {

        void onSendClick();

        void onContinueSendClick();
    }

    ;

    public GiftActionListener listener;

    /**
     * Index of the last selected pager page; onPageSelected updates it and initViewPager reads it
     * through getCurPage.
     */
    private int curPage = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_gift;
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_charge:
                InKeLog.logInfo("RoomGiftView", "充值");
                // Opens the recharge screen, passing "room" as the entry point.
                Navigator.openCharge(context, "room");
                break;
            case R.id.btn_send:
                if (listener != null)
                    listener.onSendClick();
                break;
            case R.id.btn_continue_send:
                // Each tap refills the countdown to its full value, so continued tapping keeps the
                // continue-send button on screen.
                continueSendButton.resetCountdown();
                if (listener != null)
                    listener.onContinueSendClick();
                break;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener after detach stops late clicks from reaching a host that may
        // already be gone.
        listener = null;
        InKeLog.logInfo("RoomGiftView", "onDetachedFromWindow");
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Once a swipe settles, the adapter is told which page is current; while the pager is
        // still moving, nothing is sent.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE && pageAdapter != null) {
            pageAdapter.resumeAt(viewPager.getCurrentItem());
        }
    }


    @Override
    public void onPageSelected(int arg0) {
        InKeLog.logInfo("RoomGiftView", "onPageSelected:position:" + arg0);
        indicator.select(arg0);
        // Stored so that a later initViewPager opens on this page.
        this.curPage = arg0;
    }


    /**
     * Only the plain send button is affected; the continue-send button keeps its own enabled
     * state.
     */
    public void setSendBtnEnabled(boolean b) {
        sendButton.setEnabled(b);
    }
}
