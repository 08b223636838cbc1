/*
 * Shows a screen where the user turns points into gold, either by choosing a preset package from a
 * list or by typing a custom amount. After onShow builds the layout, onLoadFinished sends two
 * requests: one fills pointList for the adapter, and the other fills accountInfo, the balance text
 * and userPoint. Choosing a list item checks the known point balance, asks for confirmation, then
 * sends a signed request whose handler refreshes the account. A typed amount goes to
 * ConversionPresenter, which is given this view; the NetworkCheckCallback methods at the end then
 * update inputDialog, so they depend on the dialog having reported input first.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.presenter.account.ConversionPresenter;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.pay.ConversionPointListModel;
import com.quavatro.ingkee.entity.pay.ConversionPointModel;
import com.quavatro.ingkee.entity.user.UserAccountResultModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.user.NetworkCheckCallback;
import com.quavatro.ingkee.v1.core.logic.payment.wechat.EncryptUtils;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.logic.pay.ConversionCtrl;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.InputTextDialog;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.view.account.adapter.ConversionPointAdapter;
import com.quavatro.ingkee.v1.ui.widget.ListViewShowAll;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 类说明： 金币兑换界面
 */
public class ConversionListView extends IngKeeBaseView implements
		OnClickListener, OnItemClickListener,NetworkCheckCallback {

	public static final String TAG = ConversionListView.class.getSimpleName();
	private ImageButton backButton;
	private TextView titleView;
	private TextView balanceView;
	private ListViewShowAll chargeListView;// 所有的充值列表
	private ArrayList<ConversionPointModel> pointList;
	private ConversionPointAdapter chargeAdapter;
	private View selfChargeLayout;// 自定义数量兑换入口
	
	/**
	 * Point balance that caps custom amounts; it starts from the view parameter in onShow and is
	 * replaced by account.point whenever an account response succeeds.
	 */
	public int userPoint;//用户兑换货币

	/**
	 * Null until the first account response is parsed; while it is null or has no account,
	 * onItemClick skips its balance check.
	 */
	private UserAccountResultModel accountInfo;// 用户账户信息(专适用于我的账户信息)
	private ConversionPresenter conversionPresenter;
	/**
	 * The last input dialog that reported a confirm or a text change; onProgress writes the
	 * computed gold into it.
	 */
	private InputTextDialog inputDialog;
	
	public ConversionListView(Context context) {
		super(context);
	}

	/**
	 * Shared handler for account requests, reused after each successful conversion so the balance
	 * on screen refreshes.
	 */
	private TextHttpResponseHandler userAccountInfoListener = new TextHttpResponseHandler() {
		@Override
		public void onStart() {
			InKeLog.logInfo(TAG, "userAccountInfoListener:onPreRequest");
		}
		
		@Override
		public void onFailure(int statusCode ,final Header[] headers,final  String responseString,final  Throwable throwable) {
			InKeLog.logInfo(TAG, "userAccountInfoListener:responseString:" + responseString
							+ "throwable:" + throwable);
		}

		@Override
		public void onSuccess(final int statusCode , final Header[] headers,final  String responseString) {
			InKeLog.logInfo(TAG, "userAccountInfoListener:onSuccess:responseString:"
							+ responseString);
			UserAccountResultModel model = GsonHelper.fromJson(responseString,
					UserAccountResultModel.class);
			// Assigned before the checks, so an error response replaces any earlier good account
			// data.
			accountInfo = model;
			if (accountInfo == null || accountInfo.account == null
					|| accountInfo.dm_error != 0) {
				InKeLog.logInfo(TAG, "");
			} else {
				// The balance text shows gold, while userPoint keeps the point count that
				// conversions spend.
				balanceView.setText(String.valueOf(accountInfo.account.gold));
				userPoint = accountInfo.account.point;
			}
		}
	};

	@Override
	public void onShow() {
		super.onShow();
		this.setContentView(R.layout.account_conversion_list);

		conversionPresenter = new ConversionPresenter(this);

		// The caller passes the starting point balance in the index field, so a custom amount can
		// be capped before the account request returns.
		userPoint = getViewParam().index;
		
		initLayout((ViewGroup) findViewById(R.id.container));
			
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(StringUtils
				.getString(R.string.charge_exchange));
		balanceView = (TextView) findViewById(R.id.txt_balance);
		selfChargeLayout = findViewById(R.id.layout_self_charge);
		selfChargeLayout.setOnClickListener(this);
		chargeListView = (ListViewShowAll) findViewById(R.id.listview_chargeinfos);
		chargeListView.setOnItemClickListener(this);
		chargeAdapter = new ConversionPointAdapter((Activity) getContext());
		chargeListView.setAdapter(chargeAdapter);
		// The adapter holds this same list instance, so conversionListener only appends to it and
		// notifies, without calling setItems again.
		pointList = new ArrayList<ConversionPointModel>();
		chargeAdapter.setItems(pointList);
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		InKeLog.logInfo(TAG, "refresh");
		// The two requests run side by side with no set order, so the list can appear and be
		// tapped before accountInfo arrives.
		ConversionCtrl.getConversionList(conversionListener);
		UserInfoController.getUserStatisticInfo(userAccountInfoListener);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the analytics agent before handling it.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.back:
			((IngKeeBaseActivity) getContext()).onBackPressed();// 关闭当前界面
			break;
		case R.id.layout_self_charge:
			// The current userPoint becomes the dialog's initial text.
			DialogUtils.showInputTextDialog(getContext(), "" + userPoint + "",
					new InputTextDialog.InputTextActionListener() {
						@Override
						public void onCancel(InputTextDialog dialog) {
							dialog.dismiss();
						}

						@Override
						public void onConfirm(InputTextDialog dialog, long amount) {
							inputDialog = dialog;
							// An amount above userPoint keeps the dialog open and resets it. For
							// example, with userPoint 500, entering 600 clears the field, while
							// 500 dismisses the dialog and converts.
							if(amount > userPoint)
							{
								ToastHelper.show("");
								dialog.clearInput();
								dialog.setExchangeNum("");
							}
							else
							{
								dialog.dismiss();
								conversionPresenter.convertPoints(amount);
							}
						}
					}, new InputTextDialog.InputTextWatchListener() {
						
						@Override
						public void onInputChanged(InputTextDialog dialog,
								String more) {
							inputDialog = dialog;
							// Empty or non-positive input clears the gold preview without asking
							// the presenter; a positive value such as 120 goes to calculateGold,
							// and the result comes back later through onProgress.
							if(TextUtils.isEmpty(more.trim())) 
							{
								dialog.setExchangeNum("");
							}else if(Long.valueOf(more) <= 0)
							{
								dialog.setExchangeNum("");
							}else
							{
								conversionPresenter.calculateGold(Long.valueOf(more));	
							}
						}
						
						@Override
						public void onBeforeInput(InputTextDialog dialog, String more) {

						}
					});
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private TextHttpResponseHandler conversionListener = new TextHttpResponseHandler() {
		@Override
		public void onStart() {
			InKeLog.logInfo(TAG, "conversionListener:onStart");
			// The list area shows a loading state until the response ends in hideLoading or
			// showError.
			layoutLoader.showLoading();
		}

		@Override
		public void onFailure(int statusCode , final Header[] headers,final  String responseString,final  Throwable throwable) {
			InKeLog.logInfo(TAG, "conversionListener:responseString:" + responseString
							+ "throwable:" + throwable);
			layoutLoader.showError();
		}

		@Override
		public void onSuccess(int statusCode , final Header[] headers,final  String responseString) {
			InKeLog.logInfo(TAG, "conversionListener:onSuccess:responseString:"
							+ responseString);
			layoutLoader.hideLoading();
			ConversionPointListModel model = GsonHelper.fromJson(responseString,
					ConversionPointListModel.class);
			// A parse failure, a server error code and an empty list all end in the same error
			// state.
			if (model == null || model.dm_error != 0) {
				layoutLoader.showError();
				InKeLog.logInfo(TAG, "");
			} else {
				if (AppUtils.isListEmpty(model.list)) {
					InKeLog.logInfo(TAG, "");
					layoutLoader.showError();
				} else {
					InKeLog.logInfo(TAG, "" + model.list.size());
					// Items are appended, so each successful response adds to the entries already
					// listed instead of replacing them.
					pointList.addAll(model.list);
					chargeAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	@Instrumented
	public void onItemClick(final AdapterView<?> parent, View view,  int position,  long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// Only the charge list is handled; clicks from any other list fall through.
		switch (parent.getId()) {
		case R.id.listview_chargeinfos:
			final ConversionPointModel point = chargeAdapter.getItem(position);
			InKeLog.logInfo(TAG, "" + point);
			if (point == null) {
				ToastHelper.show(StringUtils
						.getString(R.string.charge_empty_data));
			} else {
				// The balance check runs only once account data has loaded. For example, with 300
				// points a 500-point item is refused, but while accountInfo is still null the
				// confirmation dialog opens anyway.
				if (accountInfo != null && (accountInfo.account != null)
						&& (accountInfo.account.point < (point.point))) {
					ToastHelper.show(StringUtils
							.getString(R.string.charge_point_not_enough));
					InKeLog.logInfo(TAG, "");
				} else {
					TipDialog dialog = TipDialog.create(getContext());
					dialog.setContent(StringUtils
							.getString(R.string.charge_conversion_tip,
									String.valueOf(point.point),
									String.valueOf(point.gold)));
					dialog.setListener(new TipDialog.TipDialogListener() {
						@Override
						public void onConfirm(TipDialog dialog) {
							dialog.dismiss();
							
							
							// The same nonce and seconds timestamp are both signed and sent with
							// the request. The signed fields are joined with no separators before
							// their bytes go to EncryptUtils.encrypt.
							int nonce = ConversionCtrl.randomNonce();
							long timestamp = ConversionCtrl.currentTimeSeconds();
							// 签名: 商品id + 随机数 + 时间戳 + uid + session
							String sign = EncryptUtils.encrypt((point.product_id + "" + nonce + "" + timestamp + ""
									+ UserManager.getInstance().getUid() + "" + UserManager.getInstance().getSession())
									.getBytes());
							
							ConversionCtrl.conversionProp(conversionCropListener, point.product_id, nonce, timestamp, sign);
						}
						@Override
						public void onCancel(TipDialog dialog) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
			break;
		}
	}

	/**
	 * A new dialog is created in each conversion request's onStart and dismissed on both success
	 * and failure.
	 */
	private LoadingDialog loadingDialog;

	private TextHttpResponseHandler conversionCropListener = new TextHttpResponseHandler() {
		@Override
		public void onStart() {
			InKeLog.logInfo(TAG, "conversionCropListener:onStart");
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setMessage(StringUtils
					.getString(R.string.charge_conversion_crop));
			loadingDialog.show();
		}
		
		@Override
		public void onFailure(int statusCode , final Header[] headers,final  String responseString,final  Throwable throwable) {
			InKeLog.logInfo(TAG, "conversionCropListener:responseString:" + responseString
							+ "throwable:" + throwable);
			AppUtils.dismissDialog(loadingDialog);
		}

		@Override
		public void onSuccess(int statusCode , final Header[] headers,final  String responseString) {
			InKeLog.logInfo(TAG, "conversionCropListener:onSuccess:responseString:"
							+ responseString);
			AppUtils.dismissDialog(loadingDialog);
			BaseModel model = GsonHelper.fromJson(responseString,
					BaseModel.class);
			// When the model is missing or error_msg is empty, the generic failure text is shown;
			// otherwise the server's own message is shown.
			if (model == null || model.dm_error != 0 ) {
				InKeLog.logInfo(TAG, "");
				if (model == null || TextUtils.isEmpty(model.error_msg)) {
					ToastHelper.show(StringUtils.getString(R.string.operation_failure));					
				}else{					
					ToastHelper.show(model.error_msg);	
				}
			}else
			{
				// On success, a message with code 2079 is sent through MessageCenter, and the
				// account is fetched again so that the balance and userPoint reflect the spent
				// points.
				MessageCenter.instance().sendMessage(2079,
						0, 0, null);
				UserInfoController.getUserStatisticInfo(userAccountInfoListener);
				ToastHelper.show(StringUtils
						.getString(R.string.charge_conversion_success));
			}
		}
	};
	
	@Override
	public void onResult(String result) {
	}

	@Override
	public void onFailure() {
		 // Runs the same broadcast, account refresh and success toast that a successful list
		 // conversion runs.
		 MessageCenter.instance().sendMessage(2079, 0, 0, null);
		UserInfoController.getUserStatisticInfo(userAccountInfoListener);
		ToastHelper.show(StringUtils
				.getString(R.string.charge_conversion_success));
	}
	@Override
	public void onAppend(String namePrefix) {
		ToastHelper.show("");
	}
	@Override
	public void onProgress(int pointGoldSuccess) {
		InKeLog.logInfo(TAG,"pointGoldSuccess="+pointGoldSuccess);
		// If the field has been cleared since the calculation started, the preview is blanked
		// rather than showing gold for empty input; otherwise a result such as 60 is shown as
		// "60".
		if(TextUtils.isEmpty(inputDialog.getInput())) 
		{
			inputDialog.setExchangeNum("");
		}else
		{
			inputDialog.setExchangeNum(String.valueOf(pointGoldSuccess)+"");			
		}
	}
}
