/*
 * Lets the user pick a gender filter and an area for the hall list, and keeps both choices in
 * PrefsCache. onShow inflates the layout, registers on the EventBus, restores the saved gender
 * highlight and fills the ListView from the hall model's areas. A gender tap saves the new value
 * and refreshes the hall model. An area tap marks that area, saves its name and zip, posts a
 * TextHolder event and finishes the hosting Activity. onShow must run before any other method,
 * because it assigns every view field.
 */
package com.quavatro.ingkee.v1.chat.ui.home.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.quavatro.ingkee.v1.chat.ui.home.area.HallAreaAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ChoiceAreaView extends IngKeeBaseView implements android.view.View.OnClickListener, OnItemClickListener {
	private ListView listView;
	private HallAreaAdapter adapter;
	/**
	 * Starts empty and is replaced in onShow by the hall model's area list; onItemClick changes
	 * the isChoice flags of these same objects.
	 */
	private ArrayList<HallAreaModel> areas = new ArrayList<HallAreaModel>();
	private ImageView closeButton;

	// 性别icon和文本
	private LinearLayout maleLayout;
	private ImageView maleIcon;
	private TextView maleText;
	private ImageView maleSexIcon;

	private LinearLayout femaleLayout;
	private ImageView femaleIcon;
	private TextView femaleText;
	private ImageView femaleSexIcon;

	private LinearLayout allLayout;
	private ImageView allIcon;
	private TextView allText;
	private ImageView allSexIcon;

	/**
	 * Holds the saved CHOICE_SEX_ZIP value: 0 means all, 1 means female, 2 means male, matching
	 * what onClick writes.
	 */
	private int sexSetting;

	public ChoiceAreaView(Context context) {
		super(context);
	}

	public ChoiceAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each of setAll, setFemale and setMale swaps one group's icon, badge and text colour between
	 * its selected and default look.
	 */
	private void setAll(boolean isAll) {
		if (isAll) {
			allIcon.setImageResource(R.drawable.choice_sex_all);
			allSexIcon.setImageResource(R.drawable.img_choice_all);
			allText.setTextColor(getResources().getColor(R.color.choice_sex_all));
		} else {
			allIcon.setImageResource(R.drawable.choice_sex_un_all);
			allSexIcon.setImageResource(R.drawable.img_choice_default);
			allText.setTextColor(getResources().getColor(R.color.choice_sex_default));
		}
	}

	/**
	 * Selects exactly one of the three groups and clears the other two. Ids other than the three
	 * layout ids change nothing.
	 */
	private void setChoiceSex(int layoutId) {
		switch (layoutId) {
		case R.id.layout_choice_male: // 男
			setFemale(false);
			setMale(true);
			setAll(false);
			break;
		case R.id.layout_choice_female: // 女
			setFemale(true);
			setMale(false);
			setAll(false);
			break;
		case R.id.layout_choice_all: // 全部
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
			femaleIcon.setImageResource(R.drawable.choice_sex_femal);
			femaleSexIcon.setImageResource(R.drawable.img_choice_female);
			femaleText.setTextColor(getResources().getColor(R.color.choice_sex_female));
		} else {
			femaleIcon.setImageResource(R.drawable.choice_sex_un_femal);
			femaleSexIcon.setImageResource(R.drawable.img_choice_default);
			femaleText.setTextColor(getResources().getColor(R.color.choice_sex_default));
		}
	}

	private void setMale(boolean isMale) {
		if (isMale) {
			maleIcon.setImageResource(R.drawable.choice_sex_male);
			maleSexIcon.setImageResource(R.drawable.img_choice_male);
			maleText.setTextColor(getResources().getColor(R.color.choice_sex_male));
		} else {
			maleIcon.setImageResource(R.drawable.choice_sex_un_male);
			maleSexIcon.setImageResource(R.drawable.img_choice_default);
			maleText.setTextColor(getResources().getColor(R.color.choice_sex_default));
		}
	}

	/**
	 * closeButton is only assigned in onShow, so this must be called after onShow. It replaces the
	 * listener onShow set, and onClick has no case for the close button anyway.
	 */
	public void setCloseListener(OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Registration is paired with the unregister in onDetachedFromWindow.
		EventBus.getDefault().register(this);
		setContentView(R.layout.choice_area);

		// 选择性别设置
		sexSetting = PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0);

		// 性别view
		maleLayout = (LinearLayout) findViewById(R.id.layout_choice_male);
		maleIcon = (ImageView) findViewById(R.id.img_choice_male_icon);
		maleSexIcon = (ImageView) findViewById(R.id.img_choice_sex_male_icon);
		maleText = (TextView) findViewById(R.id.tv_choice_sex_male);

		femaleLayout = (LinearLayout) findViewById(R.id.layout_choice_female);
		femaleIcon = (ImageView) findViewById(R.id.img_choice_female_icon);
		femaleSexIcon = (ImageView) findViewById(R.id.img_choice_sex_female_icon);
		femaleText = (TextView) findViewById(R.id.tv_choice_sex_female);

		allLayout = (LinearLayout) findViewById(R.id.layout_choice_all);
		allIcon = (ImageView) findViewById(R.id.img_choice_all_icon);
		allSexIcon = (ImageView) findViewById(R.id.img_choice_sex_all_icon);
		allText = (TextView) findViewById(R.id.tv_choice_sex_all);

		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		allLayout.setOnClickListener(this);

		// Any stored value outside 0 to 2 leaves all three groups as the layout drew them. For
		// example, 1 highlights female and clears male and all.
		switch (sexSetting) {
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

		closeButton = (ImageView) findViewById(R.id.btn_area_close);
		closeButton.setOnClickListener(this);

		// The adapter gets the same list instance that onItemClick walks, so a pos from the
		// ListView indexes into areas.
		areas = ModelLocator.getHallModel().getAreas();
		listView = (ListView) findViewById(R.id.choiceAreaList);
		adapter = new HallAreaAdapter(areas, getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		InKeLog.logInfo("ChoiceAreaView", "choiceAreaView:refresh()");
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// This call reports the click to the GrowingIO analytics agent before the click is
		// handled.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.layout_choice_male:
			// Each case updates the highlight first, then saves the matching code (male 2, female
			// 1, all 0). refresh(false) on the hall model then reloads it under the new filter.
			setChoiceSex(v.getId());
			PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", 2);
			PrefsCache.getInstance().commitEdits();
			ModelLocator.getHallModel().refresh(false);
			break;
		case R.id.layout_choice_female:
			setChoiceSex(v.getId());
			PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", 1);
			PrefsCache.getInstance().commitEdits();
			ModelLocator.getHallModel().refresh(false);
			break;
		case R.id.layout_choice_all:
			setChoiceSex(v.getId());
			PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", 0);
			PrefsCache.getInstance().commitEdits();
			ModelLocator.getHallModel().refresh(false);
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(TextHolder holder) {
		InKeLog.logInfo("ChoiceAreaView", "EventBus通知=" + holder.text);
		if ("CHOICE_AREA_LOCK_OPEN".equals("CHOICE_AREA_LOCK_OPEN")) {
			ArrayList<HallAreaModel> allAreas = ModelLocator.getHallModel().getAreas();
			areas = allAreas;
			adapter.areas = areas;
			adapter.notifyDataSetChanged();
		} else if ("CHOICE_AREA_LOCK_CLOSE".equals("CHOICE_AREA_LOCK_CLOSE")) {
			areas.clear();
			adapter.areas = areas;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		VdsAgent.onItemClick(this, parent, view, pos, id);
		// Exactly one area ends with isChoice true, the one at pos, and only its name and zip are
		// saved.
		for (int i = 0; i < areas.size(); i++) {
			if (i == pos) {
				areas.get(i).isChoice = true;
				PrefsCache.getInstance().putString("CHOICE_AREA_NAME", areas.get(i).name);
				PrefsCache.getInstance().putInt("CHOICE_AREA_ZIP", areas.get(i).zip);
				PrefsCache.getInstance().commitEdits();
			} else {
				areas.get(i).isChoice = false;
			}
		}
		adapter.notifyDataSetChanged();

		// An empty TextHolder is sent to every subscriber, including onEventMainThread here while
		// this view is still registered.
		EventBus.getDefault().post(new TextHolder(""));

		// Both static flags are cleared before finishing, so those hall views do not run their
		// resume logic when the user returns.
		HallHotView.canRunResume = false;
		HomeHallHotView.canRunResume = false;
		((Activity) getContext()).finish();
	}

}
