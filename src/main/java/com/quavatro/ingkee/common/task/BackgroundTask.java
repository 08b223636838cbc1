/*
 * Runs doInBackground on a fixed pool of six threads shared by every task, then posts onCompleted
 * to the main thread. If doInBackground throws, onCompleted is never posted.
 */
package com.quavatro.ingkee.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask {

    /**
     * 执行异步任务
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(6);

    /**
     * 执行UI操作
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // onCompleted is queued only after doInBackground returns, so UI code sees its
                // finished results.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCompleted();
                    }
                });
            }
        });
    }

    /**
     * 执行耗时操作
     */
    abstract protected void doInBackground();

    /**
     * 执行耗时操作后的UI操作
     */
    abstract protected void onCompleted();

}
