/*
 * Runnable base whose run() only calls the subclass's execute(); one static main-looper Handler is
 * shared by all instances.
 */
package com.quavatro.ingkee.common.util;

import android.os.Handler;
import android.os.Looper;

public abstract class FunTask implements Runnable {

    public static final String TAG = "FunTask";
    public static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void run() {
        System.currentTimeMillis();
        execute();
    }

    public abstract void execute();

}
