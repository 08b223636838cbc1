/*
 * Single-method callback that receives one result of type T; LiveInfoLoader uses it to deliver a
 * LiveResultModel.
 */
package com.quavatro.ingkee.v1.ui.view.room.callback;

public interface ResultCallback<T> {
    void onResult(T object);
}
