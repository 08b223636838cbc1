// Stand-in for the GrowingIO uploader (not served): nothing is collected here, so a flush has nothing to send.
package com.growingio.android.sdk.collection;

public class DataCollector {
    public void flush(boolean force) {
    }
}
