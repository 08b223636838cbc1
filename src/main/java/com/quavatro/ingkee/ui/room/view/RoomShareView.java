/*
 * Shows a share panel for a live room: a grid of share targets built by buildShareItems and handed
 * to RoomShareAdapter. show rebuilds the items, drops the secret-code item for the broadcaster and
 * slides the panel in; when that animation ends the grid becomes visible and its children animate
 * in one by one. Each item tells ShareCallback.onItemSelected and then calls ShareHelper for its
 * target with liveModel and source, so setLiveModel and setSource must run first. dismiss animates
 * the children out in reverse order, then the whole panel, and finally reports onHidden. Results
 * of QQ and Qzone shares come back through shareListener, which forwards them to MessageCenter.
 */
package com.quavatro.ingkee.ui.room.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.room.activity.RoomBaseActivity;
import com.quavatro.ingkee.ui.room.adapter.RoomShareAdapter;
import com.quavatro.ingkee.ui.room.adapter.RoomShareItem;
import com.quavatro.ingkee.v1.core.logic.share.ShareHelper;
import com.quavatro.ingkee.v1.core.logic.tencent.TencentShare;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.InkeAlertDialog;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;
import com.quavatro.ingkee.wxapi.WXShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 直播间分享View
 */
public class RoomShareView extends CustomBaseViewRelative implements View.OnClickListener, Animation.AnimationListener {
    private static final String TAG = RoomShareView.class.getSimpleName();
    private GridView gridView;
    private RoomShareAdapter shareAdapter;
    private ArrayList<RoomShareItem> shareItems;
    /**
     * Receives Tencent SDK results for QQ and Qzone shares. Which report is sent depends on
     * TencentShare's shareType when the callback runs: cancel and success are reported only when
     * it is 1, and errors when it is 0 or 1, each with its own event code. Any other value is
     * logged and nothing is sent.
     */
    public IUiListener shareListener = new IUiListener() {

        // Time of the last accepted onComplete. -1 means none yet, so the first completion is
        // never filtered.
        private long lastCompleteTime = -1;

        @Override
        public void onCancel() {
            InKeLog.logDebug(TAG, "shareListener:onCancel");
            switch (TencentShare.getInstance().shareType) {
                case 1:
                    MessageCenter.getInstance().sendEvent(50003, 2, 0, "用户取消分享");
                    break;
            }
        }

        @Override
        public void onComplete(Object response) {
            InKeLog.logDebug(TAG, "shareListener:onComplete:response:" + response.toString());

            //忽略300毫秒内重复的回调
            long currentTime = System.currentTimeMillis();

            // Completions less than 300 ms apart count as duplicates. One at t=1000 is accepted.
            // One at t=1200 is dropped and leaves lastCompleteTime at 1000. One at t=1350 is
            // accepted.
            if (-1 != lastCompleteTime) {
                if (currentTime - lastCompleteTime < 300) {
                    InKeLog.logDebug(TAG, "shareListener:onComplete:太频繁了");
                    return;
                }
            }
            lastCompleteTime = System.currentTimeMillis();

            switch (TencentShare.getInstance().shareType) {
                case 1:
                    MessageCenter.getInstance().sendEvent(50003, 1, 0, "分享成功");
                    break;
            }
        }

        @Override
        public void onError(UiError errorMsg) {
            InKeLog.logDebug(TAG, "shareListener:onError:" + errorMsg.errorMessage);
            switch (TencentShare.getInstance().shareType) {
                case 0:
                    MessageCenter.getInstance().sendEvent(50002, 4, 0, errorMsg.errorMessage);
                    break;
                case 1:
                    MessageCenter.getInstance().sendEvent(50003, 4, 0, errorMsg.errorMessage);
                    break;
            }
        }

    };
    /**
     * The context given at construction. Share calls cast it to Activity and IngKeeBaseActivity,
     * and for Weibo to RoomBaseActivity, so the view must be created with such an activity or
     * those casts throw ClassCastException.
     */
    private Context context2;
    private LiveModel liveModel;
    private ShareCallback shareCallback;
    /**
     * Passed unchanged to ShareHelper and LogReporter with each share.
     */
    private String source;
    /**
     * Kept so that show can remove this exact item from the list for a broadcaster.
     */
    private RoomShareItem secretShareItem;


    public RoomShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context2 = context;
    }

    public RoomShareView(Context context) {
        super(context);
        this.context2 = context;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Staggers the children's entrance: the first starts after 10 ms and each next one 50 ms
     * later, so with 6 children the last starts at 260 ms. Only children the GridView has
     * currently laid out are animated.
     */
    private void playItemInAnimation() {

        if (gridView != null) {
            InKeLog.logDebug(TAG, "doItemInAnimation " + gridView.getChildCount());
            int delayTime = 10;

            for (int i = 0; i < gridView.getChildCount(); i++) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
                animation.setStartOffset(delayTime);
                View childView = gridView.getChildAt(i);
                childView.startAnimation(animation);
                delayTime += 50;
            }
        }
    }

    /**
     * Runs the exit in reverse: the last child starts at 10 ms and the first child starts last.
     * When the loop reaches child 0 it schedules, 250 ms later, the exit of the whole panel, whose
     * HideAnimationListener hides the grid and calls onHidden. With a null grid or no children
     * nothing is scheduled, so onHidden is not called.
     */
    private void playItemOutAnimation() {

        if (gridView != null) {
            InKeLog.logDebug("DEBUG", "doItemOutAnimation " + gridView.getChildCount());
            int delayTime = 10;
            for (int i = gridView.getChildCount() - 1; i >= 0; i--) {
                final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                if (animation == null) {
                    return;
                }
                animation.setStartOffset(delayTime);
                // Fill-after keeps each child in its final, moved-out state instead of snapping
                // back when its animation ends.
                animation.setFillAfter(true);
                if (i == 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InKeLog.logDebug("DEBUG", "CloseItemAnimationListener onAnimationEnd");
                            Animation animationdismiss = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                            animationdismiss.setAnimationListener(new ShowAnimationListener());
                            animationdismiss.setFillAfter(true);
                            animationdismiss.setAnimationListener(new HideAnimationListener());
                            startAnimation(animationdismiss);
                        }
                    }, 250);
                } else {
                    InKeLog.logDebug("DEBUG", "doItemOutAnimation i != 0");
                }

                View childView = gridView.getChildAt(i);
                childView.startAnimation(animation);
                delayTime += 50;
            }
        }
    }

    /**
     * Builds a fresh list of six items in display order: secret code, Weibo, QQ, WeChat, Moments
     * and Qzone. Each item's onClick first notifies shareCallback, if one is set, and then runs
     * its share. The secret-code item is also stored in secretShareItem.
     */
    private ArrayList<RoomShareItem> buildShareItems() {
        ArrayList<RoomShareItem> shareItems = new ArrayList<>();
        secretShareItem = new RoomShareItem(
                "映口令",
                R.drawable.inke_share_selector
        ) {
            String secretContent;

            @Override
            public void onClick() {
                if (shareCallback != null) {
                    shareCallback.onItemSelected();
                }
                // Built at click time, so it reflects the liveModel set at that moment. The right
                // button uses this value, while the left button builds the text again.
                secretContent = buildShareContent();
                DialogUtils.showInkeAlertDialog(
                        context2,
                        StringUtils.getString(
                                R.string.inke_secretcode
                        ),
                        StringUtils.getString(
                                R.string.inke_secret_share_dialog_content
                        ),
                        StringUtils.getString(
                                R.string.inke_secret_share_wechat
                        ),
                        StringUtils.getString(
                                R.string.inke_secret_share_weibo
                        ), new InkeAlertDialog.AlertListener() {
                            @Override
                            public void onLeftClick(InkeAlertDialog inkeAlertDialog) {
                                String content = buildShareContent();
                                // A WeChat status of 0 or -1 shows the not-installed toast and
                                // reports the failure. Any other status copies the share text to
                                // the clipboard, opens WeChat and logs the share start as weixin.
                                // Text is non-empty only when liveModel is set, because
                                // buildShareContent returns an empty string otherwise. An empty
                                // text or a missing clipboard service shows a failure toast. The
                                // dialog closes in every case.
                                int wxState = WXShareUtil.checkWxStatus();
                                ClipboardManager clipboard = (ClipboardManager) context2.getSystemService(Context.CLIPBOARD_SERVICE);
                                if (wxState == 0) {
                                    ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
                                    MessageCenter.getInstance().sendEvent(50000, 4, 0, "微信没有安装");
                                } else if (wxState == -1) {
                                    InKeLog.logDebug(TAG, "微信不支持此操作");
                                    ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
                                    MessageCenter.getInstance().sendEvent(50000, 4, 0, "微信不支持此操作");
                                } else if (!TextUtils.isEmpty(content) && clipboard != null) {
                                    clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
                                    WXShareUtil.getInstance(context2).openWxApp();
                                    LogReporter.getInstance().sendStartShareLog(
                                            liveModel.id,
                                            liveModel.creator.id,
                                            ShareHelper.getShareType(liveModel),
                                            source,
                                            "weixin",
                                            "1"
                                    );
                                } else {
                                    ToastHelper.show(StringUtils.getString(R.string.share_failure));
                                }
                                inkeAlertDialog.dismiss();
                            }

                            @Override
                            public void onRightClick(InkeAlertDialog inkeAlertDialog) {
                                // Needs share text, a liveModel and its creator. It also needs
                                // context2 to be a RoomBaseActivity for its ssoHandler.
                                if (!TextUtils.isEmpty(secretContent) && null != liveModel && null != liveModel.creator) {
                                    ShareHelper.shareImageWithSinaWeibo((IngKeeBaseActivity) context2, ((RoomBaseActivity) context2).ssoHandler, secretContent, liveModel.creator.portrait, liveModel, source);
                                } else {
                                    ToastHelper.show(InKeApplication.getInstance().getString(R.string.share_failure));
                                }
                                inkeAlertDialog.dismiss();
                            }
                        }
                );
            }
        };
        shareItems.add(secretShareItem);
        shareItems.add(new RoomShareItem("微博", R.drawable.weibo_share_selector) {
            @Override
            public void onClick() {
                if (shareCallback != null) {
                    shareCallback.onItemSelected();
                }
                shareToWeibo();
            }
        });
        shareItems.add(new RoomShareItem("QQ", R.drawable.qq_share_selector) {
            @Override
            public void onClick() {
                if (shareCallback != null) {
                    shareCallback.onItemSelected();
                }
                shareToQQ();

            }
        });
        shareItems.add(new RoomShareItem("微信", R.drawable.wechat_share_selector) {
            @Override
            public void onClick() {
                if (shareCallback != null) {
                    shareCallback.onItemSelected();
                }
                shareToWechat();

            }
        });
        shareItems.add(new RoomShareItem("朋友圈", R.drawable.wechat_quan_share_selector) {
            @Override
            public void onClick() {
                if (shareCallback != null) {
                    shareCallback.onItemSelected();
                }
                shareToWechatMoments();
            }
        });
        shareItems.add(new RoomShareItem("QQ空间", R.drawable.qq_zone_share_selector) {
            @Override
            public void onClick() {
                if (shareCallback != null) {
                    shareCallback.onItemSelected();
                }
                shareToQzone();

            }
        });

        return shareItems;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.share_grid_view);
        // The cast requires getContext() to be an Activity. The adapter has no items yet; show
        // supplies them.
        shareAdapter = new RoomShareAdapter((Activity) getContext());
        gridView.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only forwards the click to VdsAgent; no other handling happens here.
        VdsAgent.onClick(this, v);
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Items are rebuilt on every call, so a secret item removed for a broadcaster comes back when
     * a viewer opens the panel next. The slide-in runs on the whole view, and
     * ShowAnimationListener then reveals the grid and staggers the children.
     */
    public void show(boolean isBroadcaster) {
        shareItems = buildShareItems();
        if (isBroadcaster && !AppUtils.isListEmpty(shareItems)) {
            shareItems.remove(secretShareItem);
        }
        shareAdapter.setItems(shareItems);
        shareAdapter.notifyDataSetChanged();
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        animation.setAnimationListener(new ShowAnimationListener());
        startAnimation(animation);

    }

    public void dismiss() {
        // Hiding finishes asynchronously after the animations; callers learn of it through
        // ShareCallback.onHidden.
        InKeLog.logDebug("DEBUG", "RoomShareView dismiss");
        playItemOutAnimation();
    }

    /**
     * 构建分享直播间的分享内容
     */
    public String buildShareContent() {
        // Returns an empty string when there is no liveModel. A missing creator gives an empty
        // nick and creator id rather than failing.
        if (liveModel == null) {
            return "";
        }

        UserModel creator = liveModel.creator;

        String nick = "";
        String creatorId = "";
        if (creator != null) {
            nick = creator.nick;
            creatorId = String.valueOf(creator.id);
        }
        String content = ShareHelper.getShareContent((IngKeeBaseActivity) context2, nick, creatorId, liveModel.city, liveModel.name, liveModel.id,
                1);
        return content;
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQzone() {
        // Only a null liveModel is checked; creator is read directly, so each share method here
        // expects a liveModel with a creator.
        if (liveModel == null) {
            return;
        }
        ShareHelper.shareLiveWithQQZone((IngKeeBaseActivity) context2, false, liveModel.creator.nick, liveModel.name, liveModel.share_addr,
                liveModel.creator.portrait, shareListener, liveModel, source);
    }

    /**
     * 分享到QQ
     */
    public void shareToQQ() {
        if (liveModel == null) {
            return;
        }
        ShareHelper.shareLiveWithQQ(
                (IngKeeBaseActivity) context2,
                false,
                liveModel.creator.nick,
                liveModel.name,
                liveModel.share_addr,
                liveModel.creator.portrait,
                shareListener,
                liveModel,
                source
        );
    }

    /**
     * 分享到微博
     */
    public void shareToWeibo() {
        if (liveModel == null) {
            return;
        }
        // Also needs context2 to be a RoomBaseActivity, for its ssoHandler.
        ShareHelper.shareLiveWithSinaWeibo((IngKeeBaseActivity) context2, ((RoomBaseActivity) context2).ssoHandler, liveModel.creator.nick, liveModel.name, liveModel.share_addr,
                liveModel.creator.portrait, null, false, liveModel, source);
    }

    /**
     * 分享給微信朋友圈
     */
    public void shareToWechatMoments() {
        if (liveModel == null) {
            return;
        }
        ShareHelper.shareLiveWithFriendCircle(
                (Activity) context2,
                liveModel.creator.nick,
                liveModel.name,
                liveModel.creator.portrait,
                liveModel.share_addr,
                liveModel,
                source
        );
    }

    /**
     * 分享给微信好友
     */
    public void shareToWechat() {
        if (liveModel == null) {
            return;
        }
        ShareHelper.shareLiveWithWeixin(
                (Activity) context2,
                liveModel.creator.nick,
                liveModel.name,
                liveModel.creator.portrait,
                liveModel.share_addr,
                liveModel,
                source
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the callback on detach means later item clicks and the end of the hide
        // animation no longer reach the owner, since both check for null.
        shareCallback = null;
    }

    /**
     * onItemSelected fires before a share starts; onHidden fires after the dismiss animation has
     * ended and the grid is gone.
     */
    public static interface ShareCallback {
        public void onHidden();

        public void onItemSelected();
    }

    /**
     * Only the end of the panel's slide-in matters: the grid becomes visible and its children
     * start their staggered entrance.
     */
    private class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            gridView.setVisibility(View.VISIBLE);
            playItemInAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    /**
     * Ends the dismiss sequence: the grid is removed from layout and then the owner is told
     * through onHidden.
     */
    private class HideAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            gridView.setVisibility(View.GONE);
            if (shareCallback != null) {
                shareCallback.onHidden();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }
}
