/*
 * Keeps home-page state in PrefsCache keys: the login expiry time, the first-entry flag, the
 * first-entry date, the last comment tip date, the comment refusal count and the has-commented
 * flag. Each method reads its keys at call time, and each write is committed at once with
 * commitEdits, so later calls see it. checkSession contacts the server through AccountCtrl only
 * after a stored expiry has passed, and reports back through SessionCheckListener. checkCommentTip
 * decides from stored dates whether to call CommentTipListener; this class never writes
 * last_comment_tip_time.
 */
package com.quavatro.ingkee.model.home;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.entity.user.UserCheckSessionResultModel;
import com.quavatro.ingkee.v1.core.logic.account.AccountCtrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import org.apache.http.Header;

public class HomeViewModelImpl implements HomeViewModel {

    /**
     * Success gets the response parsed by GsonHelper; error gets the raw HTTP failure arguments
     * unchanged.
     */
    public interface SessionCheckListener {
        void onSessionCheckSuccess(UserCheckSessionResultModel userCheckSessionResultModel);

        void onSessionCheckError(int statusCode, Header[] headers, String responseString, Throwable throwable);
    }

    public interface CommentTipListener {
        void onTipTriggered();
    }

    @Override
    public void checkSession(final SessionCheckListener listener) {
        // A missing key yields -1, which fails the check below, so the server is never asked and
        // the listener is never called.
        long expireTimeMillis = PrefsCache.getInstance().getLong("login_expire_time", -1L);
        long currentTimeMillis = System.currentTimeMillis();  //获取系统当前时间

        InKeLog.logInfo("HomeViewModelImpl", "init:checkSession:expireTimeMillis:" + expireTimeMillis + "currentTimeMillis:" + currentTimeMillis);
        // With expiry 1000 and now 2000, the session is checked; with expiry 3000 and now 2000,
        // nothing happens and no callback fires.
        if (expireTimeMillis > 0 && currentTimeMillis > expireTimeMillis) {
            InKeLog.logInfo("HomeViewModelImpl", "init:checkSession:时间已经过期");
            AccountCtrl.checkSession(new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The response is parsed before the listener null check, so a null listener
                    // still parses and then drops it.
                    UserCheckSessionResultModel resultModel = GsonHelper.fromJson(responseString, UserCheckSessionResultModel.class);
                    if (listener != null) {
                        listener.onSessionCheckSuccess(resultModel);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    if (listener != null) {
                        listener.onSessionCheckError(statusCode, headers, responseString, throwable);
                    }
                }
            }, UserManager.getInstance().getSession());
        }
    }

    @Override
    public void checkCommentTip(CommentTipListener listener) {
        // Once markHasCommented has stored true, this method never triggers a tip.
        boolean hasCommented = PrefsCache.getInstance().getBoolean("has_commented", false);
        InKeLog.logInfo("HomeViewModelImpl", "init:hasCommented:" + hasCommented);
        if (!hasCommented) {
            String firstInTime = PrefsCache.getInstance().getString("first_in_time", "");
            InKeLog.logInfo("HomeViewModelImpl", "init:firstInTime:" + firstInTime);
            // On the first call no date is stored yet, so today is saved and no tip fires; the
            // earliest tip is therefore on a later day.
            if (TextUtils.isEmpty(firstInTime)) {
                String currentDate = CalendarUtil.getToday();
                InKeLog.logInfo("HomeViewModelImpl", "init:currentDate:" + currentDate);
                PrefsCache.getInstance().putString("first_in_time", currentDate);
                PrefsCache.getInstance().commitEdits();
            } else {
                String currentDate = CalendarUtil.getToday();
                InKeLog.logInfo("HomeViewModelImpl", "init:currentDate:" + currentDate);
                int daysBetweenTwoDays = CalendarUtil.daysBetween(firstInTime, currentDate);
                InKeLog.logInfo("HomeViewModelImpl", "init:daysBetweenTwoDays:" + daysBetweenTwoDays);
                String lastCommentDay = PrefsCache.getInstance().getString("last_comment_tip_time", "");
                // With first entry on day D, a call on D+1 with no stored last tip date fires the
                // tip.
                if (daysBetweenTwoDays == 1 && TextUtils.isEmpty(lastCommentDay)) {
                    //提示条件：仅安装1天，且从未提示过
                    listener.onTipTriggered();
                    return;
                }
                InKeLog.logInfo("HomeViewModelImpl", "init:lastCommentDay:" + lastCommentDay);
                int daysBetweenLastComment;
                // When a last tip date is stored, only 15 or more days since it fire again: a tip
                // stored 20 days ago fires, one stored 10 days ago does not.
                if (!TextUtils.isEmpty(lastCommentDay)) {
                    daysBetweenLastComment = CalendarUtil.daysBetween(lastCommentDay, currentDate);
                    InKeLog.logInfo("HomeViewModelImpl", "init:daysBetweenLastComment:" + daysBetweenLastComment);
                    if (daysBetweenLastComment >= 15) {
                        //提示条件：距上次提示已满15天
                        listener.onTipTriggered();
                        return;
                    }
                } else {
                    // With no last tip date and a gap other than 1, the gap from first entry is
                    // used: D+16 fires, D+10 does not.
                    daysBetweenLastComment = CalendarUtil.daysBetween(firstInTime, currentDate);
                    InKeLog.logInfo("HomeViewModelImpl", "init:daysBetweenLastComment:" + daysBetweenLastComment);
                    if (daysBetweenLastComment >= 15) {
                        //提示条件：安装天数大于等于15天
                        listener.onTipTriggered();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public boolean isFirstIntoMain() {
        // The flag defaults to true, is cleared and committed on the first call, so only that call
        // returns true.
        if (PrefsCache.getInstance().getBoolean("first_into_main", true)) {
            PrefsCache.getInstance().putBoolean("first_into_main", false);
            PrefsCache.getInstance().commitEdits();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getRefusedTime() {
        // Returns 0 when no refusal has been stored.
        int refusedTime = PrefsCache.getInstance().getInt("refused_time", 0);
        InKeLog.logInfo("HomeViewModelImpl", "Refused Time:" + refusedTime);
        return refusedTime;
    }

    @Override
    public void increaseRefusedTime() {
        // Starts from 0 when the key is absent, so the first call stores 1.
        int refusedTime = PrefsCache.getInstance().getInt("refused_time", 0) + 1;
        InKeLog.logInfo("HomeViewModelImpl", "showCommentTip:refusedTime:" + refusedTime);
        PrefsCache.getInstance().putInt("refused_time", refusedTime);
        PrefsCache.getInstance().commitEdits();
    }

    @Override
    public void markHasCommented() {
        PrefsCache.getInstance().putBoolean("has_commented", true);
        PrefsCache.getInstance().commitEdits();
    }
}
