/*
 * Hosts a ChatRoomView for one peer, built from the intent's user_info user, its peer_type
 * (default 1) and its is_shield flag. initPage checks the user, passes these values through a
 * ViewParam, then wires the page's back control to this activity's onClick. A back press first
 * lets the view close pending input. On destroy a ChatSwitch event is posted on the default
 * EventBus.
 */
package com.quavatro.ingkee.v1.chat.ui.chat;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.chat.model.chat.ChatSwitch;
import com.quavatro.ingkee.v1.chat.ui.chat.view.ChatRoomView;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;

import de.greenrobot.event.EventBus;

public class ChatRoomActivity extends OnePageSwipebackActivity implements View.OnClickListener   {


	private ChatRoomView chatRoomView;

	

	@Override
	protected void initPage() {
		
		Intent intent = getIntent();
		UserModel user = (UserModel) intent.getSerializableExtra("user_info");
		int mPeerType = getIntent().getIntExtra("peer_type", 1);

		Bundle bundle = new Bundle();
		bundle.putBoolean("is_shield", getIntent().getBooleanExtra("is_shield", false));
		
		InKeLog.logInfo("ChatRoomActivity", "handleIntent:user:" + user + "peerType:" + mPeerType);
		// Without a user the page cannot be built, so a toast is shown and the activity finishes
		// before showPage, leaving chatRoomView null.
		if (user == null) {
			ToastHelper
					.show(StringUtils.getString(R.string.chat_user_illegal));
			finish();
			return;
		}
		
		ViewParam param = new ViewParam();
		param.data = user;
		param.peerType = mPeerType;
		param.extras = bundle;
		showPage(ChatRoomView.class, param);
		
		// Casts currentView, expected to be the page showPage just built, so the back control can
		// be wired to this activity.
		chatRoomView = (ChatRoomView) currentView;
		chatRoomView.setBackClickListener(this);
	}
	

    @Override
    protected int getBackgroundColor() {
    	return R.color.global_background;
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // Locks the screen to portrait and calls disableGesture after the base setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        disableGesture();
    }

    @Override
    public void onBackPressed() {
    	InKeLog.logInfo("ChatRoomActivity", "onBackPressed:mChatRoomView:" + chatRoomView);
    	
    	// If the view reports pending input, this back press only cancels it and the activity
    	// stays open.
    	if (chatRoomView != null  
    			&& chatRoomView.shouldCancelInput()) {
    		chatRoomView.cancelInput();	
    		return;
    	}
    	super.onBackPressed();    	
    }
    

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		// VdsAgent is told of every click first; only the back control is then handled.
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each time the activity is destroyed, a new ChatSwitch event goes to subscribers of the
		// default bus.
		EventBus.getDefault().post(new ChatSwitch());
	}





}
