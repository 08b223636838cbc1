/*
 * Runs a phone-number screen that either logs in or binds a number, chosen by the public source
 * field: "FROM_LOGIN" logs in and any other value binds. onShow must run first, because it
 * inflates the layout, finds every view, fills in the default area code and country, and sets the
 * length limits that the text watchers read. Typing enough digits enables the verify button. A tap
 * requests an SMS code, and a good reply stores requestId, sets codeSent and starts a worker
 * thread that counts down on the button through mainHandler. The OK button then sends requestId,
 * the encrypted number, the typed code and an encrypted secret; the reply handlers save state and
 * leave for the main page, or reopen the buttons. The flags canRequestCode, canLogin and
 * bindEnabled stop a second request from starting while one is in flight.
 */
package com.quavatro.ingkee.v1.chat.ui.personal.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.AppState;
import com.quavatro.ingkee.common.http.ResponseParser;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.HashUtils;
import com.quavatro.ingkee.common.util.InputHelper;
import com.quavatro.ingkee.common.util.PromptUtils;
import com.quavatro.ingkee.common.util.ResourceUtils;
import com.quavatro.ingkee.common.util.RsaUtils;
import com.quavatro.ingkee.common.util.XmlUtils;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.entity.account.PhoneVoiceCodeModel;
import com.quavatro.ingkee.event.EventManager;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.chat.model.ChatModelManager;
import com.quavatro.ingkee.v1.chat.ui.personal.PhoneLoginCtrl;
import com.quavatro.ingkee.v1.core.logic.payment.wechat.EncryptUtils;
import com.quavatro.ingkee.v1.core.manager.LoginSyncManager;
import com.quavatro.ingkee.v1.core.manager.UserInfoManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.activity.upload.UploadPhoneInfoTask;
import com.quavatro.ingkee.v1.ui.view.account.dialog.ChooseCountryDialog;
import com.quavatro.ingkee.v1.ui.view.account.dialog.country.CountryInfo;
import com.quavatro.ingkee.v1.ui.widget.DMEditText;

import java.io.InputStream;
import java.security.PublicKey;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.Header;

/**
 * Serves as the TextWatcher for the phone field, the click listener for back, skip, area, verify
 * and OK, and the receiver of the country dialog's choice.
 */
public class PhoneLoginView extends IngKeeBaseView implements TextWatcher, View.OnClickListener, ChooseCountryDialog.OnCountrySelectedListener {

    /* 页面来源标记 */
    public String source = "";
    /**
     * Bound in onShow; its text switches to the bind title for "ACCOUNT_SAFE" and
     * "FROM_OTHER_LOGIN".
     */
    private TextView titleView;
    /**
     * Hidden only for "FROM_OTHER_LOGIN", where the skip button takes its place.
     */
    private ImageButton backButton;

    /* 跳转按钮「跳过」 */
    private Button skipButton;
    /* 登陆按钮 */
    private Button okButton;
    /* 选择国家区号布局 */
    private RelativeLayout chooseAreaLayout;
    /* 区号文本 */
    private TextView areaCodeText;
    /* 地区文本 */
    private TextView countryText;
    /* 手机号码输入框 */
    private DMEditText phoneNumEdit;
    /* 获取短信验证码按钮 */
    private Button verifyButton;
    /* 短信验证码输入框 */
    private DMEditText verifyCodeEdit;

    /* 短信验证码提报提示文本 */
    private TextView verifyCodeTipText;
    /* 手机号码最小长度 */
    private int phoneNumMinLength = 8; // 最小长度根据国家选择后来设置
    /* 发送验证短信后，服务器返回的requestId，登陆或绑定时需带上 */
    private String requestId = "";
    /* 短信验证码是否已发送 */
    private boolean codeSent = false;
    /* 获取验证码请求是否可发起 */
    private boolean canRequestCode = true;
    /* 登陆接口锁定 */
    private boolean canLogin = true;
    /* 绑定接口锁定 */
    private boolean bindEnabled = true;

    /**
     * 短信验证码监听
     */
    private TextWatcher verifyCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Enables OK once the code has at least four characters, for example "1234". Null or empty
        // text disables it, while one to three characters leave its state as it was.
        @Override
        public void afterTextChanged(Editable s) {
            InKeLog.logDebug("PhoneLoginView", "verifyCodeTextWathcer:afterTextChanged:s:" + s);

            if (s == null) {
                okButton.setEnabled(false);
                return;
            }

            String verifyCodeStr = String.valueOf(s);

            if (TextUtils.isEmpty(verifyCodeStr)) {
                okButton.setEnabled(false);
                return;
            }

            int verifyCodeLength = verifyCodeStr.length();

            int mMaxVerifCodeLength = 4;
            if (verifyCodeLength >= mMaxVerifCodeLength) {
                okButton.setEnabled(true);
            }
        }

    };

    /**
     * 获取短信Listener
     */
    private TextHttpResponseHandler phoneCodeListener = new TextHttpResponseHandler() {

        // Runs when the SMS-code request gets an HTTP success, but the body still decides the
        // outcome: only dm_error 0 counts as sent.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logDebug("PhoneLoginView", "phoneCodeListener:onSuccess:responseString:" + responseString);
            // Reopens the request gate before the body is judged, so a later tap can retry
            // whichever way the result reads.
            canRequestCode = true;

            PhoneVoiceCodeModel model = ResponseParser.parse(responseString, PhoneVoiceCodeModel.class);
            if (model != null && model.dm_error == 0) {
                verifyCodeTipText.setVisibility(View.VISIBLE);
                // The worker loops while the verify button is disabled. The click handler disabled
                // it before sending, so the countdown starts from 60 at once.
                new Thread(countdownRunnable, "phonelogin_code").start(); // 倒计时
                requestId = model.request_id;
                codeSent = true;
            } else {
                // A refused code clears requestId and codeSent, so OK will prompt for a code
                // again.
                resetVerifyButton();

                String errMsg = ResourceUtils.getString(R.string.login_phone_get_captcha_fail);

                // The server's message replaces the generic text only when the body parsed; an
                // unparsable body shows the stored failure string.
                if (model != null) {
                    errMsg = model.error_msg;
                }

                PromptUtils.show(getContext(), errMsg);
            }

        }

        // Transport failure reopens the gate and the verify button but shows no prompt, unlike the
        // refusal path above.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            if (responseString == null) {
                responseString = "error";
            }

            InKeLog.logDebug("PhoneLoginView", "isPhoneBindListener:responseString:" + responseString + "throwable:" + throwable);
            canRequestCode = true;
            resetVerifyButton();
        }

    };

    /**
     * Only the countdown worker reads and writes it, and each run resets it to 60 before counting.
     */
    private int countdownSeconds = 60;
    /**
     * 短信验证码等待倒计时线程
     */
    private Runnable countdownRunnable = new Runnable() {// 点击获取验证码按钮后，倒计时开始并锁定按钮

        @Override
        public void run() {

            countdownSeconds = 60;
            // The loop ends either when the count reaches zero or when something re-enables the
            // button, such as resetVerifyButton; the button state is read from this worker thread.
            while (!verifyButton.isEnabled()) {
                if (countdownSeconds != 0) {
                    final int seconds = countdownSeconds--;
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The worker decrements the value, and the posted task only shows the
                            // number it was given. The label shows 60, then 59, and so
                            // on, one per second. Once the value reaches 0 the worker posts the
                            // unlock instead.
                            verifyButton.setText(String.valueOf(seconds) + ResourceUtils.getString(R.string.live_announcement_second));
                        }
                    });
                    // Sleeping after each post spaces the ticks one second apart, so the unlock
                    // comes about sixty seconds after the first tick.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the worker without posting the unlock, so the button
                        // stays disabled and shows its last number.
                        return;
                    }
                } else {
                    mainHandler.post(new Runnable() {// 倒计时结束时将获取验证码按钮解锁

                        @Override
                        public void run() {
                            verifyButton.setEnabled(true);
                            verifyButton.setText(ResourceUtils.getString(R.string.charge_verify));
                        }
                    });
                    break;
                }
            }
        }

    };

    /**
     * 绑定短信Listener
     */
    private TextHttpResponseHandler userPhoneBindListener = new TextHttpResponseHandler() {

        // When a bind is accepted (dm_error 0), the number is saved against the current uid;
        // bindEnabled is not reopened on this path.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logDebug("PhoneLoginView", "UserPhoneBindListener:onSuccess:responseString:" + responseString);
            BaseModel model = ResponseParser.parse(responseString, BaseModel.class);
            if (model != null && model.dm_error == 0) {
                // 记录当前的手机号码
                InputHelper.savePhoneNumber(phoneNumEdit.getText().toString().trim(), UserManager.getInstance().getUid());
                // When opened from account settings, the screen just closes. Every other bind
                // source goes to the main page.
                if ("ACCOUNT_SAFE".equals(source)) {
                    ((Activity) PhoneLoginView.this.getContext()).finish();
                } else {// 跳转到主页
                    goToMainPage();
                }
            } else {
                // A refused bind reopens both the gate and the OK button so the user can correct
                // the code and retry.
                bindEnabled = true;
                okButton.setEnabled(true);
                String errMsg = ResourceUtils.getString(R.string.login_phone_get_captcha_fail);

                if (model != null) {
                    errMsg = model.error_msg;
                }

                PromptUtils.show(getContext(), errMsg);
            }
        }

        // Transport failure reopens the gate and the OK button and logs the body, with no prompt
        // to the user.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            bindEnabled = true;
            okButton.setEnabled(true);
            InKeLog.logDebug("PhoneLoginView", "UserPhoneBindListener:onSuccess:responseString:" + responseString + "throwable:" + throwable);
        }

    };

    /**
     * 登录Listener
     */
    private TextHttpResponseHandler phoneLoginListener = new TextHttpResponseHandler() {

        // The login result is stored before anything else, so UserManager's uid and session are
        // current when onLoginComplete builds its check string from them.
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logDebug("PhoneLoginView", "PhoneLoginListener:onSuccess:responseString:" + responseString);
            LoginResultModel model = ResponseParser.parse(responseString, LoginResultModel.class);
            if (model != null && model.dm_error == 0) {
                // 记录当前的手机号码
                InputHelper.savePhoneNumber(phoneNumEdit.getText().toString().trim(), model.uid);
                // 记录状态.
                UserManager.getInstance().setLoginResult(model);
                // 同步用户信息
                UserInfoManager.getInstance().sync();
                // 日志上报
                LogReporter.getInstance().sendLoginResultLog("phone", model.first_login ? 1 : 0, 0, null);
                // 是第一次登陆则上传通讯录信息
                if (model.first_login) {
                    // First logins hand the secret to the contact-upload task instead of calling
                    // onLoginComplete.
                    new UploadPhoneInfoTask(getContext(), model.secret).requestUserInfo();
                } else {// 跳转到主页并加载同步数据库
                    onLoginComplete(model.secret);
                }
            } else {
                // A refused login reopens the gate and button and shows the server's message, or
                // the login-failure string when the body did not parse.
                canLogin = true;
                okButton.setEnabled(true);
                String errMsg = ResourceUtils.getString(R.string.login_phone_fail);

                if (model != null) {
                    errMsg = model.error_msg;
                }

                PromptUtils.show(getContext(), errMsg);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Reopens the gate and button, then reports the failure with the status code and body,
            // where "error" stands in for a null body.
            canLogin = true;
            okButton.setEnabled(true);
            InKeLog.logDebug("PhoneLoginView", "PhoneLoginListener:onSuccess:responseString:" + responseString + "throwable:" + throwable);

            if (responseString == null) {
                responseString = "error";
            }

            // 日志上报
            LogReporter.getInstance().sendLoginResultLog("phone", -1, statusCode, responseString);

        }

    };

    /**
     * Both constructors keep the context for onClick's back case, which finishes it only when it
     * is an IngKeeBaseActivity.
     */
    public PhoneLoginView(Context context) {
        super(context);
        this.context = context;
    }

    public PhoneLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Changes only the title and OK labels; onClick chooses login or bind from source, not from
     * these labels.
     */
    private void setBindTitle() {
        titleView.setText(getResources().getString(R.string.account_safe_phonenum_bind));
        okButton.setText(getResources().getString(R.string.charge_bind));
    }

    /**
     * 设置手机号码输入框最大长度
     * 
     * @param areaCode
     *            区号
     */
    private void setPhoneNumMaxLength(String areaCode) {
        // Both limits come from InputHelper, keyed by the area digits, for example "86" for "+86".
        // The minimum is what afterTextChanged compares the phone length against.
        int phoneNumMaxLength = InputHelper.getPhoneNumMaxLength(areaCode);

        phoneNumEdit.setMaxLength(phoneNumMaxLength);
        phoneNumMinLength = InputHelper.getPhoneNumMinLength(areaCode); // 设置手机号码最小长度
        InKeLog.logDebug("PhoneLoginView", "setPhoneNumMaxLength:mPhonenumMinLength:" + phoneNumMinLength);
    }

    /**
     * Returns "cn" when InputHelper.isChinaArea accepts the area label text together with the
     * encrypted number, and "other" otherwise. The result goes with the SMS-code request.
     */
    private String getAreaCode() {
        String areaCode = "other";
        String numberTxt = areaCodeText.getText().toString().trim();
        boolean isChina = InputHelper.isChinaArea(numberTxt, this.getEncryptedPhone());
        if (isChina) {
            areaCode = "cn";
        }
        return areaCode;
    }

    /**
     * 登录完成后的的处理操作，并进入主页
     * 
     * @param secret
     *            加密签名
     */
    private void onLoginComplete(String secret) {
        InKeLog.logDebug("PhoneLoginView", "onLoginComplete:userid:" + UserManager.getInstance().getUid());

        // The server's secret is accepted only if it equals the hash of this string, built from
        // the session and uid that setLoginResult has just stored. An empty or differing secret
        // skips every step below, so the screen stays open.
        String unEncodedSecret = "IKLOGIN#SALT_PREFIX_PLACEHOLDER#" + UserManager.getInstance().getSession() + "#" + UserManager.getInstance().getUid() + "#" + "SALT_SUFFIX_PLACEHOLDER";

        // A null or empty secret fails before any hashing, so equals is never called on null.
        boolean passVerify = !TextUtils.isEmpty(secret) && secret.equals(HashUtils.hash(unEncodedSecret));

        if (passVerify) {

            // The database name is updated and the chat models reloaded before event 1001 is
            // dispatched and the login sync starts.
            com.quavatro.ingkee.db.DbManager.getInstance().updateDbName();

            ChatModelManager.getInstance().reload();
            InKeLog.logDebug("PhoneLoginView", "onLoginComplete:DATABASE_NAME:" + com.quavatro.ingkee.db.DbManager.dbName);
            EventManager.getInstance().dispatch(1001, 0, 0, null);
            LoginSyncManager.getInstance().start();
            // 跳转到主页
            goToMainPage();
        }

    }

    /**
     * 获取区号.<br />
     * 去掉加号是为与服务器一致.
     * 
     * @return
     */
    private String getPhoneNumber() {
        // Returns the area-code digits from the label without the plus, so "+86" gives "86"; an
        // empty label is returned as it is.
        String areaCode = areaCodeText.getText().toString().trim();// 区号
        if (!TextUtils.isEmpty(areaCode))
            areaCode = areaCode.replace("+", "");// 去掉加号

        return areaCode;
    }

    /**
     * 获取RSA加密的手机号码
     * 
     * @return
     */
    private String getEncryptedPhone() {
        // Joins the area digits and the trimmed number, so "86" and "12345678" give "8612345678".
        // It encrypts that with the RSA public key read from assets and hex-encodes the bytes, two
        // characters per byte.
        String phoneNum = phoneNumEdit.getText().toString().trim();
        String phoneStr = getPhoneNumber() + phoneNum;

        try {
            // Any failure here, including a missing asset, falls through to the empty return
            // below.
            PublicKey pubKey = RsaUtils.loadPublicKey(getContext().getResources().getAssets().open("rsa_public_key.pem"));
            byte[] encodedPhone = RsaUtils.encrypt(phoneStr.getBytes(), pubKey);
            return Hex.encodeHexString(encodedPhone);
        } catch (Exception e) {

        }

        return "";
    }

    // 获取短信验证码
    private String getVerifyCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    /**
     * Builds the same joined number as getEncryptedPhone but passes it through EncryptUtils
     * instead of RSA; the result is sent with the SMS-code request.
     */
    private String getEncodedSecret() {
        String phoneNum = phoneNumEdit.getText().toString().trim();
        String secretStr = getPhoneNumber() + phoneNum;
        InKeLog.logDebug("PhoneLoginView", "isPhoneBindListener:secretStr:" + secretStr);

        return EncryptUtils.encrypt(secretStr.getBytes());
    }

    /**
     * Clearing requestId and codeSent means a fresh code must arrive before OK will send anything.
     */
    private void resetVerifyButton() {
        requestId = "";
        codeSent = false;
        verifyButton.setEnabled(true);
        // The label comes back after one second. Until then afterTextChanged sees a label other
        // than the default and disables the button on any phone edit.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                verifyButton.setText(ResourceUtils.getString(R.string.charge_verify));
            }
        }, 1000);
    }

    // 返回主页
    private void goToMainPage() {
        // While a redirect is pending, this neither opens the main page nor finishes the activity.
        if (AppState.isRedirectPending()) {
            return;
        }
        Navigator.openMainPage(getContext());
        ((Activity) getContext()).finish();
    }

    /**
     * Country dialog callback; a null choice is ignored.
     */
    @Override
    public void onCountrySelected(CountryInfo info) {

        if (info == null)
            return;

        setCountryInfo(info, true);
    }

    protected void setCountryInfo(CountryInfo info, boolean autofocus) {

        InKeLog.logDebug("PhoneLoginView", "setCountryInfo:info:" + info);

        if (info == null)
            return;
        // The area code must be written first, because getPhoneNumber reads it back from the label
        // to pick the length limits.
        setAreaCode(info.codeName);
        setPhoneNumMaxLength(getPhoneNumber());
        countryText.setText(info.name);
    }

    protected void setAreaCode(String areaCode) {
        areaCodeText.setText("+" + areaCode);
    }

    /**
     * The verify button opens only when its label is the default text, meaning no countdown is
     * shown, and the raw text length reaches phoneNumMinLength. With a minimum of 8, seven
     * characters keep it disabled and the eighth enables it.
     */
    @Override
    public void afterTextChanged(Editable s) {

        InKeLog.logDebug("PhoneLoginView", "afterTextChanged:s:" + s);

        if (s == null) {
            verifyButton.setEnabled(false);
            return;
        }

        // During a countdown the label is a number plus the seconds text, so typing keeps the
        // button disabled.
        String verifyCodeStr = verifyButton.getText().toString();
        if (!verifyCodeStr.equals(ResourceUtils.getString(R.string.charge_verify))) {
            verifyButton.setEnabled(false);
            return;
        }

        String phoneNumStr = String.valueOf(s);

        InKeLog.logDebug("PhoneLoginView", "afterTextChanged:mPhonenumMinLength:" + phoneNumMinLength + "phoneNumStr.length:" + phoneNumStr.length());
        if (phoneNumStr.length() >= phoneNumMinLength) {
            verifyButton.setEnabled(true);
        } else {
            verifyButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onShow() {

        super.onShow();
        // The layout is inflated on each show, so every view field is bound again here before any
        // listener can fire.
        setContentView(R.layout.phone_login);

        titleView = (TextView) findViewById(R.id.title);// 页面标题
        titleView.setText(getResources().getString(R.string.phone_login));

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        skipButton = (Button) findViewById(R.id.rbtn);

        okButton = (Button) findViewById(R.id.phone_login_btn_ok);
        okButton.setText(getResources().getString(R.string.login_login));
        okButton.setOnClickListener(this);
        // OK starts disabled; the code watcher enables it at four characters.
        okButton.setEnabled(false);

        // An empty or unknown source keeps the login title, yet onClick still takes the bind path,
        // since only "FROM_LOGIN" logs in.
        if ("ACCOUNT_SAFE".equals(source)) {
            setBindTitle();
        } else if ("FROM_OTHER_LOGIN".equals(source)) {
            setBindTitle();
            skipButton.setText("跳过");
            skipButton.setTextColor(getResources().getColor(R.color.white));
            skipButton.setOnClickListener(this);
            skipButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        }

        chooseAreaLayout = (RelativeLayout) findViewById(R.id.phone_login_choose_area);
        chooseAreaLayout.setOnClickListener(this);

        areaCodeText = (TextView) findViewById(R.id.phone_login_txt_area);
        countryText = (TextView) findViewById(R.id.phone_login_txt_country);

        phoneNumEdit = (DMEditText) findViewById(R.id.phone_login_edit_phonenum);
        verifyButton = (Button) findViewById(R.id.phone_login_btn_verify);
        // Verify starts disabled until afterTextChanged sees enough characters.
        verifyButton.setEnabled(false);
        verifyButton.setOnClickListener(this);
        phoneNumEdit.addTextChangedListener(this);// 监听手机号码输入框

        verifyCodeEdit = (DMEditText) findViewById(R.id.phone_login_edit_verifycode);
        verifyCodeEdit.addTextChangedListener(verifyCodeWatcher);// 监听短信验证码输入框
        verifyCodeTipText = (TextView) findViewById(R.id.phone_login_txt_verifycode_tip);

        // The default string holds a plus. The label gets one back through setAreaCode, while the
        // raw default is the value searched for in the country XML.
        String defaultCode = ResourceUtils.getString(R.string.login_default_areacode);
        // 获取加号之后的数字，如+86获得86
        this.setAreaCode(defaultCode.replace("+", ""));

        InputStream inputStream = null;
        // Language 1 or any other unlisted value uses the Chinese list; 2 uses the English one.
        int language = getResources().getInteger(R.integer.current_language);
        AssetManager assetManager = getContext().getAssets();
        String filename = "areacode_cn.xml";
        try {
            switch (language) {
                case 1:
                    filename = "areacode_cn.xml";
                    InKeLog.logDebug("PhoneLoginView", "当前语言是汉语");
                    break;
                case 2:
                    filename = "areacode_en.xml";
                    InKeLog.logDebug("PhoneLoginView", "当前语言是英语");
                    break;
                default:
                    filename = "areacode_cn.xml";
                    break;
            }
            inputStream = assetManager.open(filename);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looks up the country whose value matches the default code. An empty result falls back to
        // the default country string.
        String defaultCount = XmlUtils.findKeyByValue(inputStream, defaultCode);

        if (TextUtils.isEmpty(defaultCount)) {
            defaultCount = ResourceUtils.getString(R.string.login_default_country);
        }

        countryText.setText(defaultCount);
        // 展示键盘
        postDelayed(new Runnable() {

            @Override
            public void run() {
                InputHelper.showKeyboard(PhoneLoginView.this.getContext(), phoneNumEdit);
            }
        }, 500);
        // Limits are set last, from the default area digits, so the phone watcher compares against
        // the right minimum from the first keystroke.
        setPhoneNumMaxLength(getPhoneNumber());
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.back: {
                // Finishes only when the stored context is an IngKeeBaseActivity; otherwise the
                // tap does nothing.
                if (context != null && context instanceof IngKeeBaseActivity) {
                    ((IngKeeBaseActivity) context).finish();
                }
            }
                break;
            case R.id.rbtn: {
                // The skip button, shown only for "FROM_OTHER_LOGIN", leaves without binding.
                goToMainPage();
            }
                break;
            case R.id.phone_login_choose_area: {
                ChooseCountryDialog dialog = new ChooseCountryDialog((Activity) getContext());
                dialog.setOnCountrySelectedListener(this);
                dialog.show();
                break;
            }
            case R.id.phone_login_btn_verify: {// 获取短信验证码
                // Disabled at once, because the countdown loop runs only while the button is
                // disabled. With no network it is re-enabled and a toast is shown.
                verifyButton.setEnabled(false);
                Network.NetworkMode networkMode = Network.getNetworkMode();
                if (networkMode != Network.NetworkMode.NET_WORK_OK) {
                    verifyButton.setEnabled(true);
                    ToastHelper.show(getContext().getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }

                // A tap while a request is in flight leaves the button disabled and sends nothing;
                // the reply handler reopens the gate.
                if (canRequestCode) {
                    // The two branches differ only in the last argument, "login" or "bind".
                    if ("FROM_LOGIN".equals(source)) {
                        canRequestCode = false;
                        PhoneLoginCtrl.sendSmsCode(phoneCodeListener, getEncryptedPhone(), getAreaCode(), getEncodedSecret(), "login");
                    } else {
                        canRequestCode = false;
                        PhoneLoginCtrl.sendSmsCode(phoneCodeListener, getEncryptedPhone(), getAreaCode(), getEncodedSecret(), "bind");
                    }
                }
            }
                break;
            case R.id.phone_login_btn_ok: {
                // 如果没有获取第一次获取验证码，提示先获取验证码
                if (!codeSent) {
                    // Without a sent code, OK stays enabled and the user is told to request a code
                    // first.
                    okButton.setEnabled(true);
                    PromptUtils.show(getContext(), ResourceUtils.getString(R.string.login_phone_no_captcha));
                    return;
                }

                // With no network, OK returns before any flag changes, so a later tap can send.
                Network.NetworkMode networkMode = Network.getNetworkMode();
                if (networkMode != Network.NetworkMode.NET_WORK_OK) {
                    ToastHelper.show(getContext().getResources().getString(R.string.network_no_avaliable_check));
                    return;
                }

                // canLogin and bindEnabled stay false until the matching handler answers, so
                // repeat taps are ignored.
                if ("FROM_LOGIN".equals(source) && canLogin) {// 从登陆页面跳过来
                    canLogin = false;
                    String phoneNum = phoneNumEdit.getText().toString().trim();
                    // 加密：手机号(带国家区号) # 短信验证码
                    String secretStr = getPhoneNumber() + phoneNum + "#" + getVerifyCode();

                    // secretStr looks like "8612345678#1234" before EncryptUtils encrypts it.
                    PhoneLoginCtrl.loginOrRegister(phoneLoginListener, requestId, getEncryptedPhone(), getVerifyCode(), EncryptUtils.encrypt(secretStr.getBytes()));
                } else if (!"FROM_LOGIN".equals(source) && bindEnabled) {
                    bindEnabled = false;
                    String phoneNum = phoneNumEdit.getText().toString().trim();
                    // 加密：手机号(带国家区号) # 短信验证码 # 用户信息
                    String secretStr = getPhoneNumber() + phoneNum + "#" + getVerifyCode() + "#" + UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession();

                    // The bind secret adds the current uid and session, giving the form
                    // "8612345678#1234#uid#session".
                    PhoneLoginCtrl.bindPhone(userPhoneBindListener, requestId, getEncryptedPhone(), getVerifyCode(), EncryptUtils.encrypt(secretStr.getBytes()));
                }

            }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try {
            // Any touch on this view hides the keyboard first. Errors, such as a context that is
            // not an Activity, are printed and ignored.
            InputHelper.hideKeyboard((Activity) getContext(), getWindowToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A static handler on the main looper, shared by all instances; the countdown worker and
     * resetVerifyButton post their view updates through it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by both constructors and read only by the back-button case.
     */
    private Context context;

}
