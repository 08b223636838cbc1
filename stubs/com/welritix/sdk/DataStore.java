// Stand-in for part of the WelriTix SDK (not served): the queue of recorded events. A send takes the whole queue as one batch; the batch leaves the queue
// only when the send succeeds.
package com.welritix.sdk;

import java.util.ArrayList;
import java.util.List;

class DataStore {
    private static final List<String> pending = new ArrayList<String>();
    private static int batchSize;

    static synchronized void addData(String data) {
        pending.add(data);
    }

    static synchronized List<String> getPendingData() {
        batchSize = pending.size();
        return new ArrayList<String>(pending);
    }

    static synchronized void onSendSucceeded() {
        pending.subList(0, batchSize).clear();
        batchSize = 0;
    }

    static synchronized void onSendFailed() {
        batchSize = 0;
    }
}
