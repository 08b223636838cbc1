/*
 * Runnable that clears the pressed state of the view it holds when run.
 */
package com.growingio.android.sdk.collection;

import android.view.View;

final class PressedResetTask implements Runnable {

    final View view;

    PressedResetTask(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setPressed(false);
    }

}
