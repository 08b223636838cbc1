/*
 * Task that copies one file from a source path to a target path through FileCache when it is
 * executed.
 */
package com.quavatro.ingkee.cache;

import com.quavatro.ingkee.common.task.ObjectRunnable;
import com.quavatro.ingkee.exception.InKeCacheException;

public class CacheSaveTask extends ObjectRunnable {
    private String sourcePath;
    private String targetPath;

    public CacheSaveTask(String sourcePath, String filePath) {
        this.sourcePath = sourcePath;
        this.targetPath = filePath;
    }

    @Override
    public void execute() {
        try {
            FileCache.copy(this.sourcePath, this.targetPath);
        } catch (InKeCacheException e) {
            e.printStackTrace();
        }
    }
}
