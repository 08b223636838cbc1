/*
 * Row holder for a friend's live record. It reuses all of UserLiveNoPicHolder's binding, tap and
 * long-press handling and changes only the analytics entry source.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall2;

import android.view.LayoutInflater;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.ui.dialog.DeleteLiveConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class FriendFollowHolder extends UserLiveNoPicHolder {
	public FriendFollowHolder(LayoutInflater infate, DeleteLiveConfirmDialog.ConfirmListener deleteListener){
		super(infate, deleteListener);
	}
	@Override
	protected void trackClick(){
		Map<String,String> map = new HashMap<String, String>();
		map.put("conn", NetworkUtil.getNetworkType());
		// UserLiveNoPicHolder.onClick calls this before opening the record, so this value marks
		// where the viewer came from.
		map.put("enter", "follow_friend");
		ServiceLogProxy.trackEventWithParams(InKeApplication.getInstance(), "live", "recordClickSee" , map);
	}
}
