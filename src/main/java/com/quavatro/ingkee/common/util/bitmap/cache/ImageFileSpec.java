package com.quavatro.ingkee.common.util.bitmap.cache;

import android.webkit.URLUtil;

import com.quavatro.ingkee.common.util.FileUtil2;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.config.ConfigUrl;

import java.io.File;

/**
 * An image and its file in the image cache. A relative path becomes an IMAGE url; the file name
 * is the url's MD5 with the type and size codes, so each variant has its own file.
 */
public class ImageFileSpec {
    private final String url;
    private final int type;
    private final int size;

    public ImageFileSpec(String url, int type, int size) {
        this(url, type, size, false);
    }

    /**
     * @param createDir make the cache folder now, for callers that move a file into getPath()
     */
    public ImageFileSpec(String url, int type, int size, boolean createDir) {
        this.url = url == null || URLUtil.isNetworkUrl(url) ? url : ConfigUrl.IMAGE.getUrl().concat(url);
        this.type = type;
        this.size = size;
        if (createDir) {
            new File(AppConfig3.imageCacheDir).mkdirs();
        }
    }

    public String getUrl() {
        return url;
    }

    public String getCachePath() {
        return AppConfig3.imageCacheDir + FileUtil2.toCacheKey(url) + "_" + type + "_" + size;
    }

    public String getPath() {
        return getCachePath();
    }
}
