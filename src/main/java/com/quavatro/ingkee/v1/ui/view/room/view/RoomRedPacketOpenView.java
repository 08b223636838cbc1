package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.redpacket.RedPacketGainModel;
import com.quavatro.ingkee.entity.redpacket.RedPacketHistoryModel;
import com.quavatro.ingkee.entity.redpacket.RedPacketHistoryResultModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.room.dialog.RoomRedPacketDialog;
import com.quavatro.ingkee.v1.ui.view.user.cell.RedPacketHistoryUserListCell;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

import org.apache.http.Header;

/**
 * Second stage of a room red packet: who sent it, what this user got (or why nothing), and who
 * else got how much.
 */
public class RoomRedPacketOpenView extends CustomBaseViewRelative implements OnClickListener {
    private static final String TAG = "RoomRedPacketOpenView";
    private static final int HISTORY_COUNT = 20;

    private SimpleDraweeView portraitView;
    private TextView usernameView;
    private TextView resultView;
    private TextView goldView;
    private TextView historyTipView;
    private CellAdapter<RedPacketHistoryModel> historyAdapter;
    private RoomRedPacketDialog redPacketDialog;

    public RoomRedPacketOpenView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_redpacket_open;
    }

    @Override
    protected void initViews() {
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        usernameView = (TextView) findViewById(R.id.txt_username);
        resultView = (TextView) findViewById(R.id.txt_redpacket_result);
        goldView = (TextView) findViewById(R.id.txt_redpacket_gold);
        historyTipView = (TextView) findViewById(R.id.txt_tip);
        findViewById(R.id.img_close).setOnClickListener(this);
        historyAdapter = new CellAdapter<RedPacketHistoryModel>(RedPacketHistoryUserListCell.class);
        ((ListView) findViewById(R.id.listview)).setAdapter(historyAdapter);
    }

    public void setDialog(RoomRedPacketDialog redPacketDialog) {
        this.redPacketDialog = redPacketDialog;
    }

    /** A null model means the packet could not be opened; gold 0 means it was already empty. */
    public void setData(RedPacketGainModel model, UserModel fromUser, int packetId) {
        InKeLog.logInfo(TAG, "setData:model:" + model + " packetId:" + packetId);
        if (fromUser != null) {
            if (TextUtils.isEmpty(fromUser.portrait)) {
                portraitView.setImageURI(Uri.parse("res://com.quavatro.ingkee/" + R.drawable.live_default_user));
            } else {
                ImageLoader.loadImage(portraitView, ImageUrlBuilder.buildSizedUrl(fromUser.portrait, 200, 200),
                        ImageRequest.ImageType.DEFAULT);
            }
            usernameView.setText(AppUtils.withDefaultNickName(fromUser.nick, fromUser.id));
        }
        if (model == null) {
            showResult(StringUtils.getString(R.string.room_redpacket_failure));
        } else if (model.dm_error != 0) {
            showResult(TextUtils.isEmpty(model.error_msg) ? StringUtils.getString(R.string.room_redpacket_over) : model.error_msg);
        } else if (model.gold <= 0) {
            showResult(StringUtils.getString(R.string.room_redpacket_too_slow));
        } else {
            resultView.setVisibility(GONE);
            goldView.setVisibility(VISIBLE);
            goldView.setText(String.valueOf(model.gold));
        }
        LiveCtrl.getRedPacketHistory(historyListener, packetId, 0, HISTORY_COUNT);
    }

    private void showResult(String text) {
        goldView.setVisibility(GONE);
        resultView.setVisibility(VISIBLE);
        resultView.setText(text);
    }

    private final TextHttpResponseHandler historyListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "historyListener:onSuccess:" + responseString);
            RedPacketHistoryResultModel model = GsonHelper.fromJson(responseString, RedPacketHistoryResultModel.class);
            if (model == null || model.dm_error != 0 || model.history == null || model.history.isEmpty()) {
                historyTipView.setText(StringUtils.getString(R.string.room_redpacket_no_content));
                return;
            }
            historyTipView.setText(StringUtils.getString(R.string.room_redpacket_others_luck));
            historyAdapter.setItems(model.history);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG, "historyListener:onFailure:" + responseString + " throwable:" + throwable);
            historyTipView.setText(StringUtils.getString(R.string.room_redpacket_no_content));
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.img_close && redPacketDialog != null) {
            redPacketDialog.dismiss();
        }
    }
}
