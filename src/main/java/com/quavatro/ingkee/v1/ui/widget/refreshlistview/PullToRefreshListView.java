/*
 * A list view with a pull-down header that restyles one header layout through three listener
 * callbacks: pulling, refreshing and reset. The pulling callback loads and starts a frame
 * animation on the icon and stores it in a field. The refreshing callback shows a spinner and
 * loading text, swaps in a static logo and stops that stored animation. The reset callback
 * restores the pull text and a grey logo and hides the spinner. Drawing is wrapped so that an
 * index error thrown while drawing children does not escape.
 */
package com.quavatro.ingkee.v1.ui.widget.refreshlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;

public class PullToRefreshListView extends RefreshableListView {

    /**
     * Shared by the listener callbacks and null until the first pull-progress call. The refreshing
     * callback checks for null because it can run before any animation has been loaded.
     */
    private AnimationDrawable refreshAnimation = null;

    public PullToRefreshListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor runs this after super returns. Because the method is protected, a
        // subclass override runs before that subclass's own field initializers.
        this.initRefreshFeature(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initRefreshFeature(context);
    }

    public PullToRefreshListView(Context context) {
        super(context);
        this.initRefreshFeature(context);
    }

    protected void initRefreshFeature(Context context) {
        setTopContentView(R.layout.pull_to_refresh);
        topContentView.setBackgroundResource(R.color.transparent_color);
        setRefreshListener(new RefreshListener() {

            @Override
            public void onRefreshing(View view) {
                InKeLog.logInfo("PullToRefreshListView", "addPullDownRefreshFeature:onViewUpdating");
                // The view passed in must contain all three ids. findViewById returns null for a
                // missing id, and the calls below would then throw a NullPointerException.
                TextView refreshText = (TextView) view.findViewById(R.id.refresh_text);
                ImageView refreshIcon = (ImageView) view.findViewById(R.id.refresh_icon);
                ProgressBar refreshLoading = (ProgressBar) view.findViewById(R.id.refresh_loading);
                refreshLoading.setVisibility(View.VISIBLE);
                refreshText.setText(StringUtils.getString(R.string.loading_text));
                // clearAnimation only removes a view Animation, not AnimationDrawable frames. The
                // frame animation is stopped separately below.
                refreshIcon.clearAnimation();
                refreshIcon.setImageResource(R.drawable.refresh_logo_color);
                if (refreshAnimation != null && refreshAnimation.isRunning()) {
                    refreshAnimation.stop();
                }
            }

            @Override
            public void onPullProgress(View view, boolean canUpdate) {
                InKeLog.logInfo("PullToRefreshListView", "addPullDownRefreshFeature:onViewChanged:canUpdate:" + canUpdate);
                ImageView refreshIcon = (ImageView) view.findViewById(R.id.refresh_icon);
                // true selects the pull-down animation and false selects the pull-up one. The cast
                // throws a ClassCastException if the resource is not a frame animation.
                if (canUpdate) {
					refreshAnimation = (AnimationDrawable) getContext().getResources()
							.getDrawable(R.anim.pull_down_ani);
                } else {
					refreshAnimation = (AnimationDrawable) getContext().getResources()
							.getDrawable(R.anim.pull_up_ani);
                }
                // start() does nothing while the animation is already running, so stopping first
                // lets the call below run it again.
                if (refreshAnimation.isRunning()) {
                    refreshAnimation.stop();
                }
                refreshIcon.setImageDrawable(refreshAnimation);
                refreshAnimation.start();
            }

            @Override
            public void onPullUpReset(View view) {
                InKeLog.logInfo("PullToRefreshListView",
                        "addPullDownRefreshFeature:onViewUpdateFinish");
                TextView refreshText = (TextView) view
                        .findViewById(R.id.refresh_text);
                ImageView refreshIcon = (ImageView) view
                        .findViewById(R.id.refresh_icon);
                ProgressBar refreshLoading = (ProgressBar) view
                        .findViewById(R.id.refresh_loading);
                refreshText.setText(StringUtils
                        .getString(R.string.pull_refresh_down));
                // INVISIBLE keeps the spinner's layout space, so the text and icon stay in place.
                refreshLoading.setVisibility(View.INVISIBLE);
                refreshIcon.setVisibility(View.VISIBLE);
                refreshIcon.setImageResource(R.drawable.refresh_logo_grey);
            }

        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only an IndexOutOfBoundsException is caught; the rest of that child drawing is skipped
        // and the stack trace printed. Every other exception still propagates.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {

            e.printStackTrace();
        }
    }
}
