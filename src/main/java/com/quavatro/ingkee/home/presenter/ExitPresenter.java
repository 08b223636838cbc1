/*
 * Handles leaving the main screen with a double back press and forwards launch and push intents to
 * AppStartupHelper. A shared main-looper handler is passed along with each intent. The same
 * handler clears the press counter 1.5 s after the first press, and a second press inside that
 * window closes the database and returns true.
 */
package com.quavatro.ingkee.home.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.FunTask;
import com.quavatro.ingkee.db.DbManager;
import com.quavatro.ingkee.model.home.AppStartupHelper;
import com.quavatro.ingkee.ui.main.contract.ListController;

public class ExitPresenter {
	private ListController exitView;
	private AppStartupHelper dbModel;
	private int backPressCount ;
    private static String TAG = ExitPresenter.class.getSimpleName();




	public ExitPresenter(ListController exitView) {
		backPressCount = 0;
		this.exitView = exitView;
		dbModel = new AppStartupHelper();
	}

	/**
	 * Releases model resources first, then re-inits CPU info and requests a hall refresh before
	 * marking this as the main process.
	 */
	public void clearAll() {
		dbModel.releaseResources();
		dbModel.initLiveCpuInfo();
		dbModel.requestHallRefresh();
		InKeApplication.getInstance().setMainProcess(true);
	}

	public void onNewIntent(Intent intent) {
		dbModel.checkUserFromPush(intent, handler);
	}

	public void resetCount() {
		backPressCount = 0;
	}


	public void onIntent(Intent intent) {
		this.dbModel.handleLaunchIntent(intent, handler);
	}

	public void resetBackPress() {
		backPressCount = 0;
	}

	public void resetAndLogout() {
		backPressCount = 0;
		InKeApplication.getInstance().setMainProcess(false);
	}

	/**
	 * Example: the first press makes the count 1, calls loadMoreData, schedules a reset and
	 * returns false. A second press before the 1500 ms reset runs makes it 2 and takes the exit
	 * path. A press after the reset starts over at 1.
	 */
	public boolean onBackPressed() {
		exitView.refreshData();
		backPressCount = 1 + backPressCount;
		if (backPressCount <= 1) {
			exitView.loadMoreData();
			ExitPresenter.handler.postDelayed(new FunTask() {
				@Override
				public void execute() {
					ExitPresenter.this.backPressCount = 0;
				}
			}, 1500L);
			return false;
		} else {
			DbManager.getInstance().closeDatabase();
			DbManager.getInstance().releaseInstance();
			AppUtils.sendDefaultRequest(InKeApplication.getInstance());
		}
		return true;
	}



    public static Handler handler = new Handler(Looper.getMainLooper());
}
