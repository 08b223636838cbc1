/*
 * Supplies list rows from HallItemModel entries and keeps three lookups over them: items by live
 * group, by room id and by creator id. setItems replaces the list and rebuilds all three while
 * holding the adapter's lock. regroup rebuilds only the groups from the current items, without
 * locking. Type-2 rows use an announcement holder with a square, screen-wide cover that opens a
 * notice dialog when tapped; other types use the big-picture holder. After each
 * notifyDataSetChanged, an optional listener receives the new count.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.LiveAnnouncementModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;
import com.quavatro.ingkee.v1.ui.view.main.dialog.LiveAdvanceNoticeDialog;
import com.quavatro.ingkee.v1.ui.view.main.hall2.HallLiveBigPicHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HallHotAdapter extends ArrayListAdapter<HallItemModel> {

	/**
	 * Keyed by model.live.group; each list keeps its items in the adapter's list order.
	 */
	private SparseArray<ArrayList<HallItemModel>> groupedItems = new SparseArray<ArrayList<HallItemModel>>();

	/**
	 * For a duplicate room id or creator id, both indexes keep the last item seen, since put
	 * overwrites the earlier entry.
	 */
	private HashMap<String, HallItemModel> roomIdIndex = new HashMap<String, HallItemModel>();
	private SparseArray<HallItemModel> creatorIndex = new SparseArray<HallItemModel>();

	/**
	 * Read once from the activity at construction. AnnouncementViewHolder uses it for both the
	 * width and the height of its cover.
	 */
	private int screenWidth;

	public HallHotAdapter(Activity activity) {
		super(activity);
		screenWidth = AppUtils.getScreenWidth(activity);
	}

	@Override
	protected ItemHolder<HallItemModel> createViewHolder(int position, LayoutInflater inflater) {
		// Only type 2 gets its own holder; 0, 1 and any other type fall to the big-picture holder.
		InKeLog.logInfo("HallHotAdapter", "onCreateViewHolder:position:" + position);
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			return new HallLiveBigPicHolder(activity, inflater, "hot");
		case 2:
			return new AnnouncementViewHolder(inflater);
		default:
			return new HallLiveBigPicHolder(activity, inflater, "hot");
		}
	}

	/**
	 * Items lacking live or live.creator are left out of all three structures, though they stay in
	 * the adapter's list. Because everything is cleared first, an empty list leaves every index
	 * empty.
	 */
	private void indexItems(List<HallItemModel> data) {
		// Holding the adapter's monitor keeps other code that synchronizes on this adapter from
		// seeing the structures half rebuilt.
		synchronized (this) {
			groupedItems.clear();
			roomIdIndex.clear();
			creatorIndex.clear();
			for (HallItemModel model : data) {
				if (model != null && model.live != null && model.live.creator != null) {
					roomIdIndex.put(model.live.id, model);
					creatorIndex.put(model.live.creator.id, model);
					ArrayList<HallItemModel> temp = groupedItems.get(model.live.group);
					if (temp == null) {
						temp = new ArrayList<HallItemModel>();
						groupedItems.put(model.live.group, temp);
					}
					temp.add(model);
				}
			}
		}
	}

	/**
	 * Returns the stored list itself, not a copy, or null when no indexed item has that group.
	 */
	public ArrayList<HallItemModel> getGroupItems(int group) {
		ArrayList<HallItemModel> list = groupedItems.get(group);
		return list;
	}

	private OnCountChangedListener countListener;

	public void setCountListener(OnCountChangedListener listener) {
		this.countListener = listener;
	}

	@Override
	public void setItems(List<HallItemModel> data) {
		super.setItems(data);
		InKeLog.logInfo("HallHotAdapter", "setData");
		indexItems(data);
	}

	/**
	 * Hands out the map itself, so a caller's changes affect the adapter's index, and the next
	 * setItems clears it.
	 */
	public HashMap<String, HallItemModel> getRoomIdIndex() {
		return roomIdIndex;
	}

	/**
	 * Also returned directly. Its keys are creator ids, with the last item per creator winning.
	 */
	public SparseArray<HallItemModel> getCreatorIndex() {
		return creatorIndex;
	}

	/**
	 * 按 group 重新分组当前数据，本方法不加锁
	 */
	public void regroup() {
		// Only groupedItems is rebuilt; roomIdIndex and creatorIndex keep whatever the last
		// setItems put there.
		List<HallItemModel> data = this.getItems();
		groupedItems.clear();
		for (HallItemModel model : data) {
			if (model != null && model.live != null && model.live.creator != null) {
				ArrayList<HallItemModel> temp = groupedItems.get(model.live.group);
				if (temp == null) {
					temp = new ArrayList<HallItemModel>();
					groupedItems.put(model.live.group, temp);
				}
				temp.add(model);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// A null item falls back to type 0. Values must stay below 3, the count declared in
		// getViewTypeCount.
		HallItemModel model = getItem(position);
		InKeLog.logInfo("HallHotAdapter", "getItemViewType:model:" + model);
		if (model == null) {
			return 0;
		} else {
			return model.type;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Covers types 0, 1 and 2; type 1 shares the big-picture holder with type 0.
		return 3;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		InKeLog.logInfo("HallHotAdapter", "notifyDataSetChanged");
		if (this.countListener != null) {
			countListener.onCountChanged(this.getCount());
		}
	}

	/**
	 * Row for type 2, filled from the item's announce field instead of its live data.
	 */
	class AnnouncementViewHolder extends BaseItemHolder<HallItemModel> implements View.OnClickListener {
		
		private SimpleDraweeView coverImage;
		private TextView roomNameText;
		private SimpleDraweeView creatorIconImage;
		private SimpleDraweeView userTypeImage;
		private TextView creatorNameText;
		private TextView timeLeftText;

		/**
		 * Kept from the last successful bind so onClick can pass it to the dialog. It stays null
		 * if bind never received an announcement.
		 */
		private LiveAnnouncementModel announcement;
		
		private View selectorView;

		protected AnnouncementViewHolder(LayoutInflater inflater) {
			super(inflater);
			coverImage = findView(R.id.img_cover);
			InKeLog.logInfo("HallHotAdapter", "mScreenWidth:" + screenWidth);
			// The cast requires the cover's parent to be a RelativeLayout. Setting both sides to
			// screenWidth makes a square cover; on a 1080-pixel-wide screen it is 1080 by 1080.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
			layoutParams.width = screenWidth;
			layoutParams.height = screenWidth;
			coverImage.setLayoutParams(layoutParams);
			roomNameText = findView(R.id.txt_room_name);
			creatorIconImage = findView(R.id.img_creator_icon);
			userTypeImage = findView(R.id.img_user_type);
			creatorNameText = findView(R.id.txt_creator_name);
			timeLeftText = findView(R.id.txt_timeleft);
			
			selectorView = findView(R.id.selector_view);
			selectorView.setOnClickListener(this);
			// Both the selector overlay and the whole row open the same dialog.
			itemView.setOnClickListener(this);
		}

		@Override
		public int getLayoutId() {
			return R.layout.home_live_announcement_item;
		}

		@Override
		public void bind(HallItemModel data, int position) {
			// Without an announcement the holder returns early, so its views and announcement
			// field keep what the previous bind set.
			if(data.announce == null){
				return;
			}
			this.announcement = data.announce;
			InKeLog.logInfo("HallHotAdapter", "HallViewHolder:setModel:model:" + data);

			// The cover prefers announcement.pic and falls back to the creator's portrait. If both
			// are empty, coverPicUrl keeps the empty pic value.
			String coverPicUrl = announcement.pic;
			if (!TextUtils.isEmpty(announcement.pic)) {
				coverPicUrl = announcement.pic;
			} else if (!TextUtils.isEmpty(announcement.creator.portrait)) {
				coverPicUrl = announcement.creator.portrait;
			}
			InKeLog.logInfo("HallHotAdapter", "HallAnnouncementViewHolder:picUrl:" + coverPicUrl);
			String finalPicUrl = ImageUrlBuilder.getUrl(coverPicUrl);
			ImageLoader.loadImage(coverImage, finalPicUrl, ImageRequest.ImageType.DEFAULT);
			// An empty name hides the text and also clears it, so a recycled row does not keep the
			// previous name.
			if (TextUtils.isEmpty(announcement.name)) {
				roomNameText.setVisibility(View.GONE);
				roomNameText.setText("");
			} else {
				roomNameText.setVisibility(View.VISIBLE);
				roomNameText.setText(announcement.name);
			}

			// The creator icon asks ImageUrlBuilder for a 100 by 100 version of the portrait.
			String userIconUrl = ImageUrlBuilder.getResizedUrl(announcement.creator.portrait, 100, 100);
			ImageLoader.loadImage(creatorIconImage, userIconUrl, ImageRequest.ImageType.SMALL);
			AppUtils.setUserTypeIcon(userTypeImage, announcement.creator.rank_veri, new Object[0]);
			creatorNameText.setText(AppUtils.withDefaultNickName(announcement.creator.nick, announcement.creator.id));
			// announce_time is in seconds and is scaled to milliseconds to compare with the
			// current time; for example, 60 becomes 60000.
			timeLeftText.setText(CalendarUtil.getTimeLeftText(System.currentTimeMillis(), announcement.announce_time * 1000L));
		}

		@Instrumented
		@Override
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// Uses the announcement from the last bind, and builds a new dialog on every tap.
			LiveAdvanceNoticeDialog advanceNoticeDialog = new LiveAdvanceNoticeDialog(activity, announcement);
			advanceNoticeDialog.show();
		}
	}

	/**
	 * Both adapters fire this from notifyDataSetChanged, passing getCount().
	 */
	public interface OnCountChangedListener {
		void onCountChanged(int count);
	}
}
