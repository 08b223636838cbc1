package com.quavatro.ingkee.cache;

import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.common.util.FileUtil2;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.exception.InKeCacheException;

import java.io.File;
import java.io.IOException;

/**
 * Response text cached as files named by key under AppConfig3.CACHE_DIR. Times are in
 * milliseconds.
 */
public class FileCache {

    public static class CacheTime {
        /** Never expires: only a missing file counts as expired. */
        public static final long NO_EXPIRED_ALL = -1L;
    }

    /**
     * The cache key of a request: the hex MD5 of its url (and body).
     */
    public static String toFileName(String s) {
        return FileUtil2.toCacheKey(s);
    }

    private static File file(String name) {
        return new File(AppConfig3.CACHE_DIR, name);
    }

    public static boolean exists(String name) {
        return file(name).exists();
    }

    /**
     * True once the cached file is older than cacheTime, i.e. it must be dropped and fetched
     * again; a file still within cacheTime gives false and is served from the cache.
     */
    public static boolean isValid(String name, long cacheTime) {
        return isExpired(file(name), cacheTime);
    }

    /**
     * True for a missing file, or one last written more than cacheTime ago (never, for
     * CacheTime.NO_EXPIRED_ALL).
     */
    public static boolean isExpired(File file, long cacheTime) {
        if (file == null || !file.exists()) {
            return true;
        }
        return cacheTime != CacheTime.NO_EXPIRED_ALL && System.currentTimeMillis() - file.lastModified() > cacheTime;
    }

    public static boolean delete(String name) {
        return file(name).delete();
    }

    /**
     * Stores the response text under the key.
     */
    public static void copy(String name, String content) throws InKeCacheException {
        try {
            new File(AppConfig3.CACHE_DIR).mkdirs();
            FileUtil.writeTextFile(content, file(name).getPath());
        } catch (IOException e) {
            throw new InKeCacheException("cache write failed: " + name, e);
        }
    }

    /**
     * The cached text, or null when there is none.
     */
    public static String read(String name) {
        return exists(name) ? FileUtil.readTextFile(file(name).getPath()) : null;
    }
}
