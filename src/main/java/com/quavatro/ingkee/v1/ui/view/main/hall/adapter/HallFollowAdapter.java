/*
 * Supplies list rows from HallItemModel entries, picking one of four holders from each item's type
 * field. createViewHolder asks getItemViewType for the row's type, so the type mapping, isEnabled
 * and getViewTypeCount must stay in step. After every data change an optional listener gets the
 * new row count. A type-3 row shows a button whose tap posts a tab-switch event and sends a
 * message through the message center.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.event.TabSwitchEvent;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall2.HallFollowHolder;
import com.quavatro.ingkee.v1.ui.view.main.hall2.HallLiveBigPicHolder;
import com.quavatro.ingkee.v1.ui.view.main.hall2.HallTitleHolder;

import de.greenrobot.event.EventBus;

public class HallFollowAdapter extends ArrayListAdapter<HallItemModel> {

	public HallFollowAdapter(Activity activity) {
		super(activity);
	}

	@Override
	protected ItemHolder<HallItemModel> createViewHolder(int position, LayoutInflater inflater) {
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			return new HallLiveBigPicHolder(activity, inflater, "follow");
		case 1:
			return new HallFollowHolder(inflater, "follow");
		case 2:
			return new HallTitleHolder(inflater);
		case 3:
			return new NoLiveViewHolder(inflater);
		default:
			return new HallLiveBigPicHolder(activity, inflater, "follow");
		}
	}
	
	/**
	 * Optional; while it is null, notifyDataSetChanged skips the callback. The listener type is
	 * the interface declared in HallHotAdapter.
	 */
	private HallHotAdapter.OnCountChangedListener countListener;

	public void setCountListener(HallHotAdapter.OnCountChangedListener listener) {
		this.countListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// A null item falls back to type 0. Values returned here must stay below getViewTypeCount,
		// because the list view recycles rows by type.
		HallItemModel model = getItem(position);
		if (model == null) {
			return 0;
		} else {
			return model.type;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Matches the four types createViewHolder handles, 0 through 3.
		return 4;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows of type 2 and 3 are not clickable; every other type is.
		Object item = getItem(position);
		HallItemModel model = (HallItemModel) item;
		switch (model.type) {
		case 0:
			return true;
		case 1:
			return true;
		case 2:
			return false;
		case 3:
			return false;
		default:
			return true;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The listener is called after the base notify, with the count as it stands then.
		super.notifyDataSetChanged();
		if (this.countListener != null) {
			countListener.onCountChanged(this.getCount());
		}
	}

	/**
	 * Row used for type 3. It binds no item data and only wires its button.
	 */
	class NoLiveViewHolder extends BaseItemHolder<HallItemModel> implements View.OnClickListener {

		private Button gotoHotButton;

		public NoLiveViewHolder(LayoutInflater inflater) {
			super(inflater);
			// The button is looked up once, in the constructor, and this holder handles its
			// clicks.
			gotoHotButton = findView(R.id.btn_goto_hot);
			gotoHotButton.setOnClickListener(this);
		}

		@Override
		public void bind(HallItemModel data, int position) {
		}

		@Override
		public int getLayoutId() {
			return R.layout.home_live_item_no_live;
		}

		@Instrumented
		@Override
		public void onClick(View v) {
			// Reports the click to the GrowingIO agent before handling it.
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.btn_goto_hot:
				// 发送给首页切换到热门
				EventBus.getDefault().post(new TabSwitchEvent(1));
				// Alongside the event, message 2081 is sent through MessageCenter with zero
				// arguments and no payload.
				MessageCenter.getInstance().sendMessage(2081, 0, 0, null);
				break;
			default:
				break;
			}
		}

	}
}
