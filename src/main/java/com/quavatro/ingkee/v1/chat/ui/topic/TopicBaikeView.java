/*
 * Page showing a verified user's encyclopedia entry in three sections: name with intro, past
 * experience, and performances, all taken from the VerifyInfo in the view parameter. onShow
 * inflates the layout, looks up every view and then fills each section. A section whose text is
 * empty is hidden instead of shown blank. The back button goes to the hosting activity's back
 * handling.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.model.home.VerifyInfo;

/**
 * 话题百科
 */
public class TopicBaikeView extends IngKeeBaseView implements View.OnClickListener {

    private ImageButton backButton;

    private TextView titleView;

    private VerifyInfo verifyInfo;

    private View nameLayout;
    private TextView nameText;
    private TextView nameDescText;

    private View oldLayout;
    private TextView oldDescText;

    private View actionLayout;
    private TextView actionDescText;

    public TopicBaikeView(Context context) {
        super(context);
    }

    private void setTitle(String title) {
        // A null or empty title falls back to a fixed default caption.
        titleView.setText(TextUtils.isEmpty(title) ? "百度百科" : title);
    }

    private void setNameInfo(String name, String desc) {
        // The section is hidden only when both name and intro are empty. If either has text, both
        // views are set and the empty one shows blank.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(desc)) {
            nameLayout.setVisibility(View.GONE);
        } else {
            nameText.setText(name);
            nameDescText.setText(desc);
        }
    }

    private void setOldDesc(String desc) {
        // Visibility is never set back to VISIBLE in these setters, so a hidden section stays
        // hidden for this view's life.
        if (TextUtils.isEmpty(desc)) {
            oldLayout.setVisibility(View.GONE);
        } else {
            oldDescText.setText(desc);
        }
    }

    private void setActionDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            actionLayout.setVisibility(View.GONE);
        } else {
            actionDescText.setText(desc);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The layout must be inflated before the lookups below. The setters run last because they
        // touch the fields those lookups fill.
        setContentView(R.layout.topic_baike_layout);
        // The data is cast to VerifyInfo and its fields are read directly, so the caller must pass
        // one.
        verifyInfo = (VerifyInfo) getViewParam().data;
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        // realName serves both as the page title and, further down, as the name line.
        setTitle(verifyInfo.realName);

        nameLayout = findViewById(R.id.baike_name_layout);
        nameText = (TextView) findViewById(R.id.baike_name);
        nameDescText = (TextView) findViewById(R.id.baike_name_desc);

        oldLayout = findViewById(R.id.baike_old_layout);
        oldDescText = (TextView) findViewById(R.id.baike_old_desc);

        actionLayout = findViewById(R.id.baike_action_layout);
        actionDescText = (TextView) findViewById(R.id.baike_action_desc);

        setNameInfo(verifyInfo.realName, verifyInfo.baikeIntro);
        setOldDesc(verifyInfo.baikeExp);
        setActionDesc(verifyInfo.baikePerformance);
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Each click is first reported to the instrumentation agent and then dispatched by view
        // id. Only the back button is handled.
        switch (view.getId()) {

            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            default:
        }

    }
}
