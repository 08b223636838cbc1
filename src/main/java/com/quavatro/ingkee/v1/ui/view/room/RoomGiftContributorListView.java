/*
 * Hosts a GiftContributorListView under a title bar with a back button. It hands its own view
 * param, which holds the user id, to the embedded list and forwards onShow and onLoadFinished to
 * it. As a result, the list's first request goes out only after this view's onLoadFinished.
 */
package com.quavatro.ingkee.v1.ui.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.manager.UserManager;

public class RoomGiftContributorListView extends IngKeeBaseView implements OnClickListener {
    private ImageButton backButton;
    private GiftContributorListView contributorList;
    private TextView titleText;
    private int userId;

    public RoomGiftContributorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomGiftContributorListView(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.room_gift_contributor_list);
        // Parsed here only for the log line; the embedded list parses the same param itself.
        this.userId = Integer.parseInt(getViewParam().data.toString());
        InKeLog.logInfo("RoomGiftContributorListView", "userid:" + UserManager.getInstance().getUid() + "mUserId:" + this.userId);
        this.backButton = (ImageButton) findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.titleText = (TextView) findViewById(R.id.title);
        this.titleText.setText(StringUtils.getString(R.string.room_contributor_contributors));
        this.contributorList = (GiftContributorListView) findViewById(R.id.contributor_list);
        this.contributorList.setViewParam(getViewParam());
        // The embedded list is driven by hand: this call builds its views, and onLoadFinished
        // below depends on contributorList having been assigned here.
        this.contributorList.onShow();
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        this.contributorList.onLoadFinished();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The back handler casts the context to IngKeeBaseActivity and throws
            // ClassCastException for any other context.
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                return;
            default:
                return;
        }
    }
}
