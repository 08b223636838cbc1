/*
 * Shows a single list of recommended users, loaded once after the view finishes loading. onShow
 * builds the list and binds an adapter to dataList with a fixed cell type. onLoadFinished sends
 * the only request, and recListener appends the returned users or shows a no-result state.
 */
package com.quavatro.ingkee.v1.ui.view.search;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.RecommendUserListModel;
import com.quavatro.ingkee.entity.user.RecommendUserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.user.cell.RecUserListCell;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchUserMayKnowView extends IngKeeBaseView {
	private ListView listView;
    private CellAdapter<RecommendUserModel> adapter;
	private ArrayList<RecommendUserModel> dataList = null;
	
	public SearchUserMayKnowView(Context context) {
		super(context);
	}

	/**
	 * On success the users are appended to dataList without clearing it first. onLoadFinished is
	 * the only place a request is sent.
	 */
	private TextHttpResponseHandler recListener = new TextHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("SearchUserMayKnowView", "recFriendListener:onSuccess:responseString:"+responseString);
			layoutLoader.hideLoading();
			RecommendUserListModel model = GsonHelper.fromJson(responseString, RecommendUserListModel.class);
			
			// A null parse, an empty user list or a nonzero dm_error all lead to the same
			// no-result state that a failed request shows.
			if (model == null || AppUtils.isListEmpty(model.users) || model.dm_error != 0) {
				layoutLoader.showState(3, StringUtils.formatString(R.string.userhome_rec_noresult));
			}else{
				dataList.addAll(model.users);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			InKeLog.logInfo("SearchUserMayKnowView", "recFriendListener:responseString:"+responseString+"throwable:"+throwable);
			layoutLoader.showState(3, StringUtils.formatString(R.string.userhome_rec_noresult));
		}
		
		@Override
		public void onStart() {
			// Shows the full-page loader until a callback hides it or replaces it with the
			// no-result state.
			layoutLoader.showLoading();
		}
	};
	
	@Override
	public void onShow() {
		super.onShow();
		this.setContentView(R.layout.list);
		
		initLayout((ViewGroup) this.findViewById(R.id.container));
		this.listView = (ListView) this.findViewById(R.id.listview);
		// The cell type is fixed here, with no override hook like the one in SearchRecUserView.
		adapter = new CellAdapter<RecommendUserModel>(RecUserListCell.class);
		this.listView.setAdapter(adapter);
		dataList = new ArrayList<RecommendUserModel>();
		adapter.setItems(dataList);
	}
	
	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		// Same call as SearchRecUserView.loadRecUsers, except the last argument is 1 instead of 0.
		UserInfoController.getRecFriends(recListener, 20, 1);
	}
}
