/*
 * Lists a user's mutual follows in pages of 10 so the viewer can select some and submit them.
 * onShow builds the list, footer and adapter and registers for message 3037, and onLoadFinished
 * fetches the first page. Later pages load when scrolling stops on the last row or the footer is
 * tapped, using users.size() as the offset. ListResponseHandler switches the loader and footer and
 * appends results, and its requesting flag blocks overlapping page requests. On each 3037 message
 * the complete button shows the selected count; pressing it sends the selected ids to
 * RoomCtrl.removeUsers and finishes the activity.
 */
package com.quavatro.ingkee.v1.ui.view.room;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserFollowingOrFanListModel;
import com.quavatro.ingkee.entity.user.UserFollowingOrFanModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.user.cell.SecretLiveUserListCell;

import java.util.ArrayList;

import org.apache.http.Header;

// 私密直播配置
public class SecretLiveUserListView extends IngKeeBaseView implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ListView listView;		
	
	/**
	 * Created in onShow and handed to the adapter, so addAll followed by notifyDataSetChanged
	 * updates the rows; it is null until onShow runs.
	 */
	protected ArrayList<UserFollowingOrFanModel> users = null;
	
	protected Button completeButton;
	protected CellAdapter<UserFollowingOrFanModel> adapter;
	
	private GetMoreCell footerCell;
	/**
	 * Cleared once the loaded count reaches total; it gates both paging triggers.
	 */
	private boolean hasMore = true;
	private int userId;	
	/**
	 * Counted while building the id list in onClick and reset after a submit.
	 */
	private int selectedCount = 0;	
	
	/**
	 * Recounts the selected rows from scratch on every message: zero shows the cancel text,
	 * otherwise the complete text plus the count, for example "(3)".
	 */
	private MessageListener statusListener = new MessageListener() {

		@Override
		public void onMessage(int messageID, int arg1, int arg2, Object data) {
			InKeLog.logInfo("SecretLiveUserListView", "chosenStatusChangeListener:handleMessage:arg1:"+arg1);
			int count = 0;
			for (UserFollowingOrFanModel user : users) {
				if (user.isSelected)
					++count;
			}
			if (count == 0) {
				completeButton.setText(StringUtils.getString(R.string.global_cancel, new Object[0]));
			} else {
				completeButton.setText(StringUtils.getString(R.string.userhome_complete, new Object[0]) + "(" + count + ")");
			}
		}
	};	

	// 3037: chosen status change event
	private void registerStatusListener() {
		MessageCenter.getInstance().addListener(3037, statusListener);
	}
	
	private void unregisterStatusListener() {
		MessageCenter.getInstance().removeListener(3037, statusListener);
	}

	public SecretLiveUserListView(Context context) {
		super(context);
	}		
	
	/**
	 * -1 means unknown; only the first successful response sets it, and later totals are ignored.
	 */
	private int total = -1;
	private boolean requesting = false;
	private ListResponseHandler responseHandler = new ListResponseHandler();
	/**
	 * onStart() marks a request as in flight and shows a spinner. Success and failure clear that flag,
	 * which requestList checks to avoid duplicate page loads.
	 */
	private class ListResponseHandler extends TextHttpResponseHandler {		
		@Override
		public void onStart() {
			requesting = true;
			// An empty list shows the full-screen loader; otherwise the footer shows a spinner
			// below the rows already loaded.
			if(SecretLiveUserListView.this.isListEmpty()){
				layoutLoader.showLoading();				
				footerCell.setVisibility(View.GONE);
			}else{
				footerCell.setVisibility(View.VISIBLE);
				footerCell.showLoading();				
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("SecretLiveUserListView", "MutalListListener:onSuccess:responseString:"+responseString);
			requesting = false;
			if(SecretLiveUserListView.this.isListEmpty()){					
				layoutLoader.hideLoading();					
				footerCell.setVisibility(View.GONE);
			}else{
				footerCell.showTitle();
				footerCell.setTitle(StringUtils.getString(R.string.global_more, new Object[0]));					
			}	
			UserFollowingOrFanListModel result = GsonHelper.fromJson(responseString, UserFollowingOrFanListModel.class);
			// A response that cannot be parsed is shown like a page with no rows.
			if (result == null) {
				if(SecretLiveUserListView.this.isListEmpty()){
					layoutLoader.showState(3, StringUtils.getString(R.string.userhome_rec_noresult, new Object[0]));
				}else{
					footerCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore, new Object[0]));
				}
			} else {
				if (-1 == total) {
					total = result.total;
				}
				InKeLog.logInfo("SecretLiveUserListView", "total:"+result.total);
				if (AppUtils.isListEmpty(result.users)) {
					if(SecretLiveUserListView.this.isListEmpty()){
						layoutLoader.hideLoading();
						layoutLoader.showState(3, StringUtils.getString(R.string.userhome_rec_noresult, new Object[0]));							
					}else{
						footerCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore, new Object[0]));
					}
					// Runs even for an empty page: with total 0 and no rows, 0 >= 0 removes the
					// footer and ends paging.
					removeFooterIfFull(total);
				} else {
					footerCell.setVisibility(View.VISIBLE);
					users.addAll(result.users);
					adapter.notifyDataSetChanged();
					removeFooterIfFull(total);					
				}				
			}			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("SecretLiveUserListView", "MutalListListener:responseString:"+responseString+"throwable:"+throwable);
			requesting = false;
			if(SecretLiveUserListView.this.isListEmpty()){
				// 列表空，显示失败界面				
				layoutLoader.showError();
				footerCell.setVisibility(View.GONE);
			}else{
				// 列表不空，显示footer失败title
				footerCell.setVisibility(View.VISIBLE);
				footerCell.showTitle();				
				footerCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore, new Object[0]));
			}			
		}		
	}		
	
	/**
	 * Example with total 25: after 10 and 20 rows the footer stays; at 25 it is removed and
	 * hasMore becomes false.
	 */
	private void removeFooterIfFull(int total){
		if (users.size() >= total) {
			footerCell.setVisibility(View.GONE);
			listView.removeFooterView(footerCell);
			hasMore = false;
		}
	}
	
	/**
	 * The offset is the number of rows already loaded. Because requesting is only set in the
	 * handler's onStart, the flag covers only requests that have started.
	 */
	private void requestList(){
		InKeLog.logInfo("SecretLiveUserListView", "mIsRequesting:"+requesting);
		if (requesting)
			return;
		UserInfoController.getMutual(userId, users.size(), 10, responseHandler);
	}
	
	private boolean isListEmpty(){
		return AppUtils.isListEmpty(users);
	}
	
	@Override
	public void onShow() {
		super.onShow();
		
		setContentView(R.layout.secret_live_users);
		
		// The view parameter must be a decimal user id, or parseInt throws NumberFormatException.
		userId = Integer.parseInt(getViewParam().data.toString());
		
		initLayout((ViewGroup) findViewById(R.id.container));
		
		listView = (ListView) findViewById(R.id.listview);
		
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		footerCell = new GetMoreCell(getContext());		
	    // The footer is added before setAdapter, which older platform versions require for
	    // ListView footers.
	    listView.addFooterView(footerCell);
	    
		footerCell.setVisibility(View.GONE);		// 初始隐藏
		adapter = new CellAdapter<UserFollowingOrFanModel>(SecretLiveUserListCell.class);
		listView.setAdapter(adapter);		
		users = new ArrayList<UserFollowingOrFanModel>();
		adapter.setItems(users);
		hasMore = true;
		
		completeButton = (Button) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(this);
		
		registerStatusListener();
	}		
	
	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		// The first page starts at offset 0 and bypasses the requesting check in requestList.
		UserInfoController.getMutual(userId, 0, 10, responseHandler);		
	}	

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.btn_complete:
			
			InKeLog.logInfo("SecretLiveUserListView", "完成");
			// Builds "[id,id]" from the selected rows, trimming a trailing comma. Example: rows 0
			// and 1 of 3 selected give "[a,b," and then "[a,b]".
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			if (users == null || users.size() == 0){

			}else{
				for(int i=0; i < users.size(); i++) {
					if (users.get(i).isSelected){
						++selectedCount;
						if (i == users.size()-1)
							sb.append(users.get(i).user.id);
						else
							sb.append(users.get(i).user.id).append(",");
					}
				}
				if (sb.toString().endsWith(","))
					sb.deleteCharAt(sb.length()-1);
			}
			sb.append("]");
			// removeUsers is only called when at least one row was selected, but the activity
			// finishes either way; the context must be an IngKeeBaseActivity for the cast.
			if (selectedCount != 0){
				RoomCtrl.removeUsers(sb.toString());
				selectedCount = 0;
			}
			((IngKeeBaseActivity) getContext()).finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onShow so the listener is not left in MessageCenter.
		unregisterStatusListener();
	}
		
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last position includes the footer, so paging starts when scrolling settles with the
		// footer on screen.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
			requestList();
		}
	}
	
	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		VdsAgent.onItemClick(this, parent, view, position, id);
		// Only a tap on the footer pages; other row taps do nothing here beyond analytics.
		if (view == footerCell && hasMore) {
			requestList();
		}
	}	
}
