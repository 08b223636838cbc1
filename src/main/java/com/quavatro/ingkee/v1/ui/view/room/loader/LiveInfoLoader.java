/*
 * Requests live info for a live id and retries until it gets a usable answer. load stores the id
 * and sends the first request. responseHandler passes the model to the callback only when it
 * parses, has dm_error 0, and has a non-null live with a creator. Any other response, or a failed
 * request, posts retryTask on the handler after 1000 ms. retryTask's counter is never reset, so at
 * most three retries happen over the loader's whole life, even across several load calls.
 */
package com.quavatro.ingkee.v1.ui.view.room.loader;

import android.os.Handler;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.entity.live.LiveResultModel;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.ui.view.room.callback.ResultCallback;

import org.apache.http.Header;

public class LiveInfoLoader {
	private ResultCallback<LiveResultModel> resultListener;

	private String liveId;
	private Handler handler;

	private Runnable retryTask=new Runnable() {
		private int retryCount=0;
		@Override
		public void run() {
			// After the third retry it stops without calling the callback, so the caller receives
			// no result at all.
			if (retryCount >= 3) {
				handler.removeCallbacks(retryTask);
				return;
			}
			retryCount++;
			LiveCtrl.getLiveInfo(responseHandler, liveId);
		}
	};

	private TextHttpResponseHandler responseHandler=new TextHttpResponseHandler() {
		@Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            LiveResultModel model = GsonHelper.fromJson(content,
                    LiveResultModel.class);
            // Covers both unparsable content (null model) and a server error code.
            if (model == null || model.dm_error != 0) {
            	handler.postDelayed(retryTask, 1000);
            	return;
            }

			if (model.live != null && model.live.creator != null) {
				if (handler != null) {
					handler.removeCallbacks(retryTask);
				}
				if (resultListener != null) {
					resultListener.onResult(model);
				}
			} else {
				handler.postDelayed(retryTask, 1000);
			}
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String content,
                        Throwable error) {
			// With no handler, a failed request is simply dropped and no retry is scheduled.
			if (handler != null) {
				handler.postDelayed(retryTask, 1000);
			}
        }

	};

	public LiveInfoLoader(ResultCallback<LiveResultModel> resultListener, Handler handler) {
		this.resultListener = resultListener;
		this.handler = handler;
	}

	public void load(Object... params) {
				// params[0] must be a String live id; calling with no params throws
				// ArrayIndexOutOfBoundsException.
				liveId = (String) params[0];
		LiveCtrl.getLiveInfo(responseHandler, liveId);
	}

};
