/*
 * Lets the user filter the hall by gender and pick an area, stored as preferences that other
 * screens read. onShow must run before anything else: it inflates the layout, looks up every child
 * view, registers this view on the default EventBus, and paints the saved gender choice. A gender
 * tap stores the code in "CHOICE_SEX_ZIP" (0 all, 1 female, 2 male), repaints the three options
 * and refreshes the hall model. An area tap stores the area's name and zip, posts a TextHolder
 * event, clears the canRunResume flags on the two hot-list views and finishes the hosting
 * Activity.
 */
package com.quavatro.ingkee.v1.chat.ui.hall.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.main.view.HomeHallHotView;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.hall.HallAreaModel;
import com.quavatro.ingkee.v1.chat.ui.hall.adapter.HallAreaAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChoiceAreaView extends IngKeeBaseView implements OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * The lay_* rows take the clicks, while the img_*, sex_* and tv_* views of each row are only
	 * restyled to show whether that row is selected.
	 */
	private LinearLayout lay_male;
	private LinearLayout lay_female;
	private LinearLayout lay_all;
	private ImageView img_male;
	private ImageView img_female;
	private ImageView img_all;
	private ImageView sex_male;
	private ImageView sex_female;
	private ImageView sex_all;
	private TextView tv_male;
	private TextView tv_female;
	private TextView tv_all;
	private ImageView img_close;
	/**
	 * Starts empty and is replaced in onShow by the list from the hall model, so onItemClick flags
	 * the same objects the adapter shows.
	 */
	private ArrayList<HallAreaModel> areas = new ArrayList<HallAreaModel>();
	private HallAreaAdapter adapter;
	private ListView areaList;

	public ChoiceAreaView(Context context) {
		super(context);
	}

	public ChoiceAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each row has a selected and an unselected look, each made of two drawables and a text
	 * colour; setFemale and setMale follow the same pattern.
	 */
	private void setAll(boolean isAll) {
		if (isAll) {
			img_all.setImageResource(R.drawable.choice_sex_all);
			sex_all.setImageResource(R.drawable.img_choice_all);
			tv_all.setTextColor(getResources().getColor(
					R.color.choice_sex_all));
		} else {
			img_all.setImageResource(R.drawable.choice_sex_un_all);
			sex_all.setImageResource(R.drawable.img_choice_default);
			tv_all.setTextColor(getResources().getColor(
					R.color.choice_sex_default));
		}
	}

	/**
	 * Sets one row as selected and the other two as unselected, so exactly one of the three looks
	 * selected; an id other than the three row ids changes nothing.
	 */
	private void setChoiceSex(int id) {
		switch (id) {
		case R.id.layout_choice_male:
			setFemale(false);
			setMale(true);
			setAll(false);
			break;
		case R.id.layout_choice_female:
			setFemale(true);
			setMale(false);
			setAll(false);
			break;
		case R.id.layout_choice_all:
			setFemale(false);
			setMale(false);
			setAll(true);
			break;
		default:
			break;
		}
	}

	private void setFemale(boolean isFemale) {
		if (isFemale) {
			img_female.setImageResource(R.drawable.choice_sex_femal);
			sex_female.setImageResource(R.drawable.img_choice_female);
			tv_female.setTextColor(getResources().getColor(
					R.color.choice_sex_female));
		} else {
			img_female.setImageResource(R.drawable.choice_sex_un_femal);
			sex_female.setImageResource(R.drawable.img_choice_default);
			tv_female.setTextColor(getResources().getColor(
					R.color.choice_sex_default));
		}
	}

	private void setMale(boolean isMale) {
		if (isMale) {
			img_male.setImageResource(R.drawable.choice_sex_male);
			sex_male.setImageResource(R.drawable.img_choice_male);
			tv_male.setTextColor(getResources().getColor(
					R.color.choice_sex_male));
		} else {
			img_male.setImageResource(R.drawable.choice_sex_un_male);
			sex_male.setImageResource(R.drawable.img_choice_default);
			tv_male.setTextColor(getResources().getColor(
					R.color.choice_sex_default));
		}
	}

	/**
	 * img_close is only assigned in onShow, so this must be called after onShow. It replaces the
	 * listener onShow puts on the close button.
	 */
	public void setCloseClickListener(OnClickListener listener) {
		img_close.setOnClickListener(listener);
	}

	private int savedSex;

	@Override
	public void onShow() {
		super.onShow();
		EventBus.getDefault().register(this);
		setContentView(R.layout.choice_area);

		// Defaults to 0, which the switch below shows as "all".
		savedSex = PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0);

		lay_male = (LinearLayout) this.findViewById(R.id.layout_choice_male);
		img_male = (ImageView) this
				.findViewById(R.id.img_choice_male_icon);
		sex_male = (ImageView) this
				.findViewById(R.id.img_choice_sex_male_icon);
		tv_male = (TextView) this.findViewById(R.id.tv_choice_sex_male);

		lay_female = (LinearLayout) this
				.findViewById(R.id.layout_choice_female);
		img_female = (ImageView) this
				.findViewById(R.id.img_choice_female_icon);
		sex_female = (ImageView) this
				.findViewById(R.id.img_choice_sex_female_icon);
		tv_female = (TextView) this.findViewById(R.id.tv_choice_sex_female);

		lay_all = (LinearLayout) this.findViewById(R.id.layout_choice_all);
		img_all = (ImageView) this.findViewById(R.id.img_choice_all_icon);
		sex_all = (ImageView) this
				.findViewById(R.id.img_choice_sex_all_icon);
		tv_all = (TextView) this.findViewById(R.id.tv_choice_sex_all);

		lay_male.setOnClickListener(this);
		lay_female.setOnClickListener(this);
		lay_all.setOnClickListener(this);

		// Maps the stored code to a row: 0 all, 1 female, 2 male. Any other value leaves the icons
		// as the layout defines them.
		switch (savedSex) {
		case 0:
			setChoiceSex(R.id.layout_choice_all);
			break;
		case 1:
			setChoiceSex(R.id.layout_choice_female);
			break;
		case 2:
			setChoiceSex(R.id.layout_choice_male);
			break;
		default:
			break;
		}
		img_close = (ImageView) this.findViewById(R.id.btn_area_close);
		// onClick has no case for this id, so until setCloseClickListener is called a tap on close
		// does nothing.
		img_close.setOnClickListener(this);

		areas = ModelLocator.getHallModel().getAreas();
		areaList = (ListView) this.findViewById(R.id.choiceAreaList);
		adapter = new HallAreaAdapter(areas, getContext());
		areaList.setAdapter(adapter);
		areaList.setOnItemClickListener(this);
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		InKeLog.logInfo("ChoiceAreaView", "choiceAreaView:refresh()");
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Each case repaints first, then commits the code that onShow reads back (male 2, female
		// 1, all 0), then asks the hall model to refresh with the new filter.
		switch (v.getId()) {
		case R.id.layout_choice_male:
			this.setChoiceSex(v.getId());
			PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", 2);
			PrefsCache.getInstance().commitEdits();
			ModelLocator.getHallModel().refresh(false);
			break;
		case R.id.layout_choice_female:
			this.setChoiceSex(v.getId());
			PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", 1);
			PrefsCache.getInstance().commitEdits();
			ModelLocator.getHallModel().refresh(false);
			break;
		case R.id.layout_choice_all:
			this.setChoiceSex(v.getId());
			PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", 0);
			PrefsCache.getInstance().commitEdits();
			ModelLocator.getHallModel().refresh(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Balances the register call in onShow.
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(TextHolder event) {
		InKeLog.logInfo("ChoiceAreaView", "EventBus通知=" + event.text);
		String CHOICE_AREA_LOCK_OPEN = "CHOICE_AREA_LOCK_OPEN";
		String CHOICE_AREA_LOCK_CLOSE = "CHOICE_AREA_LOCK_CLOSE";
		if (CHOICE_AREA_LOCK_OPEN.equals(CHOICE_AREA_LOCK_OPEN)) {
			areas = ModelLocator.getHallModel().getAreas();
			adapter.areas = areas;
			adapter.notifyDataSetChanged();
		} else if (CHOICE_AREA_LOCK_CLOSE.equals(CHOICE_AREA_LOCK_CLOSE)) {
			areas.clear();
			adapter.areas = areas;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// Sets the tapped row as chosen and clears the flag on every other area. Only the tapped
		// area's name and zip are written and committed. A position outside the list saves nothing
		// but still clears every flag.
		for (int i = 0; i < areas.size(); i++) {
			if (i == position) {
				areas.get(i).isChoice = true;
				PrefsCache.getInstance().putString("CHOICE_AREA_NAME",
						areas.get(i).name);
				PrefsCache.getInstance().putInt("CHOICE_AREA_ZIP",
						areas.get(i).zip);
				PrefsCache.getInstance().commitEdits();
			} else {
				areas.get(i).isChoice = false;
			}
		}
		adapter.notifyDataSetChanged();
		// Listeners are told the area changed through an empty TextHolder; the new area itself is
		// read back from the preferences.
		EventBus.getDefault().post(new TextHolder(""));

		// Clearing these static flags stops the two hot-list views from running their resume step
		// when the picker closes.
		HallHotView.canRunResume = false;
		HomeHallHotView.canRunResume = false;
		((Activity) getContext()).finish();
	}
}
