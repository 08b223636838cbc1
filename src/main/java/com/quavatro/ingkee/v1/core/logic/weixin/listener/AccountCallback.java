/*
 * Receives the outcome of the token and user-info tasks, each call carrying that task's request
 * code.
 */
package com.quavatro.ingkee.v1.core.logic.weixin.listener;

/**
 * 微信帐号相关接口访问回调
 * 
 */
public interface AccountCallback {

	void onSuccess(Object data, int reqCode);

	void onError(int reqCode);
}
