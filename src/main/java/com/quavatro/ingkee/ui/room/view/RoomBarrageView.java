/*
 * Queues incoming barrage messages and spreads them over four stacked RelativeLayout rows, each
 * driven by its own BarrageView. addBarrage appends to barrageList and calls dispatchBarrage,
 * which hands the next queued entries to whichever rows are not animating. After register, every
 * BarrageEvent posted on EventBus runs another dispatch on the main thread, so waiting entries go
 * out as rows become free. Once every queued entry has been handed out, a dispatch empties the
 * list and sets index back to zero. release unregisters and empties the list the same way.
 */
package com.quavatro.ingkee.ui.room.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.event.BarrageEvent;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间的消息称，也就是弹幕
 */
public class RoomBarrageView {
    public final static String TAG = RoomBarrageView.class.getSimpleName();
    private Context context = InKeApplication.getInstance().getApplicationContext();
    private Activity activity = null;
    private LinearLayout container = null;
    private RelativeLayout row1, row2, row3, row4;
    private RelativeLayout.LayoutParams rowParams;

    //开关，当此开关为关闭时，在addBarrage中就不添加
    private boolean enabled = true;

    //弹幕队列
    private List<BarrageSender> barrageList = new ArrayList<BarrageSender>();

    private BarrageView row1Controller, row2Controller, row3Controller, row4Controller;

    /**
     * Position in barrageList of the next entry to show; entries before it have already gone to a
     * row. It stays between 0 and barrageList.size().
     */
    private int index = 0;

    public RoomBarrageView(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
        initRows();
    }

    /**
     * Rounds to the nearest pixel for positive values by adding 0.5 before truncating: at density
     * 1.5, 15dp gives 22.5 + 0.5 = 23.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static void loadAvatar(SimpleDraweeView view, String url) {

        if (TextUtils.isEmpty(url)) {
            //show default image
            view.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837675"));
            view.setTag(null);
        } else {

            ImageLoader.loadImage(view,
                    ImageUrlBuilder.buildImageUrl(url, 72, 72),
                    ImageRequest.ImageType.DEFAULT);
        }
    }

    private void initRows() {

        rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                dpToPx(context, 32f));

        row1 = new RelativeLayout(context);
        row2 = new RelativeLayout(context);
        row3 = new RelativeLayout(context);
        row4 = new RelativeLayout(context);

        // Rows are added from row4 to row1, so row1 is the container's last child and row4 its
        // first. All four share the same 32dp-high params.
        container.addView(row4, rowParams);
        container.addView(row3, rowParams);
        container.addView(row2, rowParams);
        container.addView(row1, rowParams);

        row1Controller = new BarrageView(activity, row1);
        row2Controller = new BarrageView(activity, row2);
        row3Controller = new BarrageView(activity, row3);
        row4Controller = new BarrageView(activity, row4);

        // A row stays invisible until a fill method first gives it an entry; nothing here hides it
        // again.
        row1.setVisibility(View.INVISIBLE);
        row2.setVisibility(View.INVISIBLE);
        row3.setVisibility(View.INVISIBLE);
        row4.setVisibility(View.INVISIBLE);
    }

    private void dispatchBarrage() {

        // Each fill call takes at most one entry, in row order 1 to 4, and skips a busy row.
        // Example: with 5 queued entries, index 0 and all rows idle, rows 1 to 4 take entries 0 to
        // 3 and index becomes 4; entry 4 waits for a later dispatch.
        if (index < barrageList.size()) {
            fillRow1();
            fillRow2();
            fillRow3();
            fillRow4();
        } else {
            reset();
        }
    }

    private void reset() {
        index = 0;
        if (barrageList != null) {
            barrageList.clear();
        }
    }

    private void fillRow1() {

        // Both checks are needed: a fill earlier in the same dispatch may already have used the
        // last entry.
        if (row1Controller.isAnimating() || index >= barrageList.size()) {
            return;
        }

        row1.setVisibility(View.VISIBLE);
        // Rows 1 to 4 get margins of 0, 40, 80 and 120 dp, a step of 40dp per row.
        row1Controller.setMargin(0);
        row1Controller.show(barrageList.get(index++));
    }

    private void fillRow2() {
        if (row2Controller.isAnimating() || index >= barrageList.size()) {
            return;
        }

        row2.setVisibility(View.VISIBLE);
        row2Controller.setMargin(dpToPx(context, 40f));
        row2Controller.show(barrageList.get(index++));
    }

    private void fillRow3() {
        if (row3Controller.isAnimating() || index >= barrageList.size()) {
            return;
        }

        row3.setVisibility(View.VISIBLE);
        row3Controller.setMargin(dpToPx(context, 80f));
        row3Controller.show(barrageList.get(index++));
    }

    private void fillRow4() {
        if (row4Controller.isAnimating() || index >= barrageList.size()) {
            return;
        }
        row4.setVisibility(View.VISIBLE);
        row4Controller.setMargin(dpToPx(context, 120f));
        row4Controller.show(barrageList.get(index++));

    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * 将某个人的弹幕全部清除掉
     *
     * @param uid 用户id
     */
    public void cleanBarrageByUid(int uid) {
        InKeLog.logDebug(TAG, "cleanBarrageByUid:" + "弹幕集合大小=" + barrageList.size());
        InKeLog.logDebug(TAG, "cleanBarrageByUid:" + "uid：" + uid);
        if (barrageList == null || barrageList.size() <= 0) {
            return;
        }
        //从列表头向后遍历到最后
        for (int i = 0; i < barrageList.size(); i++) {
            //如果uid相等则删除该条弹幕信息
            if (uid == barrageList.get(i).getUserModel().id) {
                InKeLog.logDebug(TAG, "cleanBarrageByUid:sender:" + "uid=" + barrageList.get(i).getUserModel().id);
                // Removal shifts later entries left, so i steps back to check the entry now in
                // slot i. index drops for each removed entry before it, so it still points at the
                // same unshown entry. Example: list A, B, C with index 2 and B matching gives A, C
                // with index 1, still C.
                barrageList.remove(i);
                if (i < index) {
                    index--;
                }
                i--;
            }
        }
        InKeLog.logDebug(TAG, "cleanBarrageByUid:" + "弹幕清除集合大小=" + barrageList.size());
    }

    public void addBarrage(BarrageSender sender) {

        // When the switch is off the sender is dropped, not queued.
        if (enabled) {
            barrageList.add(sender);
            dispatchBarrage();
        }
    }

    public void release() {
        //注销事件
        EventBus.getDefault().unregister(this);
        reset();
    }

    /**
     * Called on the main thread for each BarrageEvent, once register has run. It retries dispatch
     * so that entries waiting on busy rows get shown.
     */
    public void onEventMainThread(BarrageEvent event) {
        dispatchBarrage();
    }

}
