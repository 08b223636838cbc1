/*
 * Drives a top-up screen: it shows the coin balance, a grid of two pay methods, a list of charge
 * packages loaded from the server and a feedback tip that can open a web page. onShow builds the
 * views and restores the last pay method from PrefsCache. onLoadFinished requests the package
 * list, and onResumed requests the balance. Tapping a package hands it to the Alipay or WeChat
 * controller, depending on which grid item is marked selected. MessageCenter messages 3022 and
 * 3020, registered in onShow and removed on detach, refresh the balance and start a WeChat bind
 * request. A successful bind may trigger a server event, followed by a delayed balance refresh.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.account.PaymethodInfo;
import com.quavatro.ingkee.entity.live.TipsModel;
import com.quavatro.ingkee.entity.pay.ConversionBindResultModel;
import com.quavatro.ingkee.entity.pay.EventInfoListModel;
import com.quavatro.ingkee.entity.pay.EventModel;
import com.quavatro.ingkee.entity.pay.PaymentInfo;
import com.quavatro.ingkee.entity.pay.PaymentInfoListModel;
import com.quavatro.ingkee.entity.user.UserAccountResultModel;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.pay.ConversionCtrl;
import com.quavatro.ingkee.v1.core.logic.pay.PayCtrl;
import com.quavatro.ingkee.v1.core.logic.payment.AliPayController;
import com.quavatro.ingkee.v1.core.logic.payment.wechat.EncryptUtils;
import com.quavatro.ingkee.v1.core.logic.payment.wechat.WxPayController;
import com.quavatro.ingkee.v1.core.logic.share.ShareHelper;
import com.quavatro.ingkee.v1.core.logic.weixin.WeixinAccount;
import com.quavatro.ingkee.v1.core.logic.weixin.bean.WxUserInfo;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;
import com.quavatro.ingkee.v1.ui.view.account.adapter.ChargeInfoAdapter;
import com.quavatro.ingkee.v1.ui.view.account.adapter.PayMethodAdapter;
import com.quavatro.ingkee.v1.ui.widget.GridViewShowAll;
import com.quavatro.ingkee.v1.ui.widget.ListViewShowAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both plain clicks (back button, feedback tip) and adapter item clicks (pay method grid,
 * package list, event list), dispatching on the view or parent id.
 */
public class ChargeView extends IngKeeBaseView implements OnClickListener, OnItemClickListener {

	private ImageButton backButton;
	
    private TextView titleView;
	
	private TextView balanceView;
	
	private GridViewShowAll paymethodsGrid;
	
	/**
	 * Holds the PaymethodInfo items whose isSelected flags decide which payment controller a
	 * package tap uses.
	 */
	private PayMethodAdapter paymethodAdapter = null;
	
	private TextView chooseChargeTipView;
	
	private TextView freeTipView;
	
	private TextView tip1View;
	
	private ListViewShowAll chargeInfosList;
	private ChargeInfoAdapter chargeInfoAdapter;
	/**
	 * Same list instance handed to chargeInfoAdapter in onShow, so appending to it and calling
	 * notifyDataSetChanged is how new packages reach the screen.
	 */
	private ArrayList<PaymentInfo> chargeInfos;
	
	private WxPayController weixinPayHelper;
	private AliPayController alipayHelper;
	
	/**
	 * Default tip text, kept when the tips JSON has no "desc" or cannot be parsed.
	 */
	private String feedbackDesc = StringUtils.getString(R.string.payment_feedback);
	private String feedbackLink ="";
	private TipsModel tipsModel = null;
	
	public ChargeView(Context context) {
        super(context);
    }

    public ChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onShow() {
        // The layout is inflated here rather than in the constructors, so every findViewById below
        // depends on this call running first.
        super.onShow();

        setContentView(R.layout.account_charge);
        
        InKeLog.logInfo("ChargeView", "init:enter_type:" + String.valueOf(getViewParam().data));

		// Reports a payEnter event carrying the current network type and the view parameter's data
		// as enter_type.
		Map<String, String> events = new HashMap<String, String>();
		events.put("conn", NetworkUtil.getNetworkType());
		events.put("enter_type", String.valueOf(getViewParam().data));
		ServiceLogProxy.trackEventWithParams(getContext(), "payment", "payEnter", events);

        // Both controllers need an Activity, so this view only works when its context is an
        // Activity.
        weixinPayHelper = new WxPayController((Activity) getContext());
        alipayHelper = new AliPayController();
        
        initLayout((ViewGroup) findViewById(R.id.container));
        
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(StringUtils.getString(R.string.userhome_my_account));
        
        balanceView = (TextView) findViewById(R.id.txt_balance);
        
        // The tip content is expected to be a JSON object with "desc" and "link"; each getString
        // replaces its default only if that key is present.
        tipsModel = ShareHelper.getTipsModel("payment_feedback", 
        		R.string.payment_feedback, R.string.stype);
		try {
			InKeLog.logInfo("文案", "tipsModel.getContent() = " + tipsModel.getContent());
			JSONObject jsonObject = new JSONObject(tipsModel.getContent());
			InKeLog.logInfo("文案", "jsonObject = " + jsonObject);
			// If "desc" parses but "link" is missing, the JSONException leaves feedbackDesc
			// updated and feedbackLink still empty.
			feedbackDesc = jsonObject.getString("desc");
			feedbackLink = jsonObject.getString("link");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        tip1View = (TextView) findViewById(R.id.txt_charge_tip1);
        tip1View.setText(feedbackDesc);
		tip1View.setGravity(Gravity.CENTER);
		tip1View.setTextColor(Color.parseColor("#A58EE2"));
		// The tip is clickable; onClick decides whether it opens anything.
		tip1View.setOnClickListener(ChargeView.this);
        
        chargeInfosList = (ListViewShowAll) findViewById(R.id.listview_chargeinfos);
        chargeInfosList.setOnItemClickListener(this);
        
        chargeInfoAdapter = new ChargeInfoAdapter((Activity) getContext());
        chargeInfosList.setAdapter(chargeInfoAdapter);
        
        // Starts empty; rows appear only after paymentInfosListener succeeds.
        chargeInfos = new ArrayList<PaymentInfo>();
        
        chargeInfoAdapter.setItems(chargeInfos);
        
        paymethodsGrid = (GridViewShowAll) findViewById(R.id.grid_paymethods);
        paymethodsGrid.setOnItemClickListener(this);
        paymethodAdapter = new PayMethodAdapter((Activity) getContext());
        paymethodsGrid.setAdapter(paymethodAdapter);
        // Items are set before payByType runs below, because selecting a method walks the
        // adapter's items.
        paymethodAdapter.setItems(buildPaymethods());
        
        // Must be found before payByType, since selectPaymethod writes the "choose amount" text
        // into it.
        chooseChargeTipView = (TextView) findViewById(R.id.txt_choose_chargeinfo_tip);
        freeTipView = (TextView) findViewById(R.id.txt_charge_free_tip);
        setFreeTipVisible(false);

        // Falls back to "alipay" when no method was saved, so the first visit preselects Alipay.
        String lastPaymethodValue = PrefsCache.getInstance().getString("last_pay_meth_value", "alipay");
        payByType(lastPaymethodValue);

        // Registered last, after every view the listeners touch has been found.
        registerListeners();
	}
	
	
	@Override
	public void onLoadFinished() {
        super.onLoadFinished();
        InKeLog.logInfo("ChargeView", "refresh");
        // Each successful response appends to chargeInfos; nothing here clears the list first.
        PayCtrl.getPaymentInfo(paymentInfosListener);
        
        String lastPaymethodValue = PrefsCache.getInstance().getString("last_pay_meth_value", "alipay");
        // Re-applies the saved method, which both marks it in the grid and writes the same value
        // back to prefs.
        savePaymethod(lastPaymethodValue);
	}

	@Override
	public void onResumed() {
		super.onResumed();
		InKeLog.logInfo("ChargeView", "onResume");
		// Runs on every resume, so the balance is refetched after returning from an external
		// payment screen.
		UserInfoController.getUserStatisticInfo(userAccountInfoListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with registerListeners in onShow so MessageCenter stops calling into a detached
		// view.
		unregisterListeners();
	}

	// 3022: charge succeeded, 3020: WeChat login response
	private void registerListeners() {
		MessageCenter.getInstance().register(3022, chargeSuccessListener);
		MessageCenter.getInstance().register(3020, wechatUnionidListener);
	}

	private void unregisterListeners() {
		MessageCenter.getInstance().unregister(3022, chargeSuccessListener);
		MessageCenter.getInstance().unregister(3020, wechatUnionidListener);
	}

	/**
	 * Any 3022 message, whatever its payload, just refetches the balance.
	 */
	private MessageListener chargeSuccessListener = new MessageListener() {
		@Override
		public void onMessage(int curID, int preID, int messageID, Object obj) {
			InKeLog.logInfo("ChargeView", "chargeSuccessListener:充值成功");
		    UserInfoController.getUserStatisticInfo(userAccountInfoListener);
		}
	};
	
	private MessageListener wechatUnionidListener = new MessageListener() {
        @Override
        public void onMessage(int curID, int preID, int messageID, Object obj) {
            InKeLog.logInfo("ChargeView", "wechatRequestUnionidListener:dataobj:" + obj);
            // The payload is cast without a type check; only a null payload is handled, by
            // reporting a bind failure with code -1.
            WxUserInfo wxUserInfo = (WxUserInfo) obj;
			if (wxUserInfo != null) {
                InKeLog.logInfo("ChargeView", "wxUserInfo.errcode:" + wxUserInfo.errcode);
                InKeLog.logInfo("ChargeView", "wxUserInfo.errmsg:" + wxUserInfo.errmsg);
                InKeLog.logInfo("ChargeView", "wxUserInfo.openid:" + wxUserInfo.openid);
                InKeLog.logInfo("ChargeView", "wxUserInfo.nickname:" + wxUserInfo.nickname);
                InKeLog.logInfo("ChargeView", "wxUserInfo.sex:" + wxUserInfo.sex);
                InKeLog.logInfo("ChargeView", "wxUserInfo.province:" + wxUserInfo.province);
                InKeLog.logInfo("ChargeView", "wxUserInfo.city:" + wxUserInfo.city);
                InKeLog.logInfo("ChargeView", "wxUserInfo.country:" + wxUserInfo.country);
                InKeLog.logInfo("ChargeView", "wxUserInfo.headimgurl:" + wxUserInfo.headimgurl);
                InKeLog.logInfo("ChargeView", "wxUserInfo.privilege:" + wxUserInfo.privilege);
                InKeLog.logInfo("ChargeView", "wxUserInfo.unionid:" + wxUserInfo.unionid);

                // The unionid is saved and committed before the bind request, so it persists even
                // if binding fails.
                PrefsCache.getInstance().putString("wechat_unionid", wxUserInfo.unionid);
                PrefsCache.getInstance().commitEdits();
            
                //加密规则：md5(unionid#uid#session) 
                InKeLog.logInfo("ChargeView", "开始绑定微信");
                // The signature hashes unionid, uid and session joined by '#', e.g. unionid "u1",
                // uid 42 and session "s" give md5 of "u1#42#s".
                ConversionCtrl.conversionBindWechat(bindWechatListener, 
                		wxUserInfo.unionid, wxUserInfo.nickname, wxUserInfo.headimgurl, 
                		EncryptUtils.encryptMd5((wxUserInfo.unionid + "#" + UserManager.getInstance().getUid() + "#" 
                				+ UserManager.getInstance().getSession()).getBytes()));
            } else {
            	onBindFail(-1);
            }
        }
    };
    
    private EventModel eventModel;
	
	private LoadingDialog loadingDialog = null;

	    
    /**
     * Handles the WeChat bind request; onStart shows a loading dialog that onSuccess, onFailure
     * and onBindFail all dismiss.
     */
    private TextHttpResponseHandler bindWechatListener = new TextHttpResponseHandler(){
    	@Override
    	public void onSuccess(int statusCode, Header[] headers, String responseString) {
    		InKeLog.logInfo("ChargeView", "bindWechatListener:onSuccess:responseString:" + responseString);
            AppUtils.dismissDialog(loadingDialog);
    		ConversionBindResultModel model = GsonHelper.fromJson(responseString, ConversionBindResultModel.class);
    		// Success means a parsed model with dm_error 0; any other result falls to the error
    		// toast.
    		if (model != null && 0 == model.dm_error) {
    			ToastHelper.show(StringUtils.getString(R.string.charge_wechat_bind_sucess));
    			
                InKeLog.logInfo("ChargeView", "绑定微信成功:model:" + model);
                InKeLog.logInfo("ChargeView", "绑定微信成功:mEventModel:" + eventModel);
    			// When an event is set, a successful bind also triggers it, signed with md5 of
    			// uid#session#eventId, e.g. uid 42, session "s" and id 2 hash "42#s#2".
    			if (null != eventModel) {
    				String md5Str1 = UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession() + "#" + eventModel.id;
    				String tradingkey = EncryptUtils.encryptMd5(md5Str1.getBytes());
    				PayCtrl.eventTrigger(eventTriggerListener, eventModel.id, tradingkey);
            	}
    		}else{
    			InKeLog.logInfo("ChargeView", "绑定微信失败");
    			// Prefers the server's error_msg and falls back to the generic failure text when
    			// it is absent.
    			if(model != null && !TextUtils.isEmpty(model.error_msg)) {
            		ToastHelper.show(model.error_msg);
            	} else {
            		ToastHelper.show(StringUtils.getString(R.string.operation_failure));
            	}
    		}
    	}
    	@Override
    	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    		InKeLog.logInfo("ChargeView", "bindWechatListener:responseString:" + responseString
    				+ "throwable:" + throwable);
            AppUtils.dismissDialog(loadingDialog);
            // Code 2 marks a transport failure, as distinct from -1 for a missing WeChat payload;
            // the code is only logged.
            onBindFail(2);
    	}
    	@Override
    	public void onStart() {
    		InKeLog.logInfo("ChargeView", "bindWechatListener:onStart");
    		// A new dialog is created per request, and loadingDialog always points at the latest
    		// one.
    		loadingDialog = new LoadingDialog(getContext());
    		loadingDialog.setMessage(StringUtils.getString(R.string.charge_wechat_binding));
    		loadingDialog.show();
    	}
    };
    
    /**
     * Shared failure path; the toast text is the same for every error code.
     */
    private void onBindFail(int errorCode) {
    	AppUtils.dismissDialog(loadingDialog);
    	InKeLog.logInfo("ChargeView", "onBindFail:errorCode:" + errorCode);
    	ToastHelper.show(StringUtils.getString(R.string.charge_bind_fail));
    }

	private TextHttpResponseHandler eventInfoListener = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("ChargeView", "eventInfoListener:onSuccess:responseString:" + responseString);
			EventInfoListModel model = GsonHelper.fromJson(responseString, EventInfoListModel.class);
			if (null != model && 0 == model.dm_error) {
				if (AppUtils.isListEmpty(model.events)) {
					InKeLog.logInfo("ChargeView", "请求充值事件信息为空");
					setFreeTipVisible(false);
					return;
				}
				
				setFreeTipVisible(true);
			} else {
				InKeLog.logInfo("ChargeView", "请求充值事件信息失败");
				setFreeTipVisible(false);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("ChargeView", "eventInfoListener:responseString:" + responseString
					+ "throwable:" + throwable);
		}
		
		@Override
		public void onStart() {
			InKeLog.logInfo("ChargeView", "eventInfoListener:onPreRequest");
		}
	};
	
	/**
	 * GONE rather than INVISIBLE, so the tip takes no space while hidden.
	 */
	private void setFreeTipVisible(boolean visiable) {
		freeTipView.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Updates the balance text only when the model, its account and a zero dm_error are all
	 * present; otherwise the old text stays.
	 */
	private TextHttpResponseHandler userAccountInfoListener = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("ChargeView", "userAccountInfoListener:onSuccess:responseString:" + responseString);
			UserAccountResultModel model = GsonHelper.fromJson(responseString, UserAccountResultModel.class);
			if (null != model && null != model.account && 0 == model.dm_error) {
				// Shows the gold count from the account as plain digits.
				balanceView.setText(String.valueOf(model.account.gold));
			} else {
				InKeLog.logInfo("ChargeView", "请求账户信息失败");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("ChargeView", "userAccountInfoListener:responseString:" + responseString
					+ "throwable:" + throwable);
		}
		
		@Override
		public void onStart() {
			InKeLog.logInfo("ChargeView", "userAccountInfoListener:onPreRequest");
		}
	};
	
	/**
	 * onStart shows the loading state; success hides it, and an empty list, a server error or a
	 * transport failure each switch to the error state.
	 */
	private TextHttpResponseHandler paymentInfosListener = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString){
            InKeLog.logInfo("ChargeView", "paymentInfosListener:onSuccess:responseString:" + responseString);
            layoutLoader.hideLoading();
			PaymentInfoListModel model = GsonHelper.fromJson(responseString, PaymentInfoListModel.class);
			if(model != null && 0 == model.dm_error){
			    // An empty package list counts as an error, since there is nothing to buy.
			    if(AppUtils.isListEmpty(model.payments)){
			        InKeLog.logInfo("ChargeView", "paymentInfosListener:请求支付信息为空");
			        layoutLoader.showError();
			        return;
			    }
			    
			    InKeLog.logInfo("ChargeView", "支付信息请求成功:size:" + model.payments.size());
			  
			    chargeInfos.addAll(model.payments);
			    chargeInfoAdapter.notifyDataSetChanged();
			} else {
			    layoutLoader.showError();
				InKeLog.logInfo("ChargeView", "paymentInfosListener:请求支付信息失败");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("ChargeView", "paymentInfosListener:responseString:" + responseString
					+ "throwable:" + throwable);
            layoutLoader.showError();
		}
		
		@Override
		public void onStart() {
	          layoutLoader.showLoading();
		}
	};
	
	/**
	 * Result of reporting a completed event; only a zero dm_error schedules the follow-up.
	 */
	private TextHttpResponseHandler eventTriggerListener = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("ChargeView", "eventTriggerListener:onSuccess:responseString:" + responseString);
			BaseModel model = GsonHelper.fromJson(responseString, BaseModel.class);
			if (null != model && 0 == model.dm_error) {
				InKeLog.logInfo("ChargeView", "eventTriggerListener:请求成功");

				// Waits 3000 ms on this view's handler before refetching the balance, so the event
				// reward has time to appear in the account.
				postDelayed(new Runnable() {
					@Override
					public void run() {
					    UserInfoController.getUserStatisticInfo(userAccountInfoListener);
					}
				}, 3000);
				
			} else {
				InKeLog.logInfo("ChargeView", "eventTriggerListener:请求失败");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("ChargeView", "eventTriggerListener:responseString:" + responseString
					+ "throwable:" + throwable);
		}
	};
	
	
	/**
	 * Builds a fresh list each call with Alipay at position 0 and WeChat at position 1;
	 * onItemClick maps grid positions into this order.
	 */
	private ArrayList<PaymethodInfo> buildPaymethods() {
		ArrayList<PaymethodInfo> paymethodInfos = new ArrayList<PaymethodInfo>();

		PaymethodInfo alipayPaymethod = new PaymethodInfo();
		// These type strings must match the checks in payByType, isAlipaySelected and
		// isWeixinSelected.
		alipayPaymethod.paymethodType = "alipay";
		alipayPaymethod.paymethodName = StringUtils.getString(R.string.charge_paymethod_alipay);

		paymethodInfos.add(alipayPaymethod);

		PaymethodInfo chinaWeixinPaymethod = new PaymethodInfo();
		chinaWeixinPaymethod.paymethodType = "weixin";
		chinaWeixinPaymethod.paymethodName = StringUtils.getString(R.string.charge_paymethod_weixin);

		paymethodInfos.add(chinaWeixinPaymethod);
		
		return paymethodInfos;
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.txt_charge_tip1:
    		// The session key is appended only in this log line; the page is opened with the raw
    		// link.
    		InKeLog.logInfo("文案", "link = " + AppUtils.appendSessionKey(feedbackLink));
    		// Links that are empty or lack an http(s) scheme fall through to break and do nothing.
    		if(!TextUtils.isEmpty(feedbackLink) && (feedbackLink.startsWith("http://") || feedbackLink.startsWith("https://"))){
    				WebKitParam param = new WebKitParam(feedbackLink, false, StringUtils.getString(R.string.charge_meepay_question));
    				InKeWebActivity.openLink(getContext(), param);
    				return;
    		}
            break;
        case R.id.back:
            // The context is cast to IngKeeBaseActivity, and any Throwable, such as a failed cast,
            // is printed and swallowed.
            try{
                ((IngKeeBaseActivity) getContext()).onBackPressed();
            } catch(Throwable e){
                e.printStackTrace();
            }
            break;
        default:
            break;
        }

    }
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        case R.id.grid_paymethods:
            // Selecting and saving happen in payByType, so a tap both marks the grid item and
            // persists it for the next visit.
            PaymethodInfo paymethodInfo = paymethodAdapter.getItem(position);
            InKeLog.logInfo("ChargeView", "支付方式被点击:" + paymethodInfo.paymethodName + ":" + paymethodInfo.paymethodType);
            payByType(paymethodInfo.paymethodType);

    		// Reports paySelect with the network type and the chosen method's type string.
    		Map<String, String> events = new HashMap<String, String>();
    		events.put("conn", NetworkUtil.getNetworkType());
    		events.put("platform", paymethodInfo.paymethodType);
    		ServiceLogProxy.trackEventWithParams(getContext(), "payment", "paySelect", events);
            break;
        case R.id.listview_chargeinfos:
            
            PaymentInfo paymentInfo = chargeInfoAdapter.getItem(position);
            InKeLog.logInfo("ChargeView", "支付信息被点击:" + paymentInfo);
            
            if(paymentInfo == null){
                // Guards against a position with no package behind it.
                ToastHelper.show(StringUtils.getString(R.string.charge_empty_data));
                return;
            }

    		// Reuses the events variable declared in the grid case, since all cases share one
    		// switch scope; it is assigned fresh here before use.
    		events = new HashMap<String, String>();
    		events.put("conn", NetworkUtil.getNetworkType());
    		// The platform is read back from prefs, which savePaymethod keeps equal to the grid
    		// selection.
    		events.put("platform", PrefsCache.getInstance().getString("last_pay_meth_value", "alipay"));
    		events.put("charge_id", "charged_" + paymentInfo.id);

    		ServiceLogProxy.trackEventWithParams(getContext(), "payment", "payClick", events);
    		
            // When neither method is selected, the tap is tracked but no payment starts.
            if(isAlipaySelected()){
            	alipayHelper.startPay((Activity)getContext(),paymentInfo);
            }else if(isWeixinSelected()){
                weixinPayHelper.pay(paymentInfo);
            }

            break;
        case R.id.listview_eventinfos:
            InKeLog.logInfo("ChargeView", "充值事件信息被点击:" +  eventModel);
            
            // Ids of 10 and above are link events: with a link, the event is signed and triggered
            // and the page opened; without one, nothing happens.
            if(eventModel.id >= 10){
            	if(!TextUtils.isEmpty(eventModel.link)){
            		String md5Str1 = UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession() + "#" + eventModel.id;
    	            String tradingkey1 = EncryptUtils.encryptMd5(md5Str1.getBytes());
    	            PayCtrl.eventTrigger(eventTriggerListener, eventModel.id, tradingkey1);
            		// This constructor gets the event name first and the link third, unlike the
            		// feedback-tip call, which passes the link first.
            		WebKitParam param = new WebKitParam(eventModel.name, false, eventModel.link);
            		InKeWebActivity.openLink(getContext(), param);
            		return;
            	}
            	break;
            }
            
            switch(eventModel.id){
            case 1:
            	// Id 1 opens the app market and reports the event at once, without waiting for the
            	// user to do anything there.
            	AppUtils.openAppMarket(getContext());
            	String md5Str = UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession() + "#" + eventModel.id;
    	        String tradingkey = EncryptUtils.encryptMd5(md5Str.getBytes());
    	        
            	PayCtrl.eventTrigger(eventTriggerListener, eventModel.id, tradingkey);
            	break;
            case 2:
            	//微信绑定充值
            	if(!WeixinAccount.getInstance((Activity)getContext()).isWxInstalled()){
            		DialogUtils.showWeixinDialog((Activity)getContext(), StringUtils.getString(R.string.share_fail_not_install_tip));
            		return;
            	}
            
            	// The login result comes back later as message 3020, handled by
            	// wechatUnionidListener, which binds the account.
            	WeixinAccount.getInstance((Activity)getContext()).login();
            	break;
            	
            case 11:
            	InKeLog.logInfo("ChargeView", "调查问卷");
            	if(!TextUtils.isEmpty(eventModel.link)){
            		String md5Str2 = UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession() + "#" + eventModel.id;
    	            String tradingkey2 = EncryptUtils.encryptMd5(md5Str2.getBytes());
            		PayCtrl.eventTrigger(eventTriggerListener, eventModel.id, tradingkey2);
            		WebKitParam param = new WebKitParam(eventModel.name, eventModel.link);
            		InKeWebActivity.openLink(getContext(), param);
            		return;
            	}
            	break;
            }
        }

    }

	/**
	 * Marks exactly the item whose type equals paymethodType and clears the rest; an unknown type
	 * leaves every item unselected.
	 */
	private void selectPaymethod(String paymethodType) {
		List<PaymethodInfo> paymethodInfos = paymethodAdapter.getItems();
		// With an empty adapter there is nothing to mark, and the tip text is left unchanged.
		if (AppUtils.isListEmpty(paymethodInfos)) {
			return;
		}

		PaymethodInfo item = null;

		for (int i = 0; i < paymethodInfos.size(); i++) {
			item = paymethodInfos.get(i);
			if (null != item && item.paymethodType.equals(paymethodType)) {
				item.isSelected = true;
				// The prompt names the chosen method, filled into the charge_choose_numof_charge
				// format string.
				chooseChargeTipView.setText(StringUtils.getString(R.string.charge_choose_numof_charge, item.paymethodName));
			} else {
				item.isSelected = false;
			}
		}

		// Redraws the grid so the new isSelected flags show.
		paymethodAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the first item whose isSelected flag is set, or null if none is; selectPaymethod
	 * keeps at most one set, because the built types are distinct.
	 */
	private PaymethodInfo findSelectedPaymethod(List<PaymethodInfo> paymethodInfos) {
		PaymethodInfo paymethodInfo = null;
		for (int i = 0; i < paymethodInfos.size(); ++i) {
			paymethodInfo = paymethodInfos.get(i);
			if (paymethodInfo.isSelected) {
				return paymethodInfo;
			}
		}
		
		return null;
	}
	
	private boolean isAlipaySelected(){
		PaymethodInfo paymethodInfo = findSelectedPaymethod(paymethodAdapter.getItems());
		if(paymethodInfo == null){
			return false;
		}
		
		// Compares against the same "alipay" string used in buildPaymethods and payByType.
		return paymethodInfo.paymethodType.equals("alipay");
	}
	
	private boolean isWeixinSelected(){
		PaymethodInfo paymethodInfo = findSelectedPaymethod(paymethodAdapter.getItems());
		if(paymethodInfo == null){
			return false;
		}
		
		return paymethodInfo.paymethodType.equals("weixin");
	}
	
	/**
	 * Maps a stored or tapped type string to savePaymethod; a string matching none of the four
	 * branches is ignored, and nothing is selected or saved.
	 */
	private void payByType(String type) {
        if (type.equals("alipay")) {
            InKeLog.logInfo("ChargeView", "支付宝支付");
            savePaymethod("alipay");
        } else if (type.equals("weixin")){
            InKeLog.logInfo("ChargeView", "微信支付");
            savePaymethod("weixin");
            return;
        } else if (type.equals("cmccsms")){
            InKeLog.logInfo("ChargeView", "短信支付");
            savePaymethod("cmccsms");
            return;
        } else if (type.equals("payeco")) {
            savePaymethod("payeco");
            return;
        }
	}
	
	/**
	 * Selection comes first, then the value is written and committed, so the grid and the
	 * "last_pay_meth_value" pref stay in step.
	 */
	private void savePaymethod(String paymethodType){
		selectPaymethod(paymethodType);
		PrefsCache.getInstance().putString("last_pay_meth_value", paymethodType);
		PrefsCache.getInstance().commitEdits();
	}
    
}
