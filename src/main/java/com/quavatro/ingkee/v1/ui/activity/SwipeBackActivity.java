/*
 * Base activity that adds swipe-to-close through SwipeBackHelper. onCreate creates and initializes
 * the helper after super, and onPostCreate attaches it once subclasses have set their content. The
 * layout accessors and findViewById's fallback delegate to the helper, so they need onCreate to
 * have run.
 */
package com.quavatro.ingkee.v1.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.ui.widget.swipelayout.SwipeBackLayout;
import com.quavatro.ingkee.v1.ui.widget.swipelayout.SwipeBackUtils;
import com.quavatro.ingkee.v1.ui.widget.swipelayout.app.SwipeBackHelper;

/**
 * 滑动关闭Activity
 *
 */
public class SwipeBackActivity extends IngKeeBaseActivity {
  private SwipeBackHelper mHelper;

  /**
   * Looks in the activity's own views first and falls back to the helper only when nothing is
   * found. Before onCreate, mHelper is null and the plain result, possibly null, is returned.
   */
  @Override
  public View findViewById(int id) {
    View v = super.findViewById(id);
    if (v == null && mHelper != null) {
      return mHelper.findViewById(id);
    }
    return v;
  }

  public SwipeBackLayout getSwipeBackLayout() {
    return mHelper.getSwipeBackLayout();
  }

  public void setSwipeBackEnable(boolean enable) {
    getSwipeBackLayout().setEnableGesture(enable);
  }

  public void scrollToFinishActivity() {
    // The window is made translucent before scrolling, so the activity underneath can be seen
    // during the slide.
    SwipeBackUtils.makeTranslucent(this);
    getSwipeBackLayout().scrollToFinish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mHelper = new SwipeBackHelper(this);
    mHelper.init();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Attaching in onPostCreate runs after subclass onCreate code, such as setContentView, has
    // finished.
    mHelper.attach();
  }
}
