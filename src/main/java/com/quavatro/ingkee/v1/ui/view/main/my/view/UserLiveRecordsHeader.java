/*
 * Shows a header with two tabs and a text holding a user's record count. The recent button selects
 * type 0 and the hottest button selects type 1. Tab clicks go through onClick to setListType,
 * which restyles the tabs and reports the type to the ListTypeListener. setUserId stores the id
 * and requests the count, and recordNumListener writes the reply into livesNumText. While
 * registerListener is in effect, MessageCenter message 2087 triggers the same request again with
 * the stored id; onDetachedFromWindow removes that registration.
 */
package com.quavatro.ingkee.v1.ui.view.main.my.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserLiveRecordNumber;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import org.apache.http.Header;

public class UserLiveRecordsHeader extends CustomBaseViewLinear implements OnClickListener {

    public interface ListTypeListener {
        void onListTypeChanged(int listType);
    }

    /**
     * Refetches the count for the stored userId whenever message 2087 arrives; the message fields
     * are only logged. userId is still 0 if setUserId has not run yet.
     */
    private MessageListener deleteListener = new MessageListener() {

        @Override
        public void handleMessage(int operateType, int errorCode, int arg2, Object dataobj) {
            InKeLog.logInfo("UserLiveRecordsHeader", "liveRecordDeleteListener:errorCode:" + errorCode + "arg2:" + arg2 + ":dataobj:" + dataobj);
            LiveRecordCtrl.getUserRecordNumber(recordNumListener, userId);
        }
    };
    private View recentButton;
    private ImageView recentImage;
    private View hottestButton;
    private ImageView hottestImage;
    private TextView livesNumText;
    private ListTypeListener listTypeListener;
    private int userId;

    /**
     * Shared by setUserId and deleteListener. A null parse result or a nonzero dm_error leaves the
     * previous count on screen, and transport failures are only logged.
     */
    private TextHttpResponseHandler recordNumListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("UserLiveRecordsHeader", "recordNumListener:onSuccess:responseString:" + responseString);
            UserLiveRecordNumber response = GsonHelper.fromJson(responseString, UserLiveRecordNumber.class);
            if (response == null || response.dm_error != 0) {
                InKeLog.logInfo("UserLiveRecordsHeader", "请求用户录播数量消息失败");
                return;
            }
            setLivesNum(response.number);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("UserLiveRecordsHeader", "recordNumListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };
    /**
     * 0 selects the recent tab and 1 the hottest tab.
     */
    private int listType = 0;

    public UserLiveRecordsHeader(Context context) {
        super(context);
    }

    /**
     * Any other type is stored and reported to the listener but leaves both tabs as they were. The
     * listener is notified on every call, even when the type did not change, for example when the
     * already selected tab is tapped again.
     */
    private void setListType(int type) {
        InKeLog.logInfo("UserLiveRecordsHeader", "setListType:type:" + type);
        this.listType = type;
        switch (listType) {
            case 0:
                this.recentButton.setSelected(true);
                this.recentImage.setVisibility(View.VISIBLE);
                this.hottestButton.setSelected(false);
                this.hottestImage.setVisibility(View.INVISIBLE);
                break;
            case 1:
                this.recentButton.setSelected(false);
                this.recentImage.setVisibility(View.INVISIBLE);
                this.hottestButton.setSelected(true);
                this.hottestImage.setVisibility(View.VISIBLE);
                break;
        }
        if (this.listTypeListener != null) {
            this.listTypeListener.onListTypeChanged(this.listType);
        }
    }

    private void setLivesNum(int num) {
        InKeLog.logInfo("UserLiveRecordsHeader", "setLivesNum:num:" + num);
        // The number is passed as text into the hall_live_records_num format string.
        this.livesNumText.setText(StringUtils.getString(R.string.hall_live_records_num, String.valueOf(num)));
    }

    @Override
    protected void initViews() {
        setEnabled(false);
        this.recentButton = findViewById(R.id.btn_recent);
        this.recentButton.setOnClickListener(this);
        this.recentImage = (ImageView) findViewById(R.id.img_recent);
        this.hottestButton = findViewById(R.id.btn_hottest);
        this.hottestButton.setOnClickListener(this);
        this.hottestImage = (ImageView) findViewById(R.id.img_hottest);
        this.livesNumText = (TextView) findViewById(R.id.txt_lives);
        // Starts with the recent tab selected; a ListTypeListener hears of this only if it was set
        // before initViews ran.
        setListType(0);
    }

    public void setListTypeListener(ListTypeListener listener) {
        this.listTypeListener = listener;
    }

    /**
     * Nothing in this class calls this, so the owner must register for the count to follow message
     * 2087.
     */
    public void registerListener() {
        MessageCenter.getInstance().addListener(2087, this.deleteListener);
    }

    public void unregisterListener() {
        MessageCenter.getInstance().removeListener(2087, this.deleteListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_live_records_header;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_recent:
                setListType(0);
                return;
            case R.id.btn_hottest:
                setListType(1);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing it here means deleteListener no longer receives 2087 messages once the header
        // leaves the window, even if the owner never calls unregisterListener.
        unregisterListener();
    }

    /**
     * Each call sends a new count request; the result arrives later in recordNumListener.
     */
    public void setUserId(int userId) {
        this.userId = userId;
        LiveRecordCtrl.getUserRecordNumber(this.recordNumListener, userId);
    }
}
