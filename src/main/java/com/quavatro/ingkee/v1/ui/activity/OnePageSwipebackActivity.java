/*
 * Base for screens that show a single view inside a swipe-back layout. onCreate sets the container
 * layout, sets up edge tracking, edge size and listener, calls the subclass's initPage (which
 * calls showPage), then applies the window background and the enter animation. finish plays the
 * exit animation. onResume is wrapped so CommonAspect is told about every resume.
 */
package com.quavatro.ingkee.v1.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.ui.widget.swipelayout.SwipeBackLayout;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 单页 slide back
 *
 */
public abstract class OnePageSwipebackActivity extends SwipeBackActivity implements SwipeBackLayout.SwipeBackListener {
  /**
   * Built once in the static block and reused on every onResume call.
   */
  private static JoinPoint.StaticPart onResumeJoinPoint;
  private SwipeBackLayout swipeLayout;

  static {
    initJoinPoints();
  }

  // 为 onResume 的切面准备连接点
  private static void initJoinPoints() {
    Factory factory = new Factory("OnePageSwipebackActivity.java", OnePageSwipebackActivity.class);
    onResumeJoinPoint = factory.makeSJP("method-execution",
        factory.makeMethodSig("4", "onResume", "com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity", "",
            "", "", "void"), 54);
  }

  /**
   * Called from onCreate after the container layout and swipe layout are set, so showPage can find
   * R.id.container. It runs before the window background is applied.
   */
  protected abstract void initPage();

  @Override
  public void onEdgeTouch(int edgeFlag) {
    InKeLog.logInfo("OnePageSwipebackActivity", "onEdgeTouch:edgeFlag:" + edgeFlag);
  }

  @Override
  public void onScrollStateChange(int state, float scrollPercent) {
    InKeLog.logInfo("OnePageSwipebackActivity", "onScrollStateChange:state:" + state + "scrollPercent:" + scrollPercent);
  }

  /**
   * Does nothing for a null class or when createView returns null. Otherwise it adds the view at
   * full size, then calls onLoadFinished and onHide on it, in that order.
   */
  protected void showPage(Class<?> clazz, ViewParam param) {
    InKeLog.logInfo("OnePageSwipebackActivity", "showPage:clazz:" + clazz + "param:" + param);
    if (clazz == null) {
      return;
    }
    currentView = AppUtils.createView(this, clazz, param);
    if (currentView != null) {
      getContainer().addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      currentView.onLoadFinished();
      currentView.onHide();
    }
  }

  /**
   * Read in onCreate after initPage; subclasses override it to change the window color.
   */
  protected int getBackgroundColor() {
    return R.color.transparent_color;
  }

  /**
   * Works only after onCreate has assigned swipeLayout.
   */
  protected void disableGesture() {
    swipeLayout.setEnableGesture(false);
  }

  protected void playEnterAnimation() {
    overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
  }

  protected void playExitAnimation() {
    overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
  }

  @Override
  public void onScrollOverThreshold() {
    InKeLog.logInfo("OnePageSwipebackActivity", "onScrollOverThreshold");
  }

  @Override
  public void finish() {
    // The exit transition is set after super.finish so it applies to this closing activity.
    super.finish();
    InKeLog.logInfo("OnePageSwipebackActivity", "finish");
    playExitAnimation();
  }

  protected ViewGroup getContainer() {
    return (ViewGroup) findViewById(R.id.container);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.container);
    swipeLayout = getSwipeBackLayout();
    // The same flag is set again in onResume, so edge tracking is restored whenever the screen
    // comes back.
    swipeLayout.setEdgeTrackingEnabled(1);
    swipeLayout.addSwipeListener(this);
    // The edge area where a swipe can start is as wide as one grid item.
    int edgeSize = AppUtils.getGridItemWidth(this);
    InKeLog.logInfo("OnePageSwipebackActivity", "EdgeSize:" + edgeSize);
    // 设置边界手势的触发范围
    swipeLayout.setEdgeSize(edgeSize);
    initPage();

    this.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(getBackgroundColor())));
    playEnterAnimation();
  }

  @Override
  protected void onResume() {
    // The join point is created before super.onResume. The finally block then notifies the aspect
    // even if super.onResume or the edge setting throws.
    JoinPoint joinPoint = Factory.makeJP(onResumeJoinPoint, this, this);
    try {
      super.onResume();
      swipeLayout.setEdgeTrackingEnabled(1);
    } finally {
      CommonAspect.aspectOf().onResumeActivity(joinPoint);
    }
  }
}
