/*
 * Wraps one DataCollector in a Runnable whose run calls its flush with true, so a flush can be
 * handed to any executor or handler.
 */
package com.growingio.android.sdk.agent;

import com.growingio.android.sdk.collection.DataCollector;

final class DelayedFlushTask implements Runnable {
    final DataCollector collector;

    DelayedFlushTask(final DataCollector collector) {
        this.collector = collector;
    }

    @Override
    public void run() {
        collector.flush(true);
    }
}
