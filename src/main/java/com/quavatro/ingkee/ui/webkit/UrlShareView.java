/*
 * Share panel shown inside UrlShareDialog, built as a grid of five share targets. Tapping an item
 * asks the listener to dismiss, sends shareData to that target through ShareDispatcher and logs
 * the share. setShareData rebuilds the items, loads them into the adapter and slides the whole
 * view in; when that ends the grid is shown and its cells slide in one after another. hideView
 * slides the cells out in reverse and, after 250 ms, slides the whole view out, whose end hides
 * the grid and calls onDismissFinished. shareData must be set before any tap, and the context must
 * be an InKeWebActivity.
 */
package com.quavatro.ingkee.ui.webkit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.room.adapter.RoomShareAdapter;
import com.quavatro.ingkee.ui.room.adapter.RoomShareItem;
import com.quavatro.ingkee.v1.core.logic.share.QqShare;
import com.quavatro.ingkee.v1.core.logic.share.QzoneShare;
import com.quavatro.ingkee.v1.core.logic.share.ShareCallback;
import com.quavatro.ingkee.v1.core.logic.share.ShareDispatcher;
import com.quavatro.ingkee.v1.core.logic.share.ShareInfo;
import com.quavatro.ingkee.v1.core.logic.share.WeChatSessionShare;
import com.quavatro.ingkee.v1.core.logic.share.WeChatTimelineShare;
import com.quavatro.ingkee.v1.core.logic.share.WeiboShare;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

import java.util.ArrayList;

public class UrlShareView extends CustomBaseViewRelative implements View.OnClickListener, Animation.AnimationListener {
    private static final String TAG = UrlShareView.class.getSimpleName();

    /**
     * Implemented by the hosting dialog: onDismissRequested comes from an item tap,
     * onDismissFinished from the end of the hide animation.
     */
    public interface DismissListener {
        /**
         * view 请求隐藏，dialog需要进行对应处理
         */
        public void onDismissRequested();

        /**
         * view dismiss 后，执行dialog 的dismiss
         */
        public void onDismissFinished();
    }


    private GridView gridView;
    private RoomShareAdapter adapter;
    private ArrayList<RoomShareItem> shareItems;
    private DismissListener listener;
    /**
     * The constructor's context, cast to InKeWebActivity by every share method.
     */
    private Context shareContext;
    /**
     * Null until setShareData; item taps and the share methods dereference it.
     */
    private ShareInfo shareData;

    public UrlShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareContext = context;
    }

    public UrlShareView(Context context) {
        super(context);
        shareContext = context;
    }

    /**
     * Each laid-out grid cell gets its own animation instance with a growing start offset. The
     * first starts at 10 ms, the second at 60 ms and the third at 110 ms, continuing in 50 ms
     * steps.
     */
    private void animateItemsIn() {
        if (gridView != null) {
            InKeLog.logInfo(TAG, "doItemInAnimation " + gridView.getChildCount());

            long startOffsetAdd = 50;
            long startOffset = 10;
            for (int i = 0; i < gridView.getChildCount(); i++) {
                Animation inAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
                inAnim.setStartOffset(startOffset);
                gridView.getChildAt(i).startAnimation(inAnim);
                startOffset += startOffsetAdd;
            }
        }
    }

    /**
     * Runs in reverse so the last cell leaves first; with five cells the offsets are 10, 60, 110,
     * 160 and 210 ms from last to first. setFillAfter keeps each cell in its end state instead of
     * snapping back.
     */
    private void animateItemsOut() {
        if (gridView != null) {
            long startOffsetAdd = 50;
            long startOffset = 10;
            for (int i = gridView.getChildCount() - 1; i >= 0; i--) {
                Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                // If the animation cannot be loaded, the remaining cells are left as they are and
                // no hide of the whole view is scheduled.
                if (buttonAnimation == null) {
                    return;
                }
                buttonAnimation.setStartOffset(startOffset);
                buttonAnimation.setFillAfter(true);
                // Reaching the first cell schedules the slide-out of the whole view 250 ms later.
                // With no laid-out cells the loop body never runs and onDismissFinished is not
                // reached.
                if (i == 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                            buttonAnimation.setAnimationListener(new ShowAnimationListener());
                            buttonAnimation.setFillAfter(true);
                            // setAnimationListener keeps only the last listener given, so
                            // HideAnimationListener receives the end event.
                            buttonAnimation.setAnimationListener(new HideAnimationListener());
                            startAnimation(buttonAnimation);
                        }
                    }, 250);
                }
                gridView.getChildAt(i).startAnimation(buttonAnimation);
                startOffset += startOffsetAdd;
            }
        }
    }

    /**
     * Items are created in a fixed order. Each tap requests the dismiss first, then shares, then
     * reports with its own type string and shareData.targetUrl. With shareData still null, the
     * share call throws.
     */
    private ArrayList<RoomShareItem> buildShareItems() {
        ArrayList<RoomShareItem> shareScreenItems = new ArrayList<RoomShareItem>();

        // 构造item
        RoomShareItem item = new RoomShareItem("微博", R.drawable.weibo_share_selector) {
            @Override
            public void onClick() {
                if (listener != null)
                    listener.onDismissRequested();
                shareToWeibo();
                reportShare("weibo", shareData.targetUrl);
            }

        };
        shareScreenItems.add(item);

        item = new RoomShareItem("QQ", R.drawable.qq_share_selector) {
            @Override
            public void onClick() {
                if (listener != null)
                    listener.onDismissRequested();
                shareToQQ();
                reportShare("qq", shareData.targetUrl);
            }
        };
        shareScreenItems.add(item);

        item = new RoomShareItem("微信", R.drawable.wechat_share_selector) {
            @Override
            public void onClick() {
                if (listener != null)
                    listener.onDismissRequested();
                shareToWeixin();
                reportShare("weixin", shareData.targetUrl);
            }
        };
        shareScreenItems.add(item);

        item = new RoomShareItem("朋友圈", R.drawable.wechat_quan_share_selector) {
            @Override
            public void onClick() {
                if (listener != null)
                    listener.onDismissRequested();
                shareToWeixinZone();
                reportShare("weixin_zone", shareData.targetUrl);
            }
        };
        shareScreenItems.add(item);

        item = new RoomShareItem("QQ空间", R.drawable.qq_zone_share_selector) {
            @Override
            public void onClick() {
                if (listener != null)
                    listener.onDismissRequested();
                shareToQQZone();
                reportShare("qq_zone", shareData.targetUrl);
            }
        };
        shareScreenItems.add(item);

        return shareScreenItems;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.share_grid_view);
        shareItems = buildShareItems();
        // The adapter starts without items, and setShareData supplies them later. The cast
        // requires the view's context to be an Activity.
        adapter = new RoomShareAdapter((Activity) getContext());
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only passes the click to the instrumentation agent; each item handles its own tap.
        VdsAgent.onClick(this, v);
        // 此处不处理点击事件了，直接监听内部的按钮
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so animation ends that arrive after detaching do not call back into the dialog.
        listener = null;
    }

    /**
     * Each call replaces the items and replays the entrance. The whole view slides in, and
     * ShowAnimationListener then shows the grid and animates the cells.
     */
    public void setShareData(ShareInfo shareInfo) {
        shareData = shareInfo;
        shareItems = buildShareItems();
        adapter.setItems(shareItems);
        adapter.notifyDataSetChanged();
        Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        buttonAnimation.setAnimationListener(new ShowAnimationListener());
        startAnimation(buttonAnimation);
    }

    /**
     * Items pass shareData.targetUrl as shareLiveId and their own type string as type; the
     * remaining arguments are constants passed as they stand.
     */
    public void reportShare(String type, String shareLiveId) {
        LogReporter.getInstance().sendStartShareLog(
                shareLiveId,
                0,
                null,
                "ticker",
                type,
                "0");
    }

    private class ShowAnimationListener implements Animation.AnimationListener {
        /**
         * Notifies the end of the animation.
         *
         * @param animation The animation which reached its end.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            // The grid is made visible only after the panel's own entrance ends, so the cells
            // animate in on a visible grid.
            gridView.setVisibility(View.VISIBLE);
            animateItemsIn();
        }

        /**
         * Notifies the repetition of the animation.
         *
         * @param animation The animation which was repeated.
         */
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Notifies the start of the animation.
         *
         * @param animation The started animation.
         */
        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    private class HideAnimationListener implements Animation.AnimationListener {

        /**
         * Notifies the end of the animation.
         *
         * @param animation The animation which reached its end.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            // Hiding the grid and then notifying the listener lets UrlShareDialog finish its real
            // dismiss.
            gridView.setVisibility(View.GONE);
            if (listener != null)
                listener.onDismissFinished();
        }

        /**
         * Notifies the repetition of the animation.
         *
         * @param animation The animation which was repeated.
         */
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Notifies the start of the animation.
         *
         * @param animation The started animation.
         */
        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Called from UrlShareDialog.dismiss(); the dialog stays open until the hide animation ends.
     */
    public void hideView() {
        InKeLog.logInfo(TAG, "RoomShareView dismiss");
        animateItemsOut();
    }

    /**
     * Reads the title, image URL and target URL from shareData and stops silently if any is null
     * or empty. Otherwise a fresh ShareInfo with an empty third field goes to a new
     * ShareDispatcher with this method's share target. The callback ignores completion, cancel and
     * errors, so the panel gets no outcome. The cast of shareContext fails unless the view was
     * built with an InKeWebActivity.
     */
    public void shareToQQZone() {
        final String title;
        final String imageUrl;
        final String jumpUrl;
        title = this.shareData.title;
        imageUrl = this.shareData.imageUrl;
        jumpUrl = this.shareData.targetUrl;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        new ShareDispatcher().share(new QzoneShare(),
                (InKeWebActivity) shareContext,
                new ShareInfo(title, imageUrl, "", jumpUrl),
                new ShareCallback() {
                    @Override
                    public void onComplete(Object obj) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(int code) {
                    }
                }
        );
    }

    /**
     * Same steps as shareToQQZone; only the share target class differs.
     */
    public void shareToQQ() {
        final String title;
        final String imageUrl;
        final String jumpUrl;
        title = this.shareData.title;
        imageUrl = this.shareData.imageUrl;
        jumpUrl = this.shareData.targetUrl;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        new ShareDispatcher().share(new QqShare(),
                (InKeWebActivity) shareContext,
                new ShareInfo(title, imageUrl, "", jumpUrl),
                new ShareCallback() {
                    @Override
                    public void onComplete(Object obj) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(int code) {
                    }
                }

        );
    }

    /**
     * Same steps as shareToQQZone; only the share target class differs.
     */
    public void shareToWeibo() {
        final String title;
        final String imageUrl;
        final String jumpUrl;
        title = this.shareData.title;
        imageUrl = this.shareData.imageUrl;
        jumpUrl = this.shareData.targetUrl;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        new ShareDispatcher().share(new WeiboShare(),
                (InKeWebActivity) shareContext,
                new ShareInfo(title, imageUrl, "", jumpUrl),
                new ShareCallback() {
                    @Override
                    public void onComplete(Object obj) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(int code) {
                    }
                }
        );
    }

    /**
     * Same steps as shareToQQZone; only the share target class differs.
     */
    public void shareToWeixinZone() {
        final String title;
        final String imageUrl;
        final String jumpUrl;
        title = this.shareData.title;
        imageUrl = this.shareData.imageUrl;
        jumpUrl = this.shareData.targetUrl;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        new ShareDispatcher().share(new WeChatTimelineShare(),
                (InKeWebActivity) shareContext,
                new ShareInfo(title, imageUrl, "", jumpUrl),
                new ShareCallback() {
                    @Override
                    public void onComplete(Object obj) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(int code) {
                    }
                }
        );
    }

    /**
     * Same steps as shareToQQZone; only the share target class differs.
     */
    public void shareToWeixin() {
        final String title;
        final String imageUrl;
        final String jumpUrl;
        title = this.shareData.title;
        imageUrl = this.shareData.imageUrl;
        jumpUrl = this.shareData.targetUrl;
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        new ShareDispatcher().share(new WeChatSessionShare(),
                (InKeWebActivity) shareContext,
                new ShareInfo(title, imageUrl, "", jumpUrl),
                new ShareCallback() {
                    @Override
                    public void onComplete(Object obj) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(int code) {
                    }
                }
        );
    }
}
