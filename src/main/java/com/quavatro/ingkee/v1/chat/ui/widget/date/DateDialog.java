/*
 * Shows a birthday picker as a bottom-anchored dialog, full screen width and 40% of screen height,
 * and sends the chosen date to the server. The dialog registers itself on the default EventBus and
 * seeds the DateWheelView from the user's birth string, falling back to today when that string
 * does not parse. Each DateChangeEvent from the wheel refreshes the age and constellation labels,
 * stores the birthday string and restarts a single three-minute Timer. When the timer fires,
 * ReloadTask posts submitBirthday to the main thread; dismissing stops the timer and submits at
 * once. On a success response whose error code is 0, the new birthday is written into
 * UserManager's user, saved, and announced through MessageCenter.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.date;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class DateDialog extends CommonDialog {

    /**
     * Needed by setupWindow to reach the window service and by CommonDialog.initDialog.
     */
    private Context context;
    /**
     * Never null after the constructor; its birth string seeds the wheel and is the value
     * submitBirthday compares against.
     */
    private UserModel user;
    private DateWheelView wheelView;
    private TextView ageView;
    private TextView constellationView;
    /**
     * Last non-null value comes from a DateChangeEvent; it stays null until the wheel's first
     * event reaches this dialog.
     */
    private String birthday;
    /**
     * At most one pending countdown exists, because startTimer only creates a timer when this is
     * null.
     */
    private Timer timer;
    /**
     * Bound to the main looper so that work from the Timer's background thread runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DateDialog(Context context, UserModel user) {
        super(context, R.style.agedialog);
        this.context = context;
        this.user = user;
        // An empty UserModel stands in for a null user, so later reads of user.birth do not need
        // null checks.
        if (this.user == null) {
            this.user = new UserModel();
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_date);
        // Happens after setContentView, so any events the wheel posts while it is being inflated
        // are not received here; paired with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
        ageView = (TextView) findViewById(R.id.age);
        constellationView = (TextView)findViewById(R.id.constellation);
        wheelView = (DateWheelView) findViewById(R.id.date_wheel);
        // Must run after wheelView is looked up, because setupWindow calls wheelView.setDate.
        setupWindow();
    }

    private void submitBirthday() {
        // An unchanged birthday sends no request.
        if(birthday.equals(user.birth)){
            return ;
        }
        UserInfoController.updateUserProfile(new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                InKeLog.logInfo("DateDialog", "changeAge:onSuccess:responseString:" + responseString);

                // Any pending auto-submit countdown is cancelled as soon as the server answers.
                stopTimer();

                BaseModel baseModel = GsonHelper.fromJson(responseString,
                        BaseModel.class);

                if (baseModel != null) {
                    // Only error code 0 updates the local user; a non-zero code or an unparseable
                    // body falls through with nothing changed.
                    if (baseModel.dm_error == 0) {
                        UserModel userModel = UserManager.getInstance().getUser();

                        InKeLog.logInfo("DateDialog","changeNickname:nick_name:" + birthday);

                        if (userModel != null) {
                            userModel.birth = birthday;
                        }
                        // Persists the changed birth value held by UserManager.
                        UserManager.getInstance().saveUser();
                        MessageCenter.getInstance().sendMessage(50103, 0, 0,
                                null);
                        return;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Only logs: the local user is not changed and the countdown is not restarted.
                InKeLog.logInfo("DateDialog","changeNickname:responseString:" + responseString + "throwable:"
                        + throwable);

            }

        }, null, -1, null, -1, null, null, null, birthday, null,null,null);

    }

    protected void setupWindow() {

        super.initDialog(context);
        Point size = new Point();
        Display mDisplay = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Window window = this.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        mDisplay.getSize(size);
        // For example, a display 1920 pixels tall gives a dialog height of 768.
        params.height = (int) (size.y * 0.40);
        params.width = size.x;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        // An empty birth string is passed as "", which fails to parse, gives null and falls back
        // to today.
        Calendar calendar = DateUtils.parseBirthday(TextUtils.isEmpty(user.birth) ? "" : user.birth);
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // Calendar.MONTH is zero-based, so one is added: setDate expects a 1-based month and day
        // and subtracts one from each itself.
        wheelView.setDate(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH) + 1, calendar.get(calendar.DATE));
        InKeLog.logInfo("DateDialog","setBirthDay:year" + calendar.get(calendar.YEAR));
        InKeLog.logInfo("DateDialog","setBirthDay:month" + calendar.get(calendar.MONTH));
        InKeLog.logInfo("DateDialog","setBirthDay:date" + calendar.get(calendar.DATE));

    }

    public void startTimer() {
        if(null == timer){
            timer = new Timer();
            // 3*60*1000 is 180000 ms, scheduled once with no repeat.
            timer.schedule(new ReloadTask(), 3*60*1000);
        }
    }

    public void stopTimer() {
        if(timer != null){
            // A cancelled Timer cannot be reused, so the field is cleared and startTimer builds a
            // new one.
            timer.cancel();
            timer = null;
        }
    }

    // Submits the chosen birthday once the picker has been left alone for three minutes.
    private class ReloadTask extends TimerTask {

        /**
         * Runs on the Timer's own thread, so the submit is handed to the main-thread handler.
         */
        @Override
        public void run() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    submitBirthday();
                }
            });

        }
    }

    @Override
    public void dismiss() {
        // The timer is stopped first so that ReloadTask cannot submit again later; the current
        // value is then submitted right away.
        super.dismiss();
        stopTimer();
        submitBirthday();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. Because every non-empty birthday stops and restarts
     * the countdown, submission happens three minutes after the last change: changes at minute 0
     * and minute 1 give a submit at minute 4.
     */
    public void onEventMainThread(DateWheelView.DateChangeEvent event) {
        if (event != null) {
            int age = event.getAge();
            String constellation = event.getConstellation();
            birthday = event.getBirthday();
            if (ageView != null) {
                ageView.setText(String.valueOf(age));
            }
            if (constellationView != null) {
                constellationView.setText(constellation);
            }
            if(!TextUtils.isEmpty(birthday)){
                stopTimer();
                startTimer();
                return;
            }
        }
    }

}
