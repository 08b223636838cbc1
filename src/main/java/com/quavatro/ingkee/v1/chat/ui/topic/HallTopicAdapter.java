/*
 * List adapter for a topic's live rooms, where each row is drawn by a big-picture hall holder
 * tagged "topic". Whenever setItems replaces the rows, the same list is indexed into three
 * lookups: by live id, by creator id and by live group. The lookups are rebuilt from scratch under
 * the adapter's own lock. After every notifyDataSetChanged the registered count listener, if one
 * is set, receives the new row count.
 */
package com.quavatro.ingkee.v1.chat.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall2.HallLiveBigPicHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 话题直播adapter
 * */
public class HallTopicAdapter extends ArrayListAdapter<HallItemModel> {
	/** 直播分组集合 */
	private SparseArray<ArrayList<HallItemModel>> liveGroups;

	/** 直播id map */
	private HashMap<String, HallItemModel> liveIdMap;

	/** 用户id Map */
	private SparseArray<HallItemModel> creatorMap;

	private OnCountChangedListener listener;

	public interface OnCountChangedListener {
		public void onCountChanged(int count);
	}

	public void setListener(OnCountChangedListener listener) {
		this.listener = listener;
	}

	private Context context;

	public HallTopicAdapter(Activity ac) {
		super(ac);
		this.context = ac;
		liveGroups = new SparseArray<ArrayList<HallItemModel>>();
		liveIdMap = new HashMap<String, HallItemModel>();
		creatorMap = new SparseArray<HallItemModel>();

	}

	/** 索引数据 */
	private void indexItems(List<HallItemModel> list) {
		// All three indexes are cleared and refilled inside one lock on the adapter, so any other
		// code locking on this adapter sees them rebuilt as a single step.
		synchronized (this) {
			liveGroups.clear();
			liveIdMap.clear();
			creatorMap.clear();
			for (HallItemModel liveModel : list) {
				// Rows with no live, and below those with no creator, are left out of every index
				// but stay in the adapter's rows.
				if (liveModel == null || liveModel.live == null) {
					continue;
				}
				if (liveModel.live.creator == null) {
					continue;
				}
				// Later rows with the same live id or creator id overwrite earlier ones. For
				// example, two lives by creator 7 leave only the second in creatorMap.
				liveIdMap.put(liveModel.live.id, liveModel);
				creatorMap.put(liveModel.live.creator.id, liveModel);
				// Groups are keyed by live.group, and each group list keeps its rows in arrival
				// order.
				ArrayList<HallItemModel> groupList = liveGroups.get(liveModel.live.group);
				if (groupList == null) {
					groupList = new ArrayList<HallItemModel>();
					liveGroups.put(liveModel.live.group, groupList);
				}
				groupList.add(liveModel);
			}
		}
	}

	@Override
	protected ItemHolder<HallItemModel> createViewHolder(int index,
			LayoutInflater inflater) {
		InKeLog.logInfo("HallHotAdapter", "onCreateViewHolder:position:" + index);
		return new HallLiveBigPicHolder(context, inflater, "topic");
	}

	@Override
	public void setItems(List<HallItemModel> list) {
		// Rows go to the base adapter first and are then indexed from the same list.
		super.setItems(list);
		InKeLog.logInfo("HallHotAdapter", "setData");
		indexItems(list);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		InKeLog.logInfo("HallHotAdapter", "notifyDataSetChanged");
		if (listener != null) {
			// Reports getCount after the base notification, which is the row count the list will
			// now show.
			listener.onCountChanged(this.getCount());
		}
	}
}
