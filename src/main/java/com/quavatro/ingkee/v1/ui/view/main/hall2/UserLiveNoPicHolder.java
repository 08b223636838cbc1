/*
 * Row for a past live record on a user page, bound directly from a LiveModel. bind stores the
 * position on the model, fills the views and colors the divider by position. A tap logs an
 * analytics event through trackClick and then opens the record. A long press on one's own record
 * opens a delete confirmation wired to the listener given at construction. Subclasses change the
 * analytics source by overriding trackClick.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter.BaseItemHolder;
import com.quavatro.ingkee.v1.ui.dialog.DeleteLiveConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class UserLiveNoPicHolder extends BaseItemHolder<LiveModel>
implements View.OnClickListener,View.OnLongClickListener{

	protected TextView nameView;
	protected SimpleDraweeView iconView;//头像
	protected SimpleDraweeView userTypeView;//用户级别
	protected TextView creatorNameView;//头像旁的昵称
	protected TextView onlineNumView;
	protected TextView locationView;
	protected View lineView;//颜色条 
	protected LiveModel live;
	
	/**
	 * May be null, in which case every long press is declined.
	 */
	private DeleteLiveConfirmDialog.ConfirmListener deleteListener;
	
	private ImageView locationIcon;

	
	public UserLiveNoPicHolder(LayoutInflater inflate, DeleteLiveConfirmDialog.ConfirmListener deleteListener) {
		super(inflate);
		this.deleteListener = deleteListener;
		bindViews();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.home_live_item_nopic;
	}
	
	protected void bindData(LiveModel item){
		live = item;
		AppUtils.setLiveRecordName(nameView, live);
		// The creator's portrait URL is built and loaded at the small image size.
		String portrait = ImageUrlBuilder.buildPortraitUrl(live.creator.portrait);
		ImageLoader.load(iconView, portrait, ImageRequest.ImageType.SMALL);
		AppUtils.setUserTypeIcon(userTypeView, live.creator.rank_veri);
		creatorNameView.setText(AppUtils.withDefaultNickName(live.creator.nick,live.creator.id));
		onlineNumView.setText(AppUtils.formatOnlineUsers(live.online_users));
		// The default city is stored on the model only; the location view below shows the record's
		// age, not the city.
		if (TextUtils.isEmpty(live.city)) {
			live.city = StringUtils.formatString(R.string.default_user_location);
		}
		// create_time in seconds times 1000 gives milliseconds, for example 60 becomes 60000, for
		// the age text relative to now.
		locationView.setText(CalendarUtil.getRecordTimeText(AppUtils.parseLongSafe(live.create_time) * 1000L, System.currentTimeMillis()));
	}
	
	@Override
	public void bind(LiveModel model, int pos) {
		InKeLog.logInfo("UserHomeLiveNoPicViewHolder", "HallViewHolder:setModel:model:" + model);
		// Saved on the model so onClick can pass it to the record screen.
		model.position = pos;
		bindData(model);
		// Divider color depends only on the list position, not on the record.
		int colorId = AppUtils.getLiveItemLineColor(pos);
		lineView.setBackgroundColor(itemView.getContext().getResources().getColor(colorId));
	}

	/**
	 * Hook run on each row tap before navigation; the source tag here is tab_home.
	 */
	protected void trackClick(){
		Map<String,String> map = new HashMap<String, String>();
		map.put("conn", NetworkUtil.getNetworkType());
		map.put("enter", "tab_home");
		ServiceLogProxy.trackEventWithParams(InKeApplication.getInstance(), "live", "recordClickSee" , map);
	}
	protected void bindViews() {
		nameView = (TextView) findView(R.id.txt_room_name);
		iconView = (SimpleDraweeView) findView(R.id.img_creator_icon);
		userTypeView = (SimpleDraweeView)findView(R.id.img_user_type); 
		creatorNameView = (TextView) findView(R.id.txt_creator_name); 
		onlineNumView = (TextView) findView(R.id.txt_onlinenum); 
		locationView = (TextView) findView(R.id.txt_location);
		// The location icon is replaced by the record-time drawable because the location view
		// holds the record age.
		locationIcon = (ImageView)findView(R.id.img_location);
		
		locationIcon.setImageResource(R.drawable.live_record_time);
		
		lineView = findView(R.id.view_line);
		nameView.setFocusable(false);
		nameView.setClickable(false);
		nameView.setLongClickable(false);
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		InKeLog.logInfo("UserHomeLiveNoPicViewHolder", "onClick:roomid:" + live.id + "roomname:" + live.name);
		trackClick();
		Navigator.openLiveRecord(itemView.getContext(), live, live.position);
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the current user's own records can be deleted. The press is declined when there is
		// no listener, no room or creator, or a creator id other than the logged-in uid.
		if(deleteListener == null) return false;
		if(live == null || live.creator==null){
			return false;
		}
		if(live.creator.id != UserManager.getInstance().getUid()){
			return false;
		}
		InKeLog.logInfo("UserHomeLiveNoPicViewHolder", "是自己");
		// The dialog gets the bound live and reports the user's choice to deleteListener.
		DeleteLiveConfirmDialog deleteLiveConfirmDialog = new DeleteLiveConfirmDialog(itemView.getContext(),live);
		deleteLiveConfirmDialog.setListener(deleteListener);
		deleteLiveConfirmDialog.show();
		// Returning true consumes the long press, so the View does not deliver a click on release.
		return true;
	}
}
