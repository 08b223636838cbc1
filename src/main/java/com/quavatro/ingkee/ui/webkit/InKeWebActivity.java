/*
 * Shows a web page inside a swipe-to-close screen and reacts to what the page reports. The
 * launching intent carries a WebKitParam under "WEBKIT_PARAMS", which openLink builds and setData
 * reads. setData takes the title, share fields, download settings and view type from it, then
 * loads the URL. The web view clients call back through the WebShareCallback methods. Those calls
 * post messages to WebHandler, which applies title, progress, loading, finish and close-button
 * changes on the main looper. Share results from Weibo and QQ come back through onActivityResult,
 * and the page can make itself shareable later through a ShareEvent. onDestroy unregisters from
 * EventBus, drops pending messages and tears down the web view.
 */
package com.quavatro.ingkee.ui.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.ShareEvent;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.FunTask;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.core.logic.share.ShareInfo;
import com.quavatro.ingkee.v1.core.logic.tencent.TencentShare;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.activity.SwipeBackActivity;
import com.quavatro.ingkee.v1.ui.widget.swipelayout.SwipeBackLayout;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Web浏览页面
 */
public class InKeWebActivity extends SwipeBackActivity implements OnClickListener, WebShareCallback, IWeiboHandler.Response {
    /**
     * Comes from the launch parameters and is passed to the download service as "downCancelAllow".
     */
    private boolean allowCancelDown = false;
    private BrowserChromeClient mInKeWebChromeClient;
    private InKeWebView webView;
    /**
     * Taken from WebKitParam.getType(). Only the value 4 lets updateProgress show the progress
     * bar.
     */
    private int ViewType = 0;

    /**
     * Becomes true only when the intent gave no title. The page's own title then fills the header;
     * otherwise the given title stays fixed.
     */
    private boolean isNeedChangeTitle = false;
    /**
     * 下载文件名
     */
    private String                   downFileName;
    private static final String      TAG            = InKeWebActivity.class.getSimpleName();
    /**
     * 标题，进度view
     */
    private ImageButton              back, rightBtn;
    private View loading_nocontent;

    /** 加载网页过程中的提示 */
    private ProgressBar              loading_progress;

    private TextView mCloseTv; // 关闭按钮
    private TextView mBackTv;  // 返回上一页按钮
    private TextView                 txt_title;
    private UrlShareDialog mShareDialog;

    /**
     * 分享使用
     */
    public String    shareUrl, shareTitle, shareDesc, shareImg;
    /**
     * Set only by onEventMainThread when a ShareEvent carries a ShareInfo with a title. It is
     * passed unchanged to the share dialog, so it is still null if the button became visible
     * through the intent's share fields alone.
     */
    private ShareInfo mEntity; // 分享实体

    public static final String WX_WEBKIT = "dmwebkit";

    protected boolean canGotoLogin() {
        return false;
    }

    /**
     * The activity is built on the main thread, so this handler is bound to the main looper and
     * every posted UI change runs there.
     */
    private WebHandler mInKeWebHandle = new WebHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a closed screen in memory.
     * Each message code maps to one private UI method of the activity.
     */
    private static class WebHandler extends Handler {
        public static final int UPDATE_TITLE = 1;
        public static final int UPDATE_PROGRESS = 2;
        public static final int HIDE_LOADING = 3;
        public static final int SHOW_LOADING = 4;
        public static final int FINISH = 5;
        public static final int SHOW_CLOSE_BTN = 6;
        private WeakReference<InKeWebActivity> mWeakReference;
        public WebHandler(InKeWebActivity activeActivity) {
            mWeakReference = new WeakReference<InKeWebActivity>(activeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity has already been collected, so the message is dropped.
            if (mWeakReference == null || mWeakReference.get() == null) {
                return;
            }

            InKeWebActivity activity = mWeakReference.get();
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case UPDATE_TITLE:
                    if (bundle != null) {
                        String title = bundle.getString("title");
                        if (!TextUtils.isEmpty(title)) {                            
                            activity.updateTitle(title);
                        }
                    }
                    break;

                case UPDATE_PROGRESS:
                    if (bundle != null) {
                        // This is the raw value posted by onProgressChanged; updateProgress does
                        // the scaling.
                        int newPrcogress = bundle.getInt("newProgress");
                        activity.updateProgress(newPrcogress);
                    }
                    break;

                case HIDE_LOADING:
                    activity.hideLoading();
                    break;

                case SHOW_LOADING:
                    activity.showLoading();
                    break;

                case FINISH:
                    activity.finish();
                    break;

                case  SHOW_CLOSE_BTN:
                    activity.showCloseBtn();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    }

    @Override
    public void onProgressChanged(int progress) {
        // Posts the progress unchanged. The scaling by 100 onto the bar's range happens in
        // updateProgress.
        Message message = new Message();
        message.what = WebHandler.UPDATE_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putInt("newProgress", progress);
        message.setData(bundle);
        mInKeWebHandle.sendMessage(message);
    }

    @Override
    public void onReceivedTitle(String title) {
        InKeLog.logInfo(TAG, "setTitle:title:" + title);
        // A title is posted only when the intent supplied none and the page title is non-empty.
        // updateTitle checks for emptiness again.
        if (mInKeWebHandle != null && isNeedChangeTitle && ! StringUtils.isEmpty(title)) {
            Message message = new Message();
            message.what = WebHandler.UPDATE_TITLE;
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            message.setData(bundle);
            mInKeWebHandle.sendMessage(message);
        }
    }

    @Override
    public void onHideLoading() {
        if (mInKeWebHandle != null) {
            mInKeWebHandle.sendEmptyMessage(WebHandler.HIDE_LOADING);
        }
    }

    @Override
    public void onStartLoading() {
        if (mInKeWebHandle != null) {
            mInKeWebHandle.sendEmptyMessage(WebHandler.SHOW_LOADING);
        }
    }

    @Override
    public void onFinish() {
        if (mInKeWebHandle != null) {
            mInKeWebHandle.sendEmptyMessage(WebHandler.FINISH);
        }
    }

    @Override
    public void onShowCloseBtn() {
        if (mInKeWebHandle != null) {
            mInKeWebHandle.sendEmptyMessage(WebHandler.SHOW_CLOSE_BTN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before the content view is set, so this call comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setProgressBarVisibility(false);
        this.setContentView(R.layout.webview);
        // Slides in from the right; finish() plays the matching slide-out.
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
        initSwipeBackLayout();
        this.initView();
        // If setData finds no parameters it calls finish() and returns, but onCreate still goes on
        // with the Weibo setup and the EventBus registration below.
        this.setData();
        //新浪微博授权
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.app.example/ticker/invoke.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write,follow_app_official_microblog");
        // onActivityResult hands results for request code 32973 to this handler.
        ssoHandler = new SsoHandler(this, mAuthInfo);
        //新浪微博 
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        // The Weibo response is read from the intent only when the activity is recreated from
        // saved state. onResponse ignores it.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // Needed for onEventMainThread to receive ShareEvent. It is paired with
        // removeEventListener in onDestroy.
        registerEventListener();
    }

    @Override
    protected void onStart() {
        InKeLog.logDebug(TAG, "onStart.......");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        InKeLog.logDebug(TAG, "onDestroy.......");
        // Unregistering and the web view teardown run after the base class has handled
        // destruction.
        super.onDestroy();
        removeEventListener();
        clearWebView();
    }

    private void initSwipeBackLayout() {
        //初始化滑动返回父类
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(1);
        // The swipe-back edge is as wide as one grid item, as computed by AppUtils.
        int edgeSize = AppUtils.getGridItemWidth(this);
        InKeLog.logInfo(TAG, "EdgeSize:" +edgeSize);
        mSwipeBackLayout.setEdgeSize(edgeSize);

        Window window = getWindow();
        if (window != null) {
            View view = window.getDecorView();
            if (view != null) {
                // Keeps the screen on while this window is showing.
                view.setKeepScreenOn(true);
            }
        }
    }
    public void initView(){
        loading_progress = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);
        // With a maximum of 10000, updateProgress can multiply progress by 100 so that a value of
        // 100 fills the bar.
        loading_progress.setMax(10000);
        loading_nocontent = findViewById(R.id.loading_nocontent);
        loading_nocontent.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.title);
        txt_title.setText("");
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        mBackTv = (TextView)findViewById(R.id.back_tv);
        mBackTv.setOnClickListener(this);
        rightBtn = (ImageButton) findViewById(R.id.rbtn);
        rightBtn.setOnClickListener(this);
        mCloseTv = (TextView)findViewById(R.id.close_tv);
        mCloseTv.setOnClickListener(this);
        // initWebView needs this view found first, because it installs the clients on it.
        webView = (InKeWebView) findViewById(R.id.webview);
        initWebView();
    }
    /**
     * Ends the activity when the intent has no extras or no WebKitParam. Otherwise it copies the
     * parameters into fields and loads the URL.
     */
    private void setData(){
        InKeLog.logInfo(TAG, "setData......." + this.toString());
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        
        WebKitParam webKitParam = (WebKitParam) intent.getSerializableExtra("WEBKIT_PARAMS");
        if (webKitParam == null) {
            finish();
            return;
        }
        InKeLog.logInfo(TAG, "webKitParam:" + webKitParam.toString());
        String title = webKitParam.getTitle();
        downFileName = webKitParam.getDownFileName();
        ViewType = webKitParam.getType();
        allowCancelDown = webKitParam.isDownCancelAllow();

        shareImg = webKitParam.getShare_img();
        shareTitle = webKitParam.getShare_title();
        shareDesc = webKitParam.getShare_desc();

        String url = webKitParam.getUrl();
        InKeLog.logInfo(TAG, "loadUrl url>>" +  url);
        // A non-empty title from the intent is shown at once. An empty one makes the page's
        // received title be used instead.
        if (!StringUtils.isEmpty(title)) {
            updateTitle(title);
        } else {
            isNeedChangeTitle = true;
        }
        // The share button appears only when the image, title and description are all non-empty. A
        // later ShareEvent can also reveal it.
        if(!StringUtils.isEmpty(shareImg) && !StringUtils.isEmpty(shareTitle) && !StringUtils.isEmpty(shareDesc)){
            rightBtn.setVisibility(View.VISIBLE);
        }
        loadUrl(url);
    }
    private void loadUrl(String url){
        InKeLog.logInfo(TAG, "loadUrl:url:" + url);
        // Hides the retry view; tapping that view reloads the page's original URL.
        loading_nocontent.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    /**
     * Resets the view's history and content, then installs the clients. Each client gets this
     * activity as both its context and its WebShareCallback, so page events come back through the
     * onXxx methods.
     */
    private void initWebView() {
        if (webView != null) {
            webView.clearView();
            webView.clearHistory();
            webView.removeAllViews();

            webView.setWebViewClient(new ShareWebViewClient(this, this));
            mInKeWebChromeClient = new BrowserChromeClient(this, this);
            // webView is an InKeWebView, which extends WebView, so inside this non-null block the
            // VdsAgent branch is the one taken.
            if (!(webView instanceof WebView)) {
                webView.setWebChromeClient(mInKeWebChromeClient);
            } else {
                VdsAgent.setWebChromeClient((WebView) webView, mInKeWebChromeClient);
            }
            // Downloads go to WebDownloadListener rather than being handled by the view.
            webView.setDownloadListener(new WebDownloadListener());
        }
    }

    /**
     * Scales progress by 100. For ViewType 4, progress 37 shows the bar at 3700/10000, and
     * progress 100 gives 10000, which equals the maximum and hides it. Any other type keeps the
     * bar hidden.
     */
    private void updateProgress(int newProgress) {
        if (null == loading_progress) {
            return;
        }
        if(ViewType == 4){
            if (newProgress * 100 == loading_progress.getMax()) {
                loading_progress.setVisibility(View.GONE);
            } else {
                loading_progress.setVisibility(View.VISIBLE);
                loading_progress.setProgress(newProgress * 100);
            }
        }else{
            loading_progress.setVisibility(View.GONE);
        }
    }
    
    private void hideLoading() {
        if (loading_progress != null) {
            loading_progress.setVisibility(View.GONE);
        }
    }
   
    private void showLoading() {
        if (loading_progress != null) {
            loading_progress.setVisibility(View.VISIBLE);
        }
    }

    private void updateTitle(String title) {
        if (txt_title == null || StringUtils.isEmpty(title)) {
            return;
        }
        txt_title.setText(title);
    }
    /**
     * Every exit path reverses the entry animation through this method: the close button, the
     * FINISH message and the download listener.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    /**
     * Puts the parameter under the key setData reads. A context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void openLink(Context context, WebKitParam webkit_params) {
        Intent intent = new Intent(context, InKeWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEBKIT_PARAMS", webkit_params);
        intent.putExtras(bundle);

        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * These checks are independent ifs rather than an else chain, so after any matching share
     * branch the chrome client also receives every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32973) {
            try {
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The QQ share result is passed to the listener only on RESULT_OK. The 10104 branch
        // forwards the result whatever the result code.
        if (requestCode == 10103) {
            InKeLog.logInfo(TAG, "onActivityResult:Constants.REQUEST_QQ_SHARE");
            if (resultCode == RESULT_OK) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
        if(requestCode == 10104){
            InKeLog.logInfo(TAG, "onActivityResult:Constants.REQUEST_QQ_ZONE_SHARE");
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        if(null != mInKeWebChromeClient){
            mInKeWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }       
    }

    /**
     * Removes queued handler messages first, so no title or progress update reaches views being
     * torn down. It then blanks, clears and destroys the web view.
     */
    private void clearWebView() {
        if (mInKeWebHandle != null) {
            mInKeWebHandle.removeCallbacksAndMessages(null);
        }

        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.clearAnimation();
            webView.clearChildFocus(webView);
            webView.clearDisappearingChildren();
            webView.clearFocus();
            webView.clearFormData();
            webView.clearHistory();
            webView.clearMatches();
            webView.clearSslPreferences();
            webView.clearView();
            webView.onPause();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed through onBackPressed, so web history is walked
        // before the activity closes.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return true;
        }
        InKeLog.logDebug(TAG, "onKeyDown.......");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        InKeLog.logDebug(TAG, "onBackPressed.......");
        try {
            // Goes back one page while web history allows it. Any exception from goBack or the
            // base method is printed and swallowed.
            if (null != webView && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Packs the download details, with downFileName and allowCancelDown, into an intent for the
     * service that handles the action. The first matching service makes the intent explicit. Any
     * exception from startService is only logged, and the activity then finishes either way.
     */
    private class WebDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            InKeLog.logDebug(TAG, "onDownloadStart>>url:" + url);
            Bundle b = new Bundle();
            b.putString("url", url);
            b.putString("filename", downFileName);
            b.putString("mimetype", mimetype);
            b.putLong("contentLength", contentLength);
            b.putBoolean("downCancelAllow", allowCancelDown);
            Intent i = new Intent();
            i.setAction("com.duomi.apps.ad.AppDownloadService");
            i.putExtras(b);
            // Since Android 5.0 a service starts only from an explicit intent, so the installed
            // service that handles the action is named.
            List<ResolveInfo> services = getPackageManager().queryIntentServices(i, 0);
            if (services != null && !services.isEmpty()) {
                i.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
            }
            try {
                InKeApplication.getInstance().startService(i);
            } catch (Exception e) {
                InKeLog.logThrowable("exception", " error:", e);
            }
            // The finish runs on the UI thread whatever thread delivers this callback.
            runOnUiThread(new FunTask() {

                @Override
                public void execute() {
                    InKeWebActivity.this.finish();
                }
            });
        }
    }
    /**
     * The close and back-to-previous texts are visible exactly while web history has a page to go
     * back to. Otherwise they are hidden.
     */
    private void showCloseBtn() {
        if (webView != null) {
            if (webView.canGoBack()) {
                if (null != mCloseTv && !mCloseTv.isShown()) {
                    mCloseTv.setVisibility(View.VISIBLE);
                }
                if (null != mBackTv && !mBackTv.isShown()) {
                    mBackTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != mCloseTv && mCloseTv.isShown()) {
                    mCloseTv.setVisibility(View.GONE);
                }
                if (null != mBackTv && mBackTv.isShown()) {
                    mBackTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * QQ分享监听
     */
    public IUiListener qqShareListener = new IUiListener() {
        // Keeps onComplete calls within 300 ms of the last one that was handled from toasting
        // again; -1 means none yet. For example, calls at 1000, 1200 and 1400 ms toast at 1000,
        // skip 1200, and toast at 1400, because a skipped call does not update this time.
        private long lastShareTime = -1;
        @Override
        public void onCancel() {
            InKeLog.logInfo(TAG, "qqShareListener:onCancel");
            // Toasts only when the share type is 0 or 1; other types stay silent.
            switch (TencentShare.getInstance().shareType) {
            case 0:
                ToastHelper.show(StringUtils.getString(R.string.share_cancel));
                break;
            case 1:
                ToastHelper.show(StringUtils.getString(R.string.share_cancel));
                break;

            default:
                break;
            }
        }

        @Override
        public void onComplete(Object response) {
            InKeLog.logInfo(TAG, "qqShareListener:onComplete:response:" +  response.toString());
            long current =  System.currentTimeMillis();
            if(-1 != lastShareTime && (current - lastShareTime) < 300){
                InKeLog.logInfo(TAG, "qqShareListener:onComplete:太频繁了");
                return;
            }
            lastShareTime = System.currentTimeMillis();
            switch (TencentShare.getInstance().shareType) {
            case 0:
                ToastHelper.show(StringUtils.getString(R.string.share_success));
                break;
            case 1:
                ToastHelper.show(StringUtils.getString(R.string.share_success));
                break;
            default:
                break;
            }
        }

        @Override
        public void onError(UiError e) {
            InKeLog.logInfo(TAG, "qqShareListener:onError:" +  e.errorMessage);
            switch (TencentShare.getInstance().shareType) {
            case 0:
                ToastHelper.show(StringUtils.getString(R.string.share_failure));
                break;
            case 1:
                ToastHelper.show(StringUtils.getString(R.string.share_failure));
                break;
            default:
                break;
            }

        }
    };

    private void registerEventListener() {
        EventBus.getDefault().register(this);
    }

    private void removeEventListener() {
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * A ShareInfo with a title replaces mEntity and shows the share button. Otherwise the event is
     * only logged, and the earlier entity and button state stay as they were.
     */
    public void onEventMainThread(ShareEvent event) {
        final ShareInfo entity = event.getShareInfo(); 
        if (null != entity && !TextUtils.isEmpty(entity.title) && rightBtn != null) {
            mEntity = entity;
            rightBtn.setVisibility(View.VISIBLE);
            return;
        }
        InKeLog.logInfo(TAG, "网页无法分享");
    }
    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to VdsAgent before it is dispatched.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.back:
        case R.id.back_tv:
            this.onBackPressed();
            break;
        case R.id.loading_nocontent: //如果网络错误，点击再次重试
            InKeLog.logInfo(TAG, "重试");
            if(null != webView){
                // Retries by reloading the original URL of the current page.
                webView.loadUrl(webView.getOriginalUrl());//重新刷新之前的页面
            }
            break;
        case R.id.rbtn://用于分享
            // Opens the share dialog with mEntity and then sends the key-value log "0410".
            Navigator.openWebShareDialog(InKeWebActivity.this, mEntity);
            LogReporter.getInstance().sendKeyValueLog("0410", null);
            break;
        case R.id.close_tv:
            finish();
            break;
        default:
            break;
        }
    }

    //新浪微博分享
    private IWeiboShareAPI mWeiboShareAPI = null;
    private AuthInfo mAuthInfo;
    public SsoHandler ssoHandler;

    @Override
    public void onResponse(BaseResponse baseResp) {
        
    }

    @Override
    public void onLoadShareUrl(String url) {
        // An empty URL leaves the previously stored shareUrl in place.
        if(!StringUtils.isEmpty(url)){
            shareUrl = url;
        }
        
    }
    
}
