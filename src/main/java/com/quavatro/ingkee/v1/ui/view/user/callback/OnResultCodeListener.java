/*
 * Callback that receives a single integer result code.
 */
package com.quavatro.ingkee.v1.ui.view.user.callback;

public interface OnResultCodeListener
{
    public void onResultCode(int code);
}
