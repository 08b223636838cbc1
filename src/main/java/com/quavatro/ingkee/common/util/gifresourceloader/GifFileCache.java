/*
 * Gives FileCache the directory held in AppConfig3.gifDir, where GifFileLoader writes downloads
 * and looks for existing files.
 */
package com.quavatro.ingkee.common.util.gifresourceloader;

import android.content.Context;

import com.quavatro.ingkee.common.util.fileloader.FileCache;
import com.quavatro.ingkee.config.AppConfig3;

public class GifFileCache extends FileCache {
    public GifFileCache(Context context) {
        super(context);
    }

    @Override
    public String getDirName() {
        return AppConfig3.gifDir;
    }
}
