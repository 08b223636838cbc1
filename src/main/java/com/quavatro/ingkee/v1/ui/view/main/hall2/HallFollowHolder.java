/*
 * Shows a followed user's past live record in the hall's follow tab, built on HallLiveHolder's
 * row. bindData first lets the parent fill the row, then sets the title, the divider color and a
 * record-age text in place of the location. bindViews swaps the location icon to match. The
 * parent's bindViews registers this holder for both the row and the creator icon, and this class
 * overrides onClick. So a tap on either one opens the record playback rather than a room or a
 * profile.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;

import java.util.HashMap;
import java.util.Map;

public class HallFollowHolder extends HallLiveHolder implements View.OnClickListener{

	
	private ImageView locationIcon;
	
	public HallFollowHolder(LayoutInflater inflate, String tabName) {
		super(inflate, tabName);
	}
	@Override
	protected void bindData(HallItemModel item){
		super.bindData(item);
		if(item == null){
			return;
		}
		lineView.setBackgroundColor(itemView.getContext().getResources().getColor(item.live.nopic_line_color));
		AppUtils.setLiveRecordName(nameView, live);
		// create_time is in seconds, and multiplying by 1000 gives milliseconds: for example 1500
		// becomes 1,500,000, which is compared against now to build the age text.
		locationView.setText(CalendarUtil.getRecordTimeText(AppUtils.parseLongSafe(live.create_time) * 1000L, System.currentTimeMillis()));
	}
	
	@Override
	public void bind(HallItemModel model, int pos){
		InKeLog.logInfo("HallFollowAdapter", "HallViewHolder:setModel:model:" + model);
		if(model == null){
			return;
		}
		// Stores the adapter position on the live model so onClick can pass it to the record
		// screen.
		model.live.position = pos;
		bindData(model);
	}
	
	@Override
	protected void bindViews(){
		super.bindViews();
		locationIcon = (ImageView)findView(R.id.img_location);
		locationIcon.setImageResource(R.drawable.live_record_time);
	}
	
	
	
	@Override
	@Instrumented
	public void onClick(View v){
		VdsAgent.onClick(this, v);
		InKeLog.logInfo("HallFollowAdapter", "onClick:roomid:" + live.id + "roomname:" + live.name);
		Map<String,String> map = new HashMap<String, String>();
		map.put("conn", NetworkUtil.getNetworkType());
		map.put("enter", "hall_follow_tab");
		ServiceLogProxy.trackEventWithParams(InKeApplication.getInstance(), "live", "recordClickSee" , map);
		Navigator.openLiveRecord(itemView.getContext(), live, live.position);
	}
}
