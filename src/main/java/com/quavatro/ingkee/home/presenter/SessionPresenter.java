/*
 * Runs the home screen's session check and comment-tip check against HomeViewModelImpl and reports
 * to a PageController. init starts the session check and then the comment-tip check. Only a
 * successful reply that marks the session expired reaches the view, and the tip check is made only
 * while the model's refused count is below 2.
 */
package com.quavatro.ingkee.home.presenter;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.user.UserCheckSessionResultModel;
import com.quavatro.ingkee.model.home.HomeViewModel;
import com.quavatro.ingkee.model.home.HomeViewModelImpl;
import com.quavatro.ingkee.ui.main.contract.PageController;

import org.apache.http.Header;

public class SessionPresenter {
	private PageController sessionView;
	private HomeViewModel sessionModel;

	public SessionPresenter(PageController sessionView) {
		sessionModel = new HomeViewModelImpl();
		this.sessionView = sessionView;
	}

	public void checkSession() {
		InKeLog.logInfo("HomeViewPresenter", "init:checkSession:时间已经过期");

		sessionModel.checkSession(new HomeViewModelImpl.SessionCheckListener() {


			@Override
			public void onSessionCheckSuccess(UserCheckSessionResultModel result) {
				// A null result or a nonzero dm_error is logged, and nothing else happens. Only a
				// successful reply with is_expire set reaches onSessionTimeout.
				if ((result == null) || (result.dm_error != 0)) {
					InKeLog.logInfo("HomeViewPresenter", "userCheckSessionListener:onResult:请求失败");
					return;
				}
				if (result.is_expire) {
					sessionView.onSessionTimeout();
				}
			}

			@Override
			public void onSessionCheckError(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				InKeLog.logInfo("HomeViewPresenter", "userCheckSessionListener:responseString:"
						+ responseString + "throwable:" + throwable);
			}
		});
	}

	public void checkSessionExpire() {
		// Shows the start-live tip only when the model reports a first entry into the main screen.
		if (sessionModel.isFirstIntoMain()) {
			sessionView.showStartLiveTip();
		}
	}

	public int getSessionErrorCount() {
		return sessionModel.getRefusedTime();
	}

	public void checkSessionAgain() {
		// A refused count of 2 or more skips the tip check entirely. The count comes from
		// getRefusedTime, which startSessionCheck updates through increaseRefusedTime.
		if (getSessionErrorCount() < 2)
			sessionModel.checkCommentTip(new HomeViewModelImpl.CommentTipListener() {
				@Override
				public void onTipTriggered() {
					sessionView.showCommentTip();
				}
			});
	}

	public void startSessionCheck() {
		sessionModel.increaseRefusedTime();
	}

	public void stopSessionCheck() {
		sessionModel.markHasCommented();
	}

	public void init() {
		checkSession();
		checkSessionAgain();
	}
}
