/*
 * Receives a share's outcome: cancel, completion with the SDK result, or an error code.
 */
package com.quavatro.ingkee.v1.core.logic.share;

public interface ShareCallback {

	void onCancel();

	void onComplete(Object obj);

	void onError(int errorCode);

}
