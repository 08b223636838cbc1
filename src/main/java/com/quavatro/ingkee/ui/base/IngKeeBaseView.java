/*
 * Base FrameLayout for screens hosted by IngKeeBaseActivity. It receives paused and resumed
 * callbacks from the activity, logs its lifecycle, and reports resume and window attach to
 * CommonAspect through prebuilt join points. Subclasses inflate their layout with setContentView
 * and can wrap a region in a LoadingView whose default callback marks the view initialized. A
 * ViewParam is created at construction and can be replaced with setViewParam.
 */
package com.quavatro.ingkee.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DeviceInfo;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.core.manager.LoadingView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class IngKeeBaseView extends FrameLayout implements ParentAware {
    private static JoinPoint.StaticPart onAttachPoint;
    private static JoinPoint.StaticPart onResumePoint;

    static {
        initJoinPoints();
    }

    /**
     * Default loader callback: a failed load still ends in onLoadFinished, which sets initialized.
     */
    private CompleteCallback refreshCallback = new CompleteCallback() {
        @Override
        public void onFailure() {
            IngKeeBaseView.this.onLoadFinished();
        }
    };
    protected String tag = "";
    protected LayoutInflater inflater;
    protected LoadingView layoutLoader;
    private IngKeeBaseView parentView;
    protected ViewParam viewParam;
    public boolean initialized;
    protected boolean visibleFlag = false;

    @SuppressLint({"NewApi"})
    public IngKeeBaseView(Context context) {
        super(context);
        init();
    }

    public IngKeeBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (this.viewParam == null) {
            this.viewParam = new ViewParam();
        }
        // A clickable view consumes touches, so taps on this screen do not fall through to views
        // beneath it.
        setClickable(true);
        try {
            // Hiding the navigation bar is best effort; any exception here is printed and
            // construction carries on.
            if (AppUtils.isEmptyBuildInfo() && DeviceInfo.isIceCreamSandwichOrLater()) {
                setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("IngKeeBaseView.java", IngKeeBaseView.class);
        onResumePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onResume", "com.quavatro.ingkee.ui.base.IngKeeBaseView", "", "", "", "void"), 146);
        onAttachPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onAttachedToWindow", "com.quavatro.ingkee.ui.base.IngKeeBaseView", "", "", "", "void"), 161);
    }

    /**
     * Uses the field callback, so a load failure calls onLoadFinished. initLayoutWithCallback uses
     * the caller's callback instead, because its parameter shadows this field.
     */
    protected void initLayout(ViewGroup layout) {
        layoutLoader = new LoadingView(getContext(), layout, refreshCallback);
    }

    protected void initLayoutWithOptions(ViewGroup layout, int LOADING_OPTION, CompleteCallback refreshCallback, boolean hideBackground) {
        layoutLoader = new LoadingView(getContext(), layout, refreshCallback, LOADING_OPTION, hideBackground);
    }

    protected void initLayoutWithCallback(ViewGroup layout, CompleteCallback refreshCallback) {
        layoutLoader = new LoadingView(getContext(), layout, refreshCallback);
    }

    @Override
    public void setParentView(IngKeeBaseView view) {
        this.parentView = view;
    }

    public void setViewParam(ViewParam viewParams) {
        // The check compares references, so passing the same object again neither reassigns nor
        // logs.
        if (this.viewParam != viewParams) {
            viewParam = viewParams;
            InKeLog.logInfo("DMBaseView", getClass().getName() + " setViewParam>>>" + viewParam);
        }
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onLoadFinished() {
        initialized = true;
    }

    public void onResumed() {
        JoinPoint makeJP = Factory.makeJP(onResumePoint, this, this);
        try {
            InKeLog.logInfo("DMBaseView", "onResume:" + getClass().getName());
        } finally {
            // This runs in finally, so the aspect is notified even if logging throws.
            CommonAspect.aspectOf().onResumeView(makeJP);
        }
    }

    public ViewParam getViewParam() {
        return this.viewParam;
    }

    public void onPaused() {
        InKeLog.logInfo("DMBaseView", "onPause:" + getClass().getName());
        if (this.visibleFlag) {
            this.visibleFlag = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        JoinPoint makeJP = Factory.makeJP(onAttachPoint, this, this);
        try {
            InKeLog.logInfo("DMBaseView", "onAttachedToWindow:" + getClass().getName());
            super.onAttachedToWindow();
        } finally {
            // This runs after super.onAttachedToWindow, and it also runs if that call throws.
            CommonAspect.aspectOf().onAttachWindow(makeJP);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        InKeLog.logInfo("DMBaseView", "onDetachedFromWindow>>" + getClass().getName());
        super.onDetachedFromWindow();
    }

    protected void setContentView(int layoutResId) {
        this.inflater = LayoutInflater.from(getContext());
        try {
            // With attachToRoot set to true, the inflated layout becomes children of this view. An
            // OutOfMemoryError is printed and leaves the view without that content.
            this.inflater.inflate(layoutResId, this, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
