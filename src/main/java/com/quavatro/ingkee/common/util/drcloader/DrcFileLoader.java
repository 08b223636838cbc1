/*
 * Process-wide FileLoader that stores its downloads in a DrcFileCache. getInstance builds it once
 * under a class lock; later calls return the same instance and never use their Context. Its worker
 * thread runs one step below normal priority and is started only when the first download is
 * queued.
 */
package com.quavatro.ingkee.common.util.drcloader;

import android.content.Context;

import com.quavatro.ingkee.common.util.fileloader.FileCache;
import com.quavatro.ingkee.common.util.fileloader.FileLoader;

public class DrcFileLoader extends FileLoader {
    private static DrcFileLoader instance;

    private DrcFileLoader(Context context) {
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        cache = this.createCache(context);
    }

    public static DrcFileLoader getInstance(Context context) {
        synchronized (DrcFileLoader.class) {
            if (instance == null)
                instance = new DrcFileLoader(context);

            return instance;
        }
    }

    @Override
    protected FileCache createCache(Context context) {
        return new DrcFileCache(context);
    }
}
