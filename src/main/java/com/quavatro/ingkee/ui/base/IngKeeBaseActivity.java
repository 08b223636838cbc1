/*
 * Base activity that ties each screen into app-wide messaging and tracking. It finishes itself
 * when the exit message arrives, broadcasts its resume and pause events, passes them on to the
 * current IngKeeBaseView, and opens login on resume when no user is logged in. Photo results come
 * back through onActivityResult, which hands a stored URI to AppUtils together with the shared
 * main-thread handler. Subclasses can turn off page tracking or the login redirect by overriding
 * canShowCommand or canGotoLogin.
 */
package com.quavatro.ingkee.ui.base;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.presenter.room.ActivityTracker;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.ui.room.view.DefaultLiveRoomNotifier;
import com.quavatro.ingkee.ui.room.view.LiveRoomNotifier;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.user.UserInfoEditActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * activity 基类
 *
 */
public class IngKeeBaseActivity extends FragmentActivity {

    public static final String TAG = "BaseActivity";

    public static final int TAKE_PHOTO = 1001;
    /**
     * The handler is static and bound to the main looper, so every instance shares one handler and
     * its callbacks run on the UI thread.
     */
    public static Handler mHandler;
    /**
     * The URI is static and shared across all instances, so onActivityResult reads whatever value
     * any activity set last.
     */
    private static Uri mImageCaptureUri;
    private static JoinPoint.StaticPart resumeJoinPoint;

    static {
        initJoinPoints();
        mHandler = new Handler(Looper.getMainLooper());
    }

    protected IngKeeBaseView currentView;
    public boolean mActiveFlag = false;
    public ActivityTracker mGotoRoomPresenter;
    /**
     * Field initializers run before the constructor body, so this notifier already exists when the
     * tracker is built around it.
     */
    public LiveRoomNotifier mIgotoRoom = new DefaultLiveRoomNotifier();

    private MessageListener appExitListener = new MessageListener() {

        @Override
        public void onMessage(int arg1, int arg2, int arg3, Object obj) {
            // Any message on the exit id closes this activity; the listener is registered in
            // onCreate and removed in onDestroy.
            IngKeeBaseActivity.this.finish();
        }

    };

    public IngKeeBaseActivity() {
        this.mGotoRoomPresenter = new ActivityTracker(this.mIgotoRoom);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("IngKeeBaseActivity.java", IngKeeBaseActivity.class);
        resumeJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onResume", "com.quavatro.ingkee.ui.base.IngKeeBaseActivity", "", "", "", "void"), 97);
    }

    private void registEventListener() {
        MessageCenter.getInstance().addListener(3023, appExitListener);
    }

    private void removeEventListener() {
        MessageCenter.getInstance().removeListener(3023, appExitListener);
    }

    protected boolean canGotoLogin() {
        return true;
    }

    protected boolean canShowCommand() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public IngKeeBaseView getCurrentView() {
        return this.currentView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        InKeLog.logInfo("BaseActivity", "onActivityResult:requestCode:" + requestCode + "resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Each request code picks both the URI and the code passed on. 1001 and 8 reuse the stored
        // capture URI and pass 1 and 8. 2035 reads UserInfoEditActivity.imageUri and passes 3.
        switch (requestCode) {
            case TAKE_PHOTO:
                AppUtils.sendImageFromUri(this, mImageCaptureUri, mHandler, 1);
                return;
            case 8:
                AppUtils.sendImageFromUri(this, mImageCaptureUri, mHandler, 8);
                return;
            case 2035:
                AppUtils.sendImageFromUri(this, UserInfoEditActivity.imageUri, mHandler, 3);
                return;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registEventListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeEventListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mActiveFlag = false;
        MessageCenter.getInstance().sendMessage(2090, 0, 0, null);
        if (this.currentView != null) {
            this.currentView.onPaused();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // ColorDrawable(0) is a fully transparent colour, which removes the default window
        // background behind the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onResume() {
        JoinPoint makeJP = Factory.makeJP(resumeJoinPoint, this, this);
        // The try/finally makes sure CommonAspect receives the resume join point even if something
        // in the body throws.
        try {
            super.onResume();
            if (canShowCommand()) {
                this.mGotoRoomPresenter.trackPage(this, "", "");
            }
            this.mActiveFlag = true;
            MessageCenter.getInstance().sendMessage(2089, 0, 0, null);
            if (this.currentView != null) {
                this.currentView.onResumed();
            }
            // The login redirect runs last, after listeners and the current view have already been
            // told of the resume.
            if (!UserManager.getInstance().isLogin() && canGotoLogin()) {
                Navigator.openLogin(this, false);
            }
        } finally {
            CommonAspect.aspectOf().onResumeActivity(makeJP);
        }
    }

    public void setImageCaptureUri(Uri imageCaptureUri) {
        mImageCaptureUri = imageCaptureUri;
    }
}
