/*
 * Full-screen picker for the hall area: it slides up from the bottom, shows a ChoiceAreaView, and
 * slides back down when closed. Pressing the close button stores the chosen area's name and zip in
 * PrefsCache, posts a TextHolder event on the EventBus and finishes. The activity itself is the
 * view's close listener, so the save happens only through that button.
 */
package com.quavatro.ingkee.v1.chat.ui.hall;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.main.view.HomeHallHotView;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.hall.HallAreaModel;
import com.quavatro.ingkee.v1.chat.ui.hall.view.ChoiceAreaView;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;

import de.greenrobot.event.EventBus;

public class ChoiceAreaActivity extends IngKeeBaseActivity implements View.OnClickListener {

    private ChoiceAreaView areaView;
    private void playEnterAnimation() {
    	this.overridePendingTransition(R.anim.push_bottom_in, R.anim.empyt_anim);
    }
    
    private void playExitAnimation() {
    	this.overridePendingTransition(R.anim.empyt_anim, R.anim.push_bottom_out);
    }
    
    /**
     * The exit transition is overridden after super.finish(), because overridePendingTransition
     * only applies to the transition that has just been started.
     */
    @Override
    public void finish() {
    	super.finish();
    	this.playExitAnimation();
    }
    
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_area_close:
            	// Both hall views' canRunResume flags are cleared before the new area is saved.
            	HallHotView.canRunResume = false;
            	HomeHallHotView.canRunResume = false;
                // Every area marked isChoice is written and announced in turn, so with more than
                // one marked, the last one wins in prefs and one event is posted per marked area;
                // with none marked, nothing is saved and the activity just closes.
                for (HallAreaModel model : ModelLocator.getHallModel().getAreas()) {
                    if (model.isChoice) {
                        PrefsCache.getInstance().putString("CHOICE_AREA_NAME", model.name);
                        PrefsCache.getInstance().putInt("CHOICE_AREA_ZIP", model.zip);
                        PrefsCache.getInstance().commitEdits();
                        EventBus.getDefault().post(new TextHolder(""));
                    }
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate, so the slide-up entry replaces the default opening
        // transition.
        playEnterAnimation();
        setContentView(R.layout.activity_choice_area_layout);
        areaView = (ChoiceAreaView) findViewById(R.id.choice_area_view);
        // The view is shown before the close listener is attached, so the close button has no
        // listener until onShow returns.
        areaView.onShow();
        areaView.setCloseClickListener(this);

    }
}
