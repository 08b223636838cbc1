/*
 * Lets the user pick a sex filter (male, female or all) and then an area from a list. onShow
 * inflates the layout, reads the stored sex code from ChoiceSexPresenter, builds the views,
 * fetches areas from the hall model and registers on the default EventBus. Area data returns
 * through onMessages into the shared areas list behind the adapter. The codes are 2 for male, 1
 * for female and 0 for all, both for fetchHallArea and for the saved choice. Closing saves the sex
 * code; tapping an area saves the sex and position pair, posts an empty TextHolder, clears two
 * resume flags and finishes the host activity.
 */
package com.quavatro.ingkee.ui.main.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.home.presenter.ChoiceSexPresenter;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.main.contract.HallMessageCallback;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.hall.HallAreaModel;
import com.quavatro.ingkee.v1.chat.ui.hall.adapter.HallAreaAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HomeChoiceAreaView extends IngKeeBaseView implements View.OnClickListener, AdapterView.OnItemClickListener, HallMessageCallback {
    private static final String TAG = HomeChoiceAreaView.class.getSimpleName();
    /**
     * Passed to the adapter at construction; onMessages refills this same list in place and
     * notifies rather than replacing it.
     */
    private ArrayList<HallAreaModel> areas = new ArrayList<HallAreaModel>();
    private HallAreaAdapter adapter;
    private ListView areaList;
    private ImageView closeButton;
    private LinearLayout maleLayout;
    private ImageView maleIcon;
    private ImageView maleSexIcon;
    private TextView maleText;
    private LinearLayout femaleLayout;
    private ImageView femaleIcon;
    private ImageView femaleSexIcon;
    private TextView femaleText;
    private LinearLayout allLayout;
    private ImageView allIcon;
    private ImageView allSexIcon;
    private TextView allText;
    /**
     * Current sex code: 2 male, 1 female, 0 all. It is read from the presenter in onShow and
     * updated on each sex tap.
     */
    private int choicedSex;
    /**
     * Created during field initialization with this view as its callback, before any layout
     * exists.
     */
    private ChoiceSexPresenter presenter = new ChoiceSexPresenter(this);

    public HomeChoiceAreaView(Context context) {
        super(context);
    }

    public HomeChoiceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls findViewById, so it must run after setContentView in onShow.
     */
    private void initViews() {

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

        closeButton = (ImageView) findViewById(R.id.btn_area_close);
        closeButton.setOnClickListener(this);

        areaList = (ListView) findViewById(R.id.choiceAreaList);
        areaList.setOnItemClickListener(this);
        adapter = new HallAreaAdapter(areas, this.getContext());
        presenter.loadChoiceSex();
        areaList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Restores the highlight from the stored code. setChoiceSex also fetches areas, so
        // onShow's own fetch repeats the request with the same code. A code other than 0, 1 or 2
        // leaves nothing highlighted here.
        switch (choicedSex) {
            case 2:
                setChoiceSex(R.id.layout_choice_male);
                break;
            case 1:
                setChoiceSex(R.id.layout_choice_female);
                break;
            case 0:
                setChoiceSex(R.id.layout_choice_all);
                break;
        }
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * setAll, setFemale and setMale each switch one option between its highlighted and default
     * icons and text color.
     */
    private void setAll(boolean set) {
        if (set) {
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
     * Highlights exactly one option and fetches areas with its code, for example the female layout
     * gives code 1. An id outside the three layouts changes nothing.
     */
    private void setChoiceSex(final int layoutId) {
        switch (layoutId) {
            case R.id.layout_choice_male:
                setFemale(false);
                setMale(true);
                setAll(false);
                ModelLocator.getHallModel().fetchHallArea(false, 2);
                break;
            case R.id.layout_choice_female:
                setFemale(true);
                setMale(false);
                setAll(false);
                ModelLocator.getHallModel().fetchHallArea(false, 1);
                break;
            case R.id.layout_choice_all:
                setFemale(false);
                setMale(false);
                setAll(true);
                ModelLocator.getHallModel().fetchHallArea(false, 0);
                break;
        }
    }

    private void setFemale(boolean set) {
        if (set) {
            femaleIcon.setImageResource(R.drawable.choice_sex_femal);
            femaleSexIcon.setImageResource(R.drawable.img_choice_female);
            femaleText.setTextColor(getResources().getColor(R.color.choice_sex_female));
        } else {
            femaleIcon.setImageResource(R.drawable.choice_sex_un_femal);
            femaleSexIcon.setImageResource(R.drawable.img_choice_default);
            femaleText.setTextColor(getResources().getColor(R.color.choice_sex_default));
        }
    }

    private void setMale(boolean set) {
        if (set) {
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
     * Null or empty input leaves the list cleared; the adapter is notified in both cases.
     */
    @Override
    public void onMessages(ArrayList<HallAreaModel> listItems) {
        areas.clear();
        if (!AppUtils.isListEmpty(listItems)) {
            areas.addAll(listItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters: the layout must exist before initViews looks up views, and choicedSex must be
     * read before initViews restores the highlight.
     */
    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.choice_area);
        choicedSex = presenter.getChoiceSex();
        initViews();
        ModelLocator.getHallModel().fetchHallArea(false, choicedSex);
        registerEventBus();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_area_close:
                presenter.saveChoiceSex(choicedSex);
                ((Activity) getContext()).finish();
                break;
            case R.id.layout_choice_male:
                setChoiceSex(v.getId());
                choicedSex = 2;
                break;
            case R.id.layout_choice_female:
                setChoiceSex(v.getId());
                choicedSex = 1;
                break;
            case R.id.layout_choice_all:
                setChoiceSex(v.getId());
                choicedSex = 0;
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }

    /**
     * Only the two named texts reload the stored sex choice; any other text, including the empty
     * one posted by onItemClick, is just logged.
     */
    public void onEventMainThread(TextHolder event) {
        InKeLog.logInfo(TAG, "EventBus通知=" + event.text);
        if ("CHOICE_HALL_AREA_CHANGE".equals(event.text) || "GOTO_CHOICE_AREA".equals(event.text)) {
            presenter.loadChoiceSex();
            InKeLog.logInfo("HallManagerImpl", "onEventMainThread CHOICE_AREA_LOCK_OPEN 刷新地区列表" + areas.size());
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        VdsAgent.onItemClick(this, adapterView, view, position, id);
        InKeLog.logInfo("DEBUG", "mChoicedSex " + choicedSex + "position " + position);
        presenter.saveChoiceSexPair(choicedSex, position);
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new TextHolder(""));
        // Clears static resume flags on two hall views before the activity finishes.
        HallHotView.canRunResume = false;
        HomeHallHotView.canRunResume = false;
        ((Activity) getContext()).finish();
    }
}
