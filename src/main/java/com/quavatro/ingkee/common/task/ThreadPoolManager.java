/*
 * Process-wide executor holder, built once on first use through class loading of the nested
 * holder, without locks. execute hands work to an unbounded cached pool through submit, so a
 * thrown exception is kept in the discarded Future rather than reported.
 */
package com.quavatro.ingkee.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPoolManager {

    private final int poolSize = 3;
    private ExecutorService cachedPool;
    private ScheduledExecutorService scheduledPool;

    private ThreadPoolManager() {
        cachedPool = Executors.newCachedThreadPool();
        scheduledPool = Executors.newScheduledThreadPool(poolSize);
    }

    private static class Holder {
        private final static ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public final static ThreadPoolManager getInstance() {
        return Holder.INSTANCE;
    }

    public void execute(Runnable runnable) {
        cachedPool.submit(runnable);
    }
}
