/*
 * Shows recommended users, with a button that fetches another batch. onShow builds the list and an
 * adapter from the overridable createAdapter. onLoadFinished and each tap on the change button
 * call loadRecUsers, and the response goes to recListener, which replaces dataList with the
 * returned users. Protected fields and methods let a subclass change the cell type or the request
 * while keeping the same display handling.
 */
package com.quavatro.ingkee.v1.ui.view.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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

public class SearchRecUserView extends IngKeeBaseView implements OnClickListener {
	private ListView listView;
	protected Button changeButton;
	protected CellAdapter<RecommendUserModel> adapter;
	protected ArrayList<RecommendUserModel> dataList = null;

	public SearchRecUserView(Context context) {
		super(context);
	}

	public SearchRecUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * A subclass can override this to change the cell type. onShow calls it before the list is
	 * bound.
	 */
	protected CellAdapter<RecommendUserModel> createAdapter() {
		return new CellAdapter<RecommendUserModel>(RecUserListCell.class);
	}

	protected void loadRecUsers() {
		// A subclass can override this to send another request. As long as it passes recListener,
		// the display handling below stays the same.
		UserInfoController.getRecFriends(recListener, 20, 0);
	}

	/**
	 * Protected so that an overriding loadRecUsers can pass it to a different request.
	 */
	protected TextHttpResponseHandler recListener = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("SearchRecUserView", "darenFriendListener:onSuccess:responseString:" + responseString);
            layoutLoader.hideLoading();
            RecommendUserListModel model = GsonHelper.fromJson(responseString, RecommendUserListModel.class);

            // A null parse, an empty user list or a nonzero dm_error all show the same no-result
            // state. In each case the rows already shown are left untouched.
            if (model == null ||  AppUtils.isListEmpty(model.users) || model.dm_error != 0) {
                layoutLoader.showState(3, StringUtils.formatString(R.string.userhome_rec_noresult));
                return;
            }

            // Clearing before adding makes each batch replace the previous one rather than grow
            // the list.
            dataList.clear();
            dataList.addAll(model.users);

            adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("SearchRecUserView", "darenFriendListener:responseString:"
                    + responseString + "throwable:" + throwable);
            // A failed request shows the same no-result state as an empty response.
            layoutLoader.showState(3, StringUtils.formatString(R.string.userhome_rec_noresult));
        }

		@Override
		public void onStart() {
            // Every request, including those from the change button, shows the full-page loader
            // until one of the callbacks hides it or replaces it.
            layoutLoader.showLoading();
        }
	};


	@Override
	public void onShow() {
		super.onShow();
		this.setContentView(R.layout.search_rec_list);

		initLayout((ViewGroup) this.findViewById(R.id.container));
		this.listView = (ListView) this.findViewById(R.id.listview);
		changeButton = (Button) this.findViewById(R.id.btn_change);
		changeButton.setOnClickListener(this);
		adapter = this.createAdapter();
		this.listView.setAdapter(adapter);
		dataList = new ArrayList<RecommendUserModel>();
		adapter.setItems(dataList);
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		this.loadRecUsers();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.btn_change:{
			InKeLog.logInfo("SearchRecUserView", "换一批");
			// The request arguments are the same as on onLoadFinished(); only the returned batch differs.
			this.loadRecUsers();
		}
			break;
		default:
			break;
		}
	}
}
