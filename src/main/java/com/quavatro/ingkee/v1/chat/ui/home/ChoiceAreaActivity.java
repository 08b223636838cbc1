/*
 * Full-screen host for the area picker: it slides the screen up from the bottom on create and down
 * on finish, and handles the close button. On close it clears the hot-list resume flags, saves
 * each area the hall model marks as chosen into preferences, posts a TextHolder event for each,
 * and finishes.
 */
package com.quavatro.ingkee.v1.chat.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.main.view.HomeHallHotView;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.hall.HallAreaModel;
import com.quavatro.ingkee.v1.chat.ui.home.view.ChoiceAreaView;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChoiceAreaActivity extends IngKeeBaseActivity implements
		OnClickListener {
	private ChoiceAreaView areaView;

	@Override
	public void finish() {
		// overridePendingTransition has to follow super.finish() to apply to this exit, so the
		// order of these two calls matters.
		super.finish();
		this.exitAnimation();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// If no area is flagged, nothing is saved or posted and the screen just closes. If several
		// are flagged, each is written in turn and the last one stays in the preferences.
		case R.id.btn_area_close:
			HallHotView.canRunResume = false;
			HomeHallHotView.canRunResume = false;
			ArrayList<HallAreaModel> areas = ModelLocator.getHallModel()
					.getAreas();
			for (HallAreaModel area : areas) {
				if (area.isChoice) {
					PrefsCache.getInstance().putString("CHOICE_AREA_NAME",
							area.name);
					PrefsCache.getInstance().putInt("CHOICE_AREA_ZIP",
							area.zip);
					PrefsCache.getInstance().commitEdits();
					EventBus.getDefault().post(new TextHolder(""));
				}
			}
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The enter transition is set before the layout is inflated, as the screen starts.
		this.enterAnimation();
		setContentView(R.layout.activity_choice_area_home_layout);
		areaView = (ChoiceAreaView) findViewById(R.id.choice_area_view);
		// onShow is called on the view before the close listener is attached to it.
		areaView.onShow();
		areaView.setCloseListener(this);
	}

	private void enterAnimation() {
		overridePendingTransition(R.anim.push_bottom_in, R.anim.empyt_anim);
	}

	private void exitAnimation() {
		overridePendingTransition(R.anim.empyt_anim, R.anim.push_bottom_out);
	}
}
