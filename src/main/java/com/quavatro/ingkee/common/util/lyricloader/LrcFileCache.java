/*
 * Supplies the lyric cache: a FileCache whose files are kept in the directory named by
 * AppConfig3.lrcDirName.
 */
package com.quavatro.ingkee.common.util.lyricloader;

import android.content.Context;

import com.quavatro.ingkee.common.util.fileloader.FileCache;
import com.quavatro.ingkee.config.AppConfig3;

public class LrcFileCache extends FileCache {
	public LrcFileCache(Context context) {
		super(context);
	}

	@Override
	public String getDirName() {
		return AppConfig3.lrcDirName;
	}
}
