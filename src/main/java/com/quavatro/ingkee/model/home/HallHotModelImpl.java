/*
 * Manages the hall area choices. getChatHallItems takes the current area list from the shared hall
 * model. removeHallItem and moveHallItem save the chosen zip to preferences and ask the hall model
 * to fetch areas for it. moveHallItem marks choices on the list last returned by getChatHallItems,
 * so that call must come first; before it the list is empty and nothing is marked.
 */
package com.quavatro.ingkee.model.home;

import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.ui.main.view.HomeHallHotView;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.hall.HallAreaModel;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * @~chinese 综合直播
 */
public class HallHotModelImpl implements ChatHallManager {

	private static final String TAG = HallHotModelImpl.class.getSimpleName();

	// 大厅Items
	private ArrayList<HallAreaModel> hallItems = new ArrayList<HallAreaModel>();

	public ArrayList<HallAreaModel> getChatHallItems() {
		hallItems = ModelLocator.getHallModel().getAreas();
		return hallItems;
	}

	public void removeHallItem(int zip) {

		PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", zip);
		PrefsCache.getInstance().commitEdits();

		ModelLocator.getHallModel().fetchHallArea(true, zip);

		HallHotView.canRunResume = false;
		HomeHallHotView.canRunResume = false;

		EventBus.getDefault().post(new TextHolder(""));
	}

	public void moveHallItem(int zip, int position) {

		PrefsCache.getInstance().putInt("CHOICE_SEX_ZIP", zip);
		PrefsCache.getInstance().commitEdits();

		ModelLocator.getHallModel().fetchHallArea(false, zip);

		for (int i = 0; i < hallItems.size(); i++) {
			// Only the item at position is marked chosen and has its name and zip saved; a
			// position outside the list leaves every item unmarked.
			if (i == position) {
				hallItems.get(i).isChoice = true;
				PrefsCache.getInstance().putString("CHOICE_AREA_NAME", hallItems.get(i).name);
				PrefsCache.getInstance().putInt("CHOICE_AREA_ZIP", hallItems.get(i).zip);
				PrefsCache.getInstance().commitEdits();
			} else {
				hallItems.get(i).isChoice = false;
			}

		}
	}
}
