/*
 * Thin presenter that forwards list edits to HallHotModelImpl and reads one stored integer.
 * removeHallItem and moveHallItem change the model by position, and loadChoiceSex hands the
 * model's current items to the view.
 */
package com.quavatro.ingkee.home.presenter;

import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.model.home.ChatHallManager;
import com.quavatro.ingkee.model.home.HallHotModelImpl;
import com.quavatro.ingkee.ui.main.contract.HallMessageCallback;

import java.util.ArrayList;

public class ChoiceSexPresenter {

	private static final String TAG = ChoiceSexPresenter.class.getSimpleName();
	private HallMessageCallback choiceView;

	private ChatHallManager choiceModel;

	public ChoiceSexPresenter(HallMessageCallback choiceView) {
		choiceModel = new HallHotModelImpl();
		this.choiceView = choiceView;
	}

	public int getChoiceSex() {
		// Returns 0 when the key has never been stored.
		return PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0);
	}

	public void saveChoiceSex(int toPos) {
		choiceModel.removeHallItem(toPos);
	}

	public void saveChoiceSexPair(int fromPos, int toPos) {
		choiceModel.moveHallItem(fromPos, toPos);
	}

	public void loadChoiceSex() {
		ArrayList messages = choiceModel.getChatHallItems();
		// With a null view the items are still fetched but dropped.
		if (choiceView != null) {
			choiceView.onMessages(messages);
		}
	}
}
