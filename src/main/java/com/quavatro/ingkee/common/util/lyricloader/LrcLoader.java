/*
 * Provides one shared FileLoader for lyric files, backed by an LrcFileCache and run with its
 * loader thread at priority 4.
 */
package com.quavatro.ingkee.common.util.lyricloader;

import android.content.Context;

import com.quavatro.ingkee.common.util.fileloader.FileCache;
import com.quavatro.ingkee.common.util.fileloader.FileLoader;

public class LrcLoader extends FileLoader {
	private static LrcLoader sInstance;

	private LrcLoader(Context context) {
		loaderThread.setPriority(4);
		cache = createCache(context);
	}

	public static LrcLoader getInstance(Context context) {
		// Only the first caller's context builds the cache; contexts passed to later calls are
		// ignored.
		synchronized (LrcLoader.class) {
			if (sInstance == null) {
				sInstance = new LrcLoader(context);
			}
			return sInstance;
		}
	}
	
	@Override
	protected FileCache createCache(Context context) {
		return new LrcFileCache(context);
	}
}
