/*
 * Adapter for the room share dialog, backed by its own list of RoomShareItem rather than the
 * superclass's. Each row is a RoomShareHolder that shows the item's title and icon and calls the
 * item's onClick when the row is tapped. getShareItem never returns null. An out-of-range position
 * yields an empty placeholder whose click does nothing.
 */
package com.quavatro.ingkee.ui.room.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间分享适配器
 * 
 */
public class RoomShareAdapter extends ArrayListAdapter {
	@SuppressWarnings("unused")
	private static final String TAG = RoomShareAdapter.class.getSimpleName();
	/**
	 * The adapter's data source: getCount, getItems and getShareItem all read this list, not the
	 * superclass state.
	 */
	private ArrayList<RoomShareItem> shareItems = new ArrayList<RoomShareItem>();

	public RoomShareAdapter(Activity activity) {
		super(activity);
	}

	public RoomShareItem getShareItem(int position){
		if(position<shareItems.size() && position >=0){
			return shareItems.get(position);
		}
		// Placeholder with an empty title, icon 0 and a no-op click, so callers never get null.
		return new RoomShareItem("",0) {
			
			@Override
			public void onClick() {
				
			}
		};
	}
	

	@Override
	protected ItemHolder<RoomShareItem> createViewHolder(int type, LayoutInflater flater) {

		return new RoomShareHolder(flater);
	}

	@Override
	public List<RoomShareItem> getItems() {
		return shareItems;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setItems(List list) {
		// A null or empty list is ignored and the previous items stay; only clear() empties the
		// adapter.
		if (!AppUtils.isListEmpty(list)) {
			shareItems.clear();
			shareItems.addAll(list);
		}
	}

	@Override
	public void clear() {
		// Both shareItems and the superclass state are cleared here.
		shareItems.clear();
		// Clears both the local list and the superclass state, so no stale rows remain on either
		// side.
		super.clear();
	}

	@Override
	public int getCount() {
		return shareItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getShareItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	/**
	 * Row holder that keeps the bound item so a click on the row container reaches that item.
	 */
	class RoomShareHolder extends BaseItemHolder<RoomShareItem> implements
			View.OnClickListener {

		RoomShareItem item;
		private LinearLayout container;
		private TextView title;
		private ImageView icon;

		public RoomShareHolder(LayoutInflater inflater) {
			super(inflater);
			initViews();
		}

		private void initViews() {
			container = (LinearLayout) findView(R.id.ll_room_share_item);
			title = (TextView) findView(R.id.tv_room_share_item);
			icon = (ImageView) findView(R.id.iv_room_share_item);
			container.setOnClickListener(this);
		}

		@Override
		public int getLayoutId() {
			return R.layout.room_share_dialog_item;
		}

		@Override
		public void bind(RoomShareItem item, int position) {
			if(item == null) return;
			this.item = item;
			title.setText(item.getTitle());
			icon.setImageResource(item.getIconRes());
		}

		@Override
		@Instrumented
		public void onClick(View v) {
			// The analytics agent is told about the click first, then the bound item's action runs
			// if one has been bound.
			VdsAgent.onClick(this, v);
			if(item != null){
				item.onClick();
			}
		}

	}

}
