/*
 * Process-wide FileLoader backed by a GifFileCache, built once under a class lock; later
 * getInstance calls return it and never use their Context. It also declares FileLoadListener, the
 * callback type the shared FileLoader base uses for every subclass.
 */
package com.quavatro.ingkee.common.util.gifresourceloader;

import android.content.Context;

import com.quavatro.ingkee.common.util.fileloader.FileCache;
import com.quavatro.ingkee.common.util.fileloader.FileLoader;

public class GifFileLoader extends FileLoader {
    private static GifFileLoader instance;

    private GifFileLoader(Context context) {
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        cache = this.createCache(context);
    }

    public static GifFileLoader getInstance(Context context) {
        synchronized (GifFileLoader.class) {
            if (instance == null)
                instance = new GifFileLoader(context);

            return instance;
        }
    }

    @Override
    protected FileCache createCache(Context context) {
        return new GifFileCache(context);
    }

    /**
     * Receives an absolute path on success or "" on failure, on the caller's thread for a cache
     * hit or on the worker thread after a download.
     */
    public interface FileLoadListener {
        public void onFileLoaded(String filePath);
    }
}
