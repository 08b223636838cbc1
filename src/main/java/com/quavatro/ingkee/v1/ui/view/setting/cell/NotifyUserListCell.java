/*
 * Shows one user row in the notification settings list, with an on/off switch for that user's
 * notifications, and opens the user's home page when the row itself is tapped. bindItem stores the
 * model and its user and draws the switch from stat. onClick flips stat and the image, then sends
 * a block or unblock request through NotifyController. The two response handlers call
 * restoreSwitch to put the old stat back when the request fails, when the body parses to null or
 * when dm_error is non-zero. stat 0 draws the switch off and any other value draws it on.
 */
package com.quavatro.ingkee.v1.ui.view.setting.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.notify.NotifyUserModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.logic.callback.NotifyController;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.view.user.cell.UserListBaseCell;

import org.apache.http.Header;

public class NotifyUserListCell extends UserListBaseCell<NotifyUserModel> {
    private ImageView switchImage;
    /**
     * The row currently shown; each bindItem replaces it, so a recycled cell always points at its
     * newest row.
     */
    private NotifyUserModel notifyModel = null;
    /**
     * data.user of the bound row; its id is sent with block and unblock requests and is also used
     * to open the home page.
     */
    private UserModel user3 = null;

    public NotifyUserListCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The cell itself listens, so a tap anywhere outside the switch reaches the default branch
        // of onClick.
        setOnClickListener(this);
        this.switchImage = (ImageView) findViewById(R.id.img_msg);
        this.switchImage.setOnClickListener(this);
    }

    @Override
    public void bindItem(NotifyUserModel data, int position) {
        // data.user must be non-null, since nick is read before anything else.
        InKeLog.logInfo("NotifyUserListCell", "username:" + data.user.nick);
        this.notifyModel = data;
        this.user3 = data.user;
        setData(this.user3);
        // Example: stat 0 shows global_switch_off; stat 1, or an unexpected value such as 2, shows
        // global_switch_on, which matches onClick treating any non-zero stat as on.
        switch (data.stat) {
            case 0:
                this.switchImage.setImageResource(R.drawable.global_switch_off);
                return;
            case 1:
                this.switchImage.setImageResource(R.drawable.global_switch_on);
                return;
            default:
                this.switchImage.setImageResource(R.drawable.global_switch_on);
                return;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_notify_user_list;
    }

    /**
     * The switch image and stat flip immediately, before the server answers. Both listeners roll
     * the image and stat back when a request fails.
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.img_msg:
                // Remembers which model this tap changed, so restoreSwitch rolls back that row
                // even if the cell is rebound before the reply arrives; a later tap replaces it.
                this.switchingModel = this.notifyModel;
                // stat 0 (off) sends unblock and sets stat 1; any other value sends block and sets
                // stat 0, and these are the values the handlers undo on failure.
                switch (this.notifyModel.stat) {
                    case 0:
                        NotifyController.unblock(this.unBlockListener, String.valueOf(this.user3.id));
                        this.switchImage.setImageResource(R.drawable.global_switch_on);
                        this.notifyModel.stat = 1;
                        return;
                    case 1:
                        NotifyController.block(this.blockListener, String.valueOf(this.user3.id));
                        this.switchImage.setImageResource(R.drawable.global_switch_off);
                        this.notifyModel.stat = 0;
                        return;
                    default:
                        NotifyController.block(this.blockListener, String.valueOf(this.user3.id));
                        this.switchImage.setImageResource(R.drawable.global_switch_off);
                        this.notifyModel.stat = 0;
                        return;
                }
            default:
                // getContext() must be an IngKeeBaseActivity, or this cast throws
                // ClassCastException.
                Navigator.openOtherUserHomeById((IngKeeBaseActivity) getContext(), this.user3.id);
                return;
        }
    }

    @Override
    public void onRelationChanged(boolean changed) {
    }

    // The row whose switch was touched; the cell may show another row by the time the server answers.
    private NotifyUserModel switchingModel;

    /**
     * Writes the old stat back to the tapped model and redraws the image only when the cell still
     * shows that same model; otherwise the row's next bindItem draws it from the restored stat.
     */
    private void restoreSwitch(int stat) {
        this.switchingModel.stat = stat;
        if (this.switchingModel == this.notifyModel)
            this.switchImage.setImageResource(stat == 0 ? R.drawable.global_switch_off : R.drawable.global_switch_on);
    }

    private TextHttpResponseHandler unBlockListener = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            InKeLog.logInfo("NotifyUserListCell", "unBlockListener:responseString:" + s + "throwable:" + throwable);
            // The unblock tap set stat to 1, so a failure restores 0 (off).
            restoreSwitch(0);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            InKeLog.logInfo("NotifyUserListCell", "unBlockListener:onSuccess:responseString:" + s);
            BaseModel baseModel = GsonHelper.fromJson(s, BaseModel.class);
            // A null parse result counts as a failure, just like a non-zero dm_error.
            if (baseModel == null || baseModel.dm_error != 0) {
                InKeLog.logInfo("NotifyUserListCell", "开启通知失败");
                restoreSwitch(0);
            } else {
                InKeLog.logInfo("NotifyUserListCell", "开启通知成功");
            }
        }
    };
    private TextHttpResponseHandler blockListener = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            InKeLog.logInfo("NotifyUserListCell", "blockListener:responseString:" + s + "throwable:" + throwable);
            // The block tap set stat to 0, so a failure restores 1 (on).
            restoreSwitch(1);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            InKeLog.logInfo("NotifyUserListCell", "blockListener:onSuccess:responseString:" + s);
            BaseModel baseModel = GsonHelper.fromJson(s, BaseModel.class);
            if (baseModel == null || baseModel.dm_error != 0) {
                InKeLog.logInfo("NotifyUserListCell", "关闭通知失败");
                restoreSwitch(1);
            } else {
                InKeLog.logInfo("NotifyUserListCell", "关闭通知成功");
            }
        }
    };
}
