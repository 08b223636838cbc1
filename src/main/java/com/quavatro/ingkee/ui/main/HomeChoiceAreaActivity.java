/*
 * Shows the area selection screen as an activity that slides up from the bottom and slides down
 * when it finishes. onCreate plays the enter transition, inflates the layout, starts the
 * HomeChoiceAreaView through onShow, and sends a page-view log tagged with the caller's "from"
 * extra.
 */
package com.quavatro.ingkee.ui.main;

import android.os.Bundle;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.main.view.HomeChoiceAreaView;

public class HomeChoiceAreaActivity extends IngKeeBaseActivity {
    private void playEnterAnimation() {
        overridePendingTransition(R.anim.push_bottom_in, R.anim.empyt_anim);
    }

    private void playExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.push_bottom_out);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden right after super.finish(), so it applies to this
        // activity's exit.
        playExitAnimation();
    }

    /**
     * 选择地区view
     */
    private HomeChoiceAreaView choiceAreaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate, so the slide-in applies to this activity's opening
        // transition.
        playEnterAnimation();
        setContentView(R.layout.home_activity_choice_area_layout);
        choiceAreaView = (HomeChoiceAreaView) findViewById(R.id.home_choice_area_view);
        // The view is started by hand, because this activity calls onShow on it directly after
        // inflation.
        choiceAreaView.onShow();

        // 获取来源
        String from = getIntent().getStringExtra("from");
        LogReporter.getInstance().sendPageViewLog("0400", from);
    }
}
