/*
 * Shows a contributor header with a single text that holds a total taken from the user's in/out
 * statistics. loadAccountInOut sends the request through UserInfoController.getUserStatisticInOut.
 * accountInOutListener fills totalCoinText only when the reply parses, has a non-null inout and
 * has a zero dm_error.
 */
package com.quavatro.ingkee.v1.ui.view.room;

import android.content.Context;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserAccountInOutResultModel;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import org.apache.http.Header;

public class GiftContributorListHeader extends CustomBaseViewLinear {
    /**
     * A rejected or failed reply is only logged, so the text keeps whatever it showed before.
     * totalCoinText is assigned in initViews, which must have run before any reply arrives.
     */
    private TextHttpResponseHandler accountInOutListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("GiftContributorListHeader", "accountInOutListener:onSuccess:responseString:" + responseString);
            UserAccountInOutResultModel response = GsonHelper.fromJson(responseString, UserAccountInOutResultModel.class);
            if (response == null || response.inout == null || response.dm_error != 0) {
                InKeLog.logInfo("GiftContributorListHeader", "请求收支信息失败");
                return;
            }
            InKeLog.logInfo("GiftContributorListHeader", "请求收支信息成功");
            // inout.point is the argument of the room_contributors_contribution_all format string.
            GiftContributorListHeader.this.totalCoinText.setText(StringUtils.getString(R.string.room_contributors_contribution_all, response.inout.point));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("GiftContributorListHeader", "accountInOutListener:responseString:" + responseString + "throwable:" + throwable);
        }
    };
    private TextView totalCoinText;

    public GiftContributorListHeader(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        this.totalCoinText = (TextView) findViewById(R.id.txt_total_coin);
    }

    /**
     * Each call sends a new request. If requests overlap, each reply overwrites the text in the
     * order the replies arrive.
     */
    public void loadAccountInOut(int userId) {
        InKeLog.logInfo("GiftContributorListHeader", "init:userid:" + userId);
        UserInfoController.getUserStatisticInOut(this.accountInOutListener, userId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_contributor_header;
    }
}
