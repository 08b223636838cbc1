/*
 * Binds a phone number to the current account before a first cash withdrawal, as a view with one
 * screen. The user picks a country code and types a number. The verify button sends the
 * RSA-encrypted number to a check of whether it is already bound, then requests a voice code and
 * keeps the returned request id, while a background countdown relabels the button each second. The
 * OK button validates the code and sends the bind request. On success it fetches the conversion
 * rate, then the bind info, and finally opens the withdrawal confirmation or shows a failure
 * dialog that finishes the activity.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.PlistParser;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.RsaUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.account.IsPhoneBindModel;
import com.quavatro.ingkee.entity.account.PhoneVoiceCodeModel;
import com.quavatro.ingkee.entity.pay.ConversionIsBindModel;
import com.quavatro.ingkee.entity.pay.ConversionRateModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.core.logic.pay.ConversionCtrl;
import com.quavatro.ingkee.v1.core.logic.payment.wechat.EncryptUtils;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;
import com.quavatro.ingkee.v1.ui.view.account.dialog.ChooseCountryDialog;
import com.quavatro.ingkee.v1.ui.view.account.dialog.country.CountryInfo;
import com.quavatro.ingkee.v1.ui.widget.DMEditText;

import java.io.InputStream;
import java.security.PublicKey;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.Header;

/**
 * Serves as the text watcher for the phone field, the click listener for its buttons and the
 * listener for the country dialog. State shared between the UI thread, the countdown thread and
 * the HTTP callbacks lives in the fields declared further down.
 */
public class FirstWithdrawCashBindPhoneNum extends IngKeeBaseView implements TextWatcher, View.OnClickListener, ChooseCountryDialog.OnCountrySelectedListener {

    private static final String TAG = "FirstWithdrawCashBindPhoneNum";

    private ImageButton backButton; //返回

    private TextView titleView; //标题文字

    private View areaChooseView; //地区选择
    private TextView areaCodeView; //区号
    private TextView countryNameView; //国家名字

    private DMEditText phoneNumEdit; //手机号入口
    private Button verifyButton; //获取验证码

    private DMEditText verifyCodeEdit; //验证码
    private TextView verifyCodeTipView; //验证码已发送提示

    private Button okButton; //确定按钮

    public FirstWithdrawCashBindPhoneNum(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        // Builds the layout and wires every listener. Both action buttons start disabled, and only
        // the two text watchers or the countdown enable them afterwards.
        super.onShow();

        // UI
        setContentView(R.layout.account_first_withdraw_bind_phonenum);

        this.backButton = (ImageButton) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);

        this.titleView = (TextView) this.findViewById(R.id.title);
        this.titleView.setText(StringUtils.getString(R.string.charge_withdraw_bind_phonenum,new Object[0]));

        this.areaChooseView = this.findViewById(R.id.choose_area);
        this.areaChooseView.setOnClickListener(this);

        this.areaCodeView = (TextView) this.findViewById(R.id.txt_area);

        this.countryNameView = (TextView) this.findViewById(R.id.txt_country);

        this.phoneNumEdit = (DMEditText) this.findViewById(R.id.edit_phonenum);
        this.phoneNumEdit.addTextChangedListener(this);

        this.verifyButton = (Button) this.findViewById(R.id.btn_verify);
        this.verifyButton.setOnClickListener(this);
        // Stays disabled until afterTextChanged sees at least phoneNumMinLength characters.
        this.verifyButton.setEnabled(false);

        this.verifyCodeEdit = (DMEditText) this.findViewById(R.id.edit_verifycode);
        this.verifyCodeEdit.addTextChangedListener(this.verifyCodeWatcher);

        this.verifyCodeTipView = (TextView) this.findViewById(R.id.txt_verifycode_tip);
        this.verifyCodeTipView.setVisibility(View.GONE);

        this.okButton = (Button) this.findViewById(R.id.btn_ok);
        this.okButton.setOnClickListener(this);
        this.okButton.setEnabled(false);

        // 当前国家国别码
        String countryCodeStr = StringUtils.getString(R.string.login_default_areacode, new Object[0]);
        // The resource text carries a "+", which is stripped here because setAreaCode adds one
        // back; the view therefore shows exactly one "+".
        this.setAreaCode(countryCodeStr.replace("+", ""));

        // 当前国家名字
        final int languageValue = this.getResources().getInteger(R.integer.current_language);
        AssetManager assetManager = this.getContext().getAssets();
        InputStream inputStream = null;
        String areaPlist = "";
        try {
            // Any language value other than 1 or 2 falls back to the Chinese area-code list.
            switch (languageValue) {
                case 1: // 中文
                    areaPlist = "areacode_cn.xml";
                    InKeLog.logInfo(TAG, "当前语言是汉语");
                    break;
                case 2: // 英文
                    areaPlist = "areacode_en.xml";
                    InKeLog.logInfo(TAG, "当前语言是英语");
                    break;
                default:
                    areaPlist = "areacode_cn.xml";
                    break;
            }

            // If opening the asset throws, the trace is printed and inputStream stays null, and
            // that null is what reaches findKeyByValue.
            inputStream = assetManager.open(areaPlist);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looks up the country name using the code with its "+", unlike the stripped copy passed
        // to setAreaCode. An empty result falls back to the default country string.
        String countryName = PlistParser.findKeyByValue(inputStream, countryCodeStr);
        if (TextUtils.isEmpty(countryName)) {
            countryName = StringUtils.getString(R.string.login_default_country,new Object[0]);
        }

        this.countryNameView.setText(countryName);

        // Posted with a 500 ms delay instead of called directly, so the keyboard request runs
        // after onShow has returned.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.showKeyboard(getContext(), phoneNumEdit);
            }
        },500);

        // Sets the max length and minimum length for the default code; until then
        // phoneNumMinLength keeps its initial 8.
        this.setPhoneNumMaxLength(this.getAreaCode());
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
    }

    @Override
    @Instrumented
    public void onClick(final View view) {
        // Reports the click to the instrumentation agent before the switch dispatches on the view
        // id.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back: {
                ((IngKeeBaseActivity)this.getContext()).onBackPressed();
                break;
            }
            case R.id.choose_area: {
                final ChooseCountryDialog dialog = new ChooseCountryDialog((Activity)this.getContext());
                dialog.setOnCountrySelectedListener(this);
                dialog.show();
                break;
            }
            case R.id.btn_verify:{

                String phonenumStr = this.getPhoneNum();
                InKeLog.logInfo(TAG,"btn_verify:phonenum:" + phonenumStr);

                // A result code of 0 means the number passed validation; the expected length is
                // derived from the area code, which still includes its "+".
                boolean isOk =  UserManager.validatePhone((Activity)this.getContext(), this.getAreaCode(), phonenumStr,
                        AppUtils.getPhoneNumberLength(this.getAreaCode())).code == 0;

                InKeLog.logInfo(TAG,"btn_verify:isOk:" + isOk);
                if (!isOk) { //校验失败
                    DialogUtils.showOneButtonTip(this.getContext(),StringUtils.getString(R.string.login_phone_name_fail,new Object[0]));
                } else {

                    try {
                        // Encrypts only the local number, without the area code, with the RSA
                        // public key from assets and hex-encodes it for the bound check.
                        InputStream inputStream = this.getContext().getResources().getAssets().open("rsa_public_key.pem");
                        PublicKey pub = RsaUtil.loadPublicKey(inputStream);
                        String secretPhoneNum = Hex.encodeHexString(RsaUtil.encrypt(phonenumStr.getBytes(),pub));
                        InKeLog.logInfo(TAG,"isPhoneBindListener:secret:" + secretPhoneNum);
                        ConversionCtrl.conversionIsPhoneBind(this.isPhoneBindListener,secretPhoneNum);

                        //等待读秒
                        this.verifyButton.setEnabled(false);
                        new Thread(this.countdownRunnable, "getsmscode_hand").start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.showOneButtonTip(this.getContext(),StringUtils.getString(R.string.login_phone_get_captcha_fail,new Object[0]));
                        //失败重置
                        this.resetVerifyState();
                    }
                }

                break;
            }
            case R.id.btn_ok:{
                String code = this.verifyCodeEdit.getText().toString().trim();
                InKeLog.logInfo(TAG,"btn_ok:code:" + code + "mRequestId:" + this.requestId + "mIsVerifyCodeOk:" + this.isVerifyCodeOk);
                // Checks run in this order: code format, then whether a voice-code request
                // succeeded (isVerifyCodeOk), then emptiness. Each failure shows a dialog and
                // returns before any network call.
                boolean isOk = UserManager.validateCode(this.getContext(), code).code == 0;
                if (!isOk) {
                    DialogUtils.showOneButtonTipWithListener(this.getContext(),StringUtils.getString(R.string.login_phone_captcha_fail,new Object[0]), new TipDialogOneButton.TipDialogOneButtonListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            // Clearing the field makes verifyCodeWatcher disable the OK button
                            // again.
                            verifyCodeEdit.setText("");
                        }
                    });
                    return;
                } else if (!this.isVerifyCodeOk) {
                    DialogUtils.showOneButtonTip(this.getContext(),StringUtils.getString(R.string.login_phone_no_captcha,new Object[0]));
                    return;
                } else {
                    if (TextUtils.isEmpty(code)) {
                        DialogUtils.showOneButtonTip(this.getContext(),StringUtils.getString(R.string.charge_input_verifycode,new Object[0]));
                        return;
                    }
                }


                //去掉区域 "+"
                String areaCode = this.getAreaCode();
                if (!TextUtils.isEmpty(areaCode)) {
                    areaCode = areaCode.replace("+","");
                }
                String phoneNumStr = this.getPhoneNum();
                 phoneNumStr = areaCode + phoneNumStr;

                InKeLog.logInfo(TAG,"btn_ok:phoneNumStr:" + phoneNumStr + "areaCode:" + areaCode);
                String uid =String.valueOf(UserManager.getInstance().getUid());
                // Joins number, code, uid and session with "#" into the plaintext for
                // EncryptUtils. The number alone is also RSA-encrypted and sent separately.
                String secretString = phoneNumStr + "#" + code + "#" + uid + "#" + UserManager.getInstance().getSession();
                try {
                    InputStream inputStream = this.getContext().getResources().getAssets().open("rsa_public_key.pem");
                    PublicKey pub = RsaUtil.loadPublicKey(inputStream);
                    String secretPhoneNum = Hex.encodeHexString(RsaUtil.encrypt(phoneNumStr.getBytes(),pub));
                    String secret = EncryptUtils.encrypt(secretString.getBytes());
                    InKeLog.logInfo(TAG,"btn_ok:secret:" + secret);
                    // requestId comes from the earlier voice-code response and ties this code to
                    // that request.
                    ConversionCtrl.conversionBindPhone(this.bindPhoneListener,this.requestId,secretPhoneNum,code,secret);
                } catch (Exception e) {
                    // A failure here is only printed; no dialog is shown and the button states
                    // stay unchanged.
                    e.printStackTrace();
                }

                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        try {
            // Hides the keyboard on every touch that reaches this view group. If the context is
            // not an Activity, the exception is printed and the touch still flows on.
            AppUtils.hideKeyboardFromWindow((Activity) this.getContext(), this.getWindowToken());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the superclass result, so children keep receiving touches.
        return super.onInterceptTouchEvent(ev);
    }

    /** 国家选择完成 **/
    @Override
    public void onCountrySelected(final CountryInfo countryInfo) {
        // A null selection is ignored and keeps the current country.
        if (countryInfo == null) {
            return;
        }
        this.setCountryInfo(countryInfo, true);
    }

    /**
     * 设置国家信息
     * @param info
     * @param updateVerifyBtn
     */
    protected void setCountryInfo(final CountryInfo info, final boolean updateVerifyBtn) {
        InKeLog.logInfo(TAG,"setCountryInfo:info:" + info);
        if (info == null) {
            return;
        }
        // The view shows codeName prefixed by "+", and getAreaCode then reads it back with that
        // prefix.
        this.setAreaCode(info.codeName);
        this.countryNameView.setText(info.name);
        // Recomputes the length limits for the new code before the verify button is revalidated
        // against the current number.
        this.setPhoneNumMaxLength(this.getAreaCode());
        if (updateVerifyBtn) {
            this.updateVerifyButton(this.getPhoneNum());
        }
        // Persists the chosen code and name, committing after each put.
        PrefsCache.getInstance().putString("reigster_phonenum_area_code", info.codeName);
        PrefsCache.getInstance().commitEdits();
        PrefsCache.getInstance().putString("reigster_phonenum_countryname", info.name);
        PrefsCache.getInstance().commitEdits();
    }

    /**
     * 区域码
     * @param code
     */
    protected void setAreaCode(final String code) {
        // The text view is the only store of the area code; getAreaCode reads it back from here.
        this.areaCodeView.setText("+" + code);
    }

    protected String getAreaCode() {
        return this.areaCodeView.getText().toString().trim();
    }

    protected String getPhoneNum() {
        return this.phoneNumEdit.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        InKeLog.logInfo(TAG,"afterTextChanged:s:" + s );

        // During a countdown the button label differs from the charge_verify string. That label is
        // the only countdown flag, so typing cannot enable the button mid-countdown.
        if (s == null) {
            this.verifyButton.setEnabled(false);
            return;
        } else if(!this.verifyButton.getText().toString().equals(StringUtils.getString(R.string.charge_verify,new Object[0]))){ //读秒中
            this.verifyButton.setEnabled(false);
            return;
        }

        String phoneNumStr = String.valueOf(s);

        InKeLog.logInfo(TAG,"afterTextChanged:mPhonenumMinLength:" + this.phoneNumMinLength + "phoneNumStr.length:" + phoneNumStr.length());

        // Compares the raw, untrimmed length: with a minimum of 8, "1234567" leaves the button
        // disabled and "12345678" enables it.
        if (phoneNumStr.length() >= this.phoneNumMinLength) {
            this.verifyButton.setEnabled(true);
        } else {
            this.verifyButton.setEnabled(false);
        }
    }

    /**
     * 手机位数限制
     * @param countryCode
     */
    private void setPhoneNumMaxLength(final String countryCode) {
        // The maximum caps input in the edit field, and the minimum is kept for afterTextChanged.
        // Both come from the area code with its "+".
        this.phoneNumEdit.setMaxLength(AppUtils.getPhoneMaxLength(countryCode));
        this.phoneNumMinLength = AppUtils.getPhoneNumberLength(countryCode);
        InKeLog.logInfo(TAG,"setPhoneNumMaxLength:mPhonenumMinLength:" + this.phoneNumMinLength);
    }

    /**
     * 手机号变更后对Verify button的检查
     * @param num
     */
    private void updateVerifyButton(final String num) {
        // Uses the same label-as-state check as afterTextChanged, but enables the button only on
        // full validatePhone success, not just on length.
        if(this.verifyButton.getText().toString().equals(StringUtils.getString(R.string.charge_verify,new Object[0]))) {
            final boolean isOk = UserManager.validatePhone((Activity)this.getContext(), this.getAreaCode(), num, AppUtils.getPhoneNumberLength(this.getAreaCode())).code == 0;
            this.verifyButton.setEnabled(isOk);
        } else {
            this.verifyButton.setEnabled(false);
        }
    }

    /**到账提现 **/
    private void gotoWithdrawCash(final ConversionIsBindModel model) {
        // Reached only from isBindListener's success path. A null model or a missing rate model
        // falls through to the failure dialog.
        InKeLog.logInfo(TAG,"gotoWithdrawCash:model:" + model);
        if (model != null) {
            InKeLog.logInfo(TAG,"btn_withdraw_cash:mConversionRateModel:" + this.conversionRateModel);
            if (this.conversionRateModel != null) {
                // When today_money is below min_money, a toast names the minimum and the activity
                // finishes without opening the confirmation.
                if (this.conversionRateModel.min_money > this.conversionRateModel.today_money) {
                    ToastHelper.show(StringUtils.getString(R.string.charge_withdraw_no_enough_money,new Object[]{String.valueOf(this.conversionRateModel.min_money)}));
                    ((Activity)this.getContext()).finish();
                    return;
                }
                ((Activity)this.getContext()).finish();
                // Picks today_money when money is at least today_money, else min_money. For
                // example, with min 10 and today 50, money 80 gives 50 and money 30 gives 10. The
                // activity is finished before the confirmation screen is opened from its context.
                Navigator.openWithDrawCashConfirm(this.getContext(), model, this.conversionRateModel.money >= this.conversionRateModel.today_money ? this.conversionRateModel.today_money : this.conversionRateModel.min_money);
                return;
            }
        }
        this.showWithdrawFailDialog();
    }

    /**
     * 显示提现失败
     */
    private void showWithdrawFailDialog() {
        // Dismissing this dialog also finishes the activity, so every withdrawal-stage failure
        // leaves the screen.
        DialogUtils.showOneButtonTipWithListener(this.getContext(),StringUtils.getString(R.string.login_withdraw_cash_fail,new Object[0]),new TipDialogOneButton.TipDialogOneButtonListener() {

            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                ((Activity)getContext()).finish();
            }
        });
    }

    /**
     * 重置Verify 状态
     */
    private void resetVerifyState() {
        // Clearing requestId and isVerifyCodeOk forces a fresh voice-code request before OK can
        // bind.
        this.requestId = "";
        this.isVerifyCodeOk = false;

        // Enabling the button ends the countdown loop at its next check, since the loop runs only
        // while the button is disabled.
        this.verifyButton.setEnabled(true);
        // The label is restored after 1000 ms. Within that second the countdown thread can still
        // post one more number after its sleep, and this later update overwrites it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyButton.setText(StringUtils.getString(R.string.charge_verify,new Object[0]));
            }
        },1000);
    }




    /**
     * Bound to the main looper so the countdown thread can post button updates onto the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset to 60 at the start of each countdown run and decremented only by the countdown thread.
     */
    private int countdownSeconds = 60;

    /**
     * Each pass sleeps one second, then either posts the current number and decrements, or at zero
     * posts the restore and stops. Starting from 60, the label shows 60 down to 1, and the button
     * returns on the 61st tick, about 61 seconds after start. An interrupt returns without
     * restoring the button.
     */
    private Runnable countdownRunnable = new Runnable() {
        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        public void run() {
            FirstWithdrawCashBindPhoneNum.this.countdownSeconds = 60;
            // The loop is also stopped from outside: resetVerifyState enabling the button ends it
            // at the next check.
            while (!FirstWithdrawCashBindPhoneNum.this.verifyButton.isEnabled()) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return;
                }
                if (FirstWithdrawCashBindPhoneNum.this.countdownSeconds == 0) {
                    FirstWithdrawCashBindPhoneNum.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FirstWithdrawCashBindPhoneNum.this.verifyButton.setEnabled(true);
                            FirstWithdrawCashBindPhoneNum.this.verifyButton.setText(StringUtils.getString(R.string.charge_verify,new Object[0]));
                        }
                    });
                    break;
                } else {
                    // The post-decrement captures the value shown before it drops, in a final
                    // local the posted runnable can read.
                    final int seconds = FirstWithdrawCashBindPhoneNum.this.countdownSeconds--;
                    FirstWithdrawCashBindPhoneNum.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FirstWithdrawCashBindPhoneNum.this.verifyButton.setText(seconds + StringUtils.getString(R.string.live_announcement_second,new Object[0])); //倒计时
                            return;
                        }
                    });
                }
            }
            return;
        }
    };


    /**
     * Handles the bind response. The body is parsed as IsPhoneBindModel only for the shared
     * dm_error and error_msg fields. Success starts the conversion-rate step; an error shows the
     * server message when the body parsed, or else a generic bind failure.
     */
    private TextHttpResponseHandler bindPhoneListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG,"bindPhoneListener:onSuccess:responseString:" + responseString);
            BaseModel model = GsonHelper.fromJson(responseString,IsPhoneBindModel.class);
            if (model != null && model.dm_error == 0) {
                ConversionCtrl.getConversionRate(FirstWithdrawCashBindPhoneNum.this.conversionRateListener);
            } else {
                String errorStr = StringUtils.getString(R.string.login_bind_fail,new Object[0]);
                if (model != null) {
                    errorStr = model.error_msg;
                }
                DialogUtils.showOneButtonTip(getContext(),errorStr);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG,"bindPhoneListener:responseString:" + responseString + "throwable:" + throwable);
            DialogUtils.showOneButtonTip(getContext(),StringUtils.getString(R.string.login_bind_fail,new Object[0]));
        }
    };


    /**
     * Written by conversionRateListener, even when dm_error is nonzero, and read by
     * gotoWithdrawCash.
     */
    private ConversionRateModel conversionRateModel;
    private TextHttpResponseHandler conversionRateListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG,"conversionRateListener:onSuccess:responseString:" + responseString);
            conversionRateModel = GsonHelper.fromJson(responseString,ConversionRateModel.class);
            if (conversionRateModel == null || conversionRateModel.dm_error != 0) {
                InKeLog.logInfo(TAG,"");
                showWithdrawFailDialog();
            } else {
                // The rate is fetched first so that it is already set when the bind-info response
                // reaches gotoWithdrawCash.
                ConversionCtrl.getConversionIsBind(isBindListener);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG,"conversionRateListener:responseString:" + responseString + "throwable:" + throwable);
            showWithdrawFailDialog();
        }
    };


    /**
     * Last step of the chain: a valid bind-info response goes to gotoWithdrawCash, and anything
     * else shows the failure dialog.
     */
    private TextHttpResponseHandler isBindListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG,"isBindListener:onSuccess:responseString:" + responseString);
            ConversionIsBindModel model = GsonHelper.fromJson(responseString, ConversionIsBindModel.class);
            if (model == null || model.dm_error != 0) {
                InKeLog.logInfo(TAG,"请求是否已经绑定信息失败");
                showWithdrawFailDialog();
            } else {
                InKeLog.logInfo(TAG,"请求是否已经绑定信息成功");
                gotoWithdrawCash(model);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG,"isBindListener:responseString:" + responseString + "throwable:" + throwable);
            showWithdrawFailDialog();
        }
    };


    /**
     * Initial minimum until setPhoneNumMaxLength replaces it at the end of onShow.
     */
    private int phoneNumMinLength = 8;

    /**
     * Set true only when a voice-code response brings a non-empty request_id; resetVerifyState
     * clears it, and the OK button refuses to bind without it.
     */
    private boolean isVerifyCodeOk = false;

    /**
     * First server step after a verify click. Errors, or a number already bound, show the server
     * message and reset the verify state. Otherwise it requests a voice code for the full number.
     */
    private TextHttpResponseHandler isPhoneBindListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG,"isPhoneBindListener:onSuccess:responseString:" + responseString);
            IsPhoneBindModel model = GsonHelper.fromJson(responseString,IsPhoneBindModel.class);

            if (model == null || model.dm_error != 0) {
                String errorMsg = StringUtils.getString(R.string.login_phone_get_captcha_fail,new Object[0]);
                if (model != null) {
                    errorMsg = model.error_msg;
                }
                DialogUtils.showOneButtonTip(getContext(),errorMsg);
                resetVerifyState();
            } else {
                if(model.bind) {   //已经绑定过
                    DialogUtils.showOneButtonTip(getContext(),model.error_msg);
                    resetVerifyState();
                } else {

                    String phoneStr = getPhoneNum();
                    String areaCode = getAreaCode();
                    if (!TextUtils.isEmpty(areaCode)) {
                        areaCode = areaCode.replace("+","");
                    }
                    // Unlike the bound check, the voice-code request uses the area-code digits
                    // plus the local number.
                    phoneStr = areaCode + phoneStr;
                    InKeLog.logInfo(TAG,"isPhoneBindListener:phonenum:" + phoneStr + "areaCode:" + areaCode);
                    String region = AppUtils.isValidChinesePhone(getAreaCode(),phoneStr)?"":"";

                    InKeLog.logInfo(TAG,"isPhoneBindListener:region:" + region);

                    try {
                        InputStream inputStream = getContext().getResources().getAssets().open("rsa_public_key.pem");
                        PublicKey pub = RsaUtil.loadPublicKey(inputStream);
                        String secretPhoneNum = Hex.encodeHexString(RsaUtil.encrypt(phoneStr.getBytes(),pub));
                        // The plaintext joins number, uid and session with "#", one field fewer
                        // than the bind secret, which also carries the code.
                        String secretString = phoneStr + "#" + UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession();
                        String secret = EncryptUtils.encrypt(secretString.getBytes());
                        InKeLog.logInfo(TAG,"isPhoneBindListener:secret:" + secret);
                        ConversionCtrl.conversionPhoneVoiceCode(phoneVoiceCodeListener,secretPhoneNum,region,secret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG,"isPhoneBindListener:responseString:" + responseString + "throwable:" + throwable);
            DialogUtils.showOneButtonTip(getContext(),StringUtils.getString(R.string.login_phone_get_captcha_fail,new Object[0]));
            resetVerifyState();
        }
    };


    /**
     * Empty until a voice-code response succeeds; it is sent with the bind request and cleared by
     * resetVerifyState.
     */
    private String requestId = "";
    /**
     * Accepts a response only when dm_error is 0, bind is false and request_id is non-empty. Each
     * rejection shows a dialog and resets. On acceptance the countdown keeps running while the
     * sent-code tip appears.
     */
    private TextHttpResponseHandler phoneVoiceCodeListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG,"phoneVoiceCodeListener:onSuccess:responseString:" + responseString);
            PhoneVoiceCodeModel model = GsonHelper.fromJson(responseString,PhoneVoiceCodeModel.class);

            if (model == null || model.dm_error != 0) {
                String errorMsg = StringUtils.getString(R.string.login_phone_get_captcha_fail,new Object[0]);
                if (model != null) {
                    errorMsg = model.error_msg;
                }
                DialogUtils.showOneButtonTip(getContext(),errorMsg);
                resetVerifyState();
            } else {
                if(model.bind) {   //已经绑定过
                    DialogUtils.showOneButtonTip(getContext(),model.error_msg);
                    resetVerifyState();
                } else if (TextUtils.isEmpty(model.request_id)) {
                    DialogUtils.showOneButtonTip(getContext(),model.error_msg);
                    resetVerifyState();
                } else {
                    //一切校验都通过
                    requestId = model.request_id;
                    verifyCodeTipView.setVisibility(View.VISIBLE);

                    isVerifyCodeOk = true;
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG,"isPhoneBindListener:responseString:" + responseString + "throwable:" + throwable);
            DialogUtils.showOneButtonTip(getContext(),StringUtils.getString(R.string.login_phone_get_captcha_fail,new Object[0]));
            resetVerifyState();
        }
    };

    /**
     * Enables OK once the code field holds at least 4 characters: "123" keeps it disabled and
     * "1234" enables it. The length is counted untrimmed, while the OK click trims before
     * validating.
     */
    private TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            InKeLog.logInfo(TAG,
                    "verifyCodeTextWathcer:afterTextChanged:s:" +
                            s);

            if (s == null) {
                okButton.setEnabled(false);
            } else {
                String codeStr = String.valueOf(s);
                if (TextUtils.isEmpty(codeStr)) {
                    okButton.setEnabled(false);
                } else {
                    if (codeStr.length() >= 4) {
                        okButton.setEnabled(true);
                    } else {
                        okButton.setEnabled(false);
                    }
                }
            }
        }
    };
}
