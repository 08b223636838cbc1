/*
 * Bottom-anchored dialog, 30% of the screen height, that wraps a DistrictWheelView for picking a
 * province and city. Each LocationEvent from the wheel rebuilds the "province&city" string and
 * restarts a three-minute timer; when it expires, submitLocation is posted to the main thread.
 * Dismissing the dialog reads the wheel's current choice and submits it at once. Any successful
 * response stops the timer; one with dm_error 0 also stores the value as the user's hometown,
 * saves the user and sends message 50103. EventBus registration happens at construction and is
 * removed when the window detaches.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.city;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 选择地区的dialog
 */
public class DistrictDialog extends CommonDialog {
    /**
     * Bound to the main looper so that the timer thread can hand work back to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()); // UIhandler
    private Context context;
    private String province;
    private String city;
    private UserModel user;
    private String location;
    private DistrictWheelView wheelView;
    private Timer refreshTimer; /* 发送超时定时器 */

    public DistrictDialog(Context context, UserModel user) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.user = user;
        // A null user is replaced by an empty UserModel, so the field is never null after
        // construction.
        if (user == null) {
            this.user = new UserModel();
        }
        initDialog();
    }

    private void initDialog() {
        this.setContentView(R.layout.district_dialog);
        // Registering here lets onEventMainThread receive wheel events while the dialog lives; the
        // matching unregister is in onDetachedFromWindow.
        EventBus.getDefault().register(this);
        setupWindow();
        wheelView = (DistrictWheelView) findViewById(R.id.district_view);
    }

    /**
     * 修改资料发送请求
     */
    private void submitLocation() {
        // Only the location argument is filled; every other profile argument is passed as null or
        // -1.
        UserInfoController.updateUserProfile(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                InKeLog.logDebug("DistrictDialog", "changeAge:onSuccess:responseString:" + arg2);
                // 关闭超时定时器
                stopRefreshTimer();
                // A null parse result or a nonzero dm_error leaves the local user unchanged.
                BaseModel base = GsonHelper.fromJson(arg2, BaseModel.class);
                if (base != null && base.dm_error == 0) {// 解析数据
                    UserModel userModel = UserManager.getInstance().getUser();
                    InKeLog.logDebug("DistrictDialog", "changeNickname:nick_name:" + location);
                    if (userModel != null) {
                        // The stored hometown is the same "province&city" string that was sent in
                        // the request.
                        userModel.hometown = location;
                    }
                    // 保持到本地
                    UserManager.getInstance().saveUser();
                    MessageCenter.getInstance().sendMessage(50103, 0, 0, null);// 刷新页面
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                InKeLog.logDebug("DistrictDialog", "changeNickname:responseString:" + arg2 + "throwable:" + arg3);
            }
        }, null, -1, null, -1, null, null, null, null, null, location, null);

    }

    protected void setupWindow() {
        super.initWindow(context);
        // get screen height and width
        Point p = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        // p receives the display size in pixels; for example, a 1920-pixel-tall screen gives a
        // 576-pixel-tall dialog at full width.
        display.getSize(p);
        int width = p.x;
        lp.height = (int) (p.y * 0.3);
        lp.width = width;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
    }

    /**
     * 设置数据
     * 
     * @param chinaModel ChinaModel
     * @param state 省
     * @param city 市
     */
    public void setDistricts(ChinaModel chinaModel, String state, String city) {
        if (wheelView != null) {
            wheelView.setDistricts(chinaModel, state, city);
        }
    }

    /**
     * 开启超时定时器
     */
    public void startRefreshTimer() {
        // At most one timer exists at a time; a start while one is pending does nothing, which is
        // why onEventMainThread stops the timer before starting it.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // Runs once after 180000 ms (three minutes) and does not repeat.
            refreshTimer.schedule(new RefreshTimerTask(), 1000 * 60 * 3);
        }
    }
    
    
    /**
     * 关闭超时定时器
     */
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // Clearing the field lets startRefreshTimer create a fresh Timer, since a cancelled
            // Timer cannot schedule again.
            refreshTimer = null;
        }
    }

    @Override
    public void dismiss() {
        // The selection is read from the wheel after super.dismiss, and every dismissal sends a
        // request, even when nothing changed.
        super.dismiss();
        province = wheelView.getProvince();
        city = wheelView.getCity();
        // Example: province "A" with city "B" gives location "A&B".
        location = province + "&" + city;
        // 发送请求修改
        submitLocation();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 滑动 触发
     * 
     * @param event LocationEvent
     */
    public void onEventMainThread(DistrictWheelView.LocationEvent event) {
        // The event's own fields are not used; the names are read back from the wheel's getters.
        if (event != null) {
            province = wheelView.getProvince();
            city = wheelView.getCity();
            location = province + "&" + city;

            // The timer restarts only when both names are non-empty, so each slide pushes the
            // deadline another three minutes out.
            if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                stopRefreshTimer();
                startRefreshTimer();
            }

        }
    }

    
    
    /**
     * 请求超时定时器
     */
    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the request is posted to the
            // main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    submitLocation();// 超过3分钟 ，如果仍然没有请求到，再次请求一次. 
                }
            });
        }
    }
}
