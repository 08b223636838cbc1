/*
 * Binds one live room from a hall list item to a text-only row and routes taps. The constructor
 * runs bindViews once to look up the views and to attach this holder as click listener to both the
 * row and the creator icon. bind then fills the views from the item's live model and colors the
 * divider. onClick tells the two taps apart by view id, opening either the creator's home page or
 * the room. Subclasses override bindViews, bindData, bind or onClick to reshape the row.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall2;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.v1.chat.ui.widget.topic.SuperLinkWithSharpTextView;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter.BaseItemHolder;

/**
 * Hall row for a live room. Tapping the row opens the room; tapping the creator icon opens the
 * creator's home page.
 */
public class HallLiveHolder extends BaseItemHolder<HallItemModel> implements View.OnClickListener {
	protected SuperLinkWithSharpTextView nameView;
	protected SimpleDraweeView iconView;
	protected SimpleDraweeView userTypeView;
	protected TextView creatorNameView;
	protected TextView onlineNumView;
	protected TextView locationView;
	protected View lineView;
	/**
	 * Room currently bound. bindData sets it and onClick reads it.
	 */
	protected LiveModel live;
	private String tabName = "";

	public HallLiveHolder(LayoutInflater inflate, String tabName) {
		super(inflate);
		this.tabName = tabName;
		if (itemView != null) {
			bindViews();
		}
	}
	@Override
	public int getLayoutId() {
		return R.layout.home_live_item_nopic;
	}
	
	/**
	 * Stores item.live before the null check, so onClick and subclasses see the current room. A
	 * null live leaves every view as it was.
	 */
	protected void bindData(HallItemModel item){
	    live = item.live;
		if(live == null){
			return;
		}
        if (TextUtils.isEmpty(live.name)) {
            nameView.setText("");
        }else{
            nameView.setText(live.name);
        }
		AppUtils.loadLiveUserPortrait(live.creator.portrait, iconView, R.drawable.default_head);
		AppUtils.setUserTypeIcon(userTypeView, live.creator.rank_veri,live.creator);
		creatorNameView.setText(AppUtils.withDefaultNickName(live.creator.nick,live.creator.id));
		// The count's string length and the full text length are passed as the highlight bounds:
		// for 123 viewers that is 3 and the formatted text's length.
		String onlineNumStr = String.valueOf(live.online_users);
		String text = StringUtils.formatString(R.string.live_record_watching, onlineNumStr);
		StringUtils.highlightText(onlineNumView.getContext(),onlineNumView, text,onlineNumStr.length(),text.length(), onlineNumView.getContext().getResources().getColor(R.color.hall_live_item_nopic_username),true,12);
		// An empty city is replaced on the model itself with the default location text, so later
		// reads of live.city see it too.
		if (TextUtils.isEmpty(live.city)) {
			live.city = StringUtils.formatString(R.string.default_user_location);
		}
		locationView.setText(live.city);
	}
	
	@Override
	public void bind(HallItemModel model, int pos) {
		InKeLog.logInfo("HallHotAdapter", "HallViewHolder:setModel:model:" + model);
		if (model != null) {
			bindData(model);
		}
		lineView.setBackgroundColor(itemView.getContext().getResources().getColor(model.live.nopic_line_color));
	}

	protected void bindViews() {
		nameView = (SuperLinkWithSharpTextView) findView(R.id.txt_room_name);
		nameView.setSuperLinkColor(Color.BLUE);
		iconView = (SimpleDraweeView) findView(R.id.img_creator_icon);
		// The creator icon gets its own listener so onClick can tell it apart from a tap on the
		// row by its id.
		iconView.setClickable(true);
		iconView.setOnClickListener(this); // 单独添加这个的响应事件
		userTypeView = (SimpleDraweeView) findView(R.id.img_user_type);
		creatorNameView = (TextView) findView(R.id.txt_creator_name);
		onlineNumView = (TextView) findView(R.id.txt_onlinenum);
		locationView = (TextView) findView(R.id.txt_location);
		lineView = findView(R.id.view_line);
		// The title is made non-interactive so touches fall through to the row's click listener.
		nameView.setFocusable(false);
		nameView.setClickable(false);
		nameView.setLongClickable(false);

		itemView.setOnClickListener(this);
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.img_creator_icon:
			Navigator.openOtherUserHomeById(itemView.getContext(), live.creator.id);
			break;
		default:
			InKeLog.logInfo("HallHotAdapter", "onClick:roomid:" + live.id
					+ "roomname:" + live.name);
			// Records that a hot room has been entered and commits it before navigating.
			PrefsCache.getInstance().putBoolean("has_into_hot_room",
					true);
			PrefsCache.getInstance().commitEdits();
			Navigator.openRoom(itemView.getContext(), live, tabName,live.position);
			break;
		}
	}
}
