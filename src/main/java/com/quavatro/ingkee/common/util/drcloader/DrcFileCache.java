/*
 * Gives FileCache the directory held in AppConfig3.drcDir, so DrcFileLoader's downloads and cache
 * lookups use that folder, which FileCache creates if it is absent.
 */
package com.quavatro.ingkee.common.util.drcloader;

import android.content.Context;

import com.quavatro.ingkee.common.util.fileloader.FileCache;
import com.quavatro.ingkee.config.AppConfig3;

public class DrcFileCache extends FileCache {
    public DrcFileCache(Context context) {
        super(context);
    }

    @Override
    public String getDirName() {
        // 文件的存放路径
        return AppConfig3.drcDir;
    }
}
