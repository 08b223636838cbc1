/*
 * Handler bound to the forwarding thread's looper; every message it receives goes to
 * ForwardManager.dispatchMessage.
 */
package com.welritix.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ForwardHandler extends Handler {

	ForwardHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		ForwardManager.dispatchMessage(msg);
	}

}
