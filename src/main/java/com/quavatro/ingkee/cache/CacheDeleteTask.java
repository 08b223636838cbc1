/*
 * Wraps a single cache file path so that running this task removes that file through
 * FileCache.delete.
 */
package com.quavatro.ingkee.cache;

import com.quavatro.ingkee.common.task.ObjectRunnable;

public class CacheDeleteTask extends ObjectRunnable {
    private String filePath;

    public CacheDeleteTask(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void execute() {
        FileCache.delete(filePath);
    }
}
