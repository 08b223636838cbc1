package com.quavatro.ingkee.cache;

import com.quavatro.ingkee.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Text kept in files for a limited time. Each file holds the expiry time (ms) on its first line
 * and the value after it.
 */
public class DiskCache {
    private static final Map<String, DiskCache> caches = new HashMap<String, DiskCache>();
    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    /**
     * One cache per folder.
     */
    public static synchronized DiskCache get(File dir) {
        DiskCache cache = caches.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new DiskCache(dir);
            caches.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /**
     * Keeps value under key for saveSeconds seconds.
     */
    public void put(String key, String value, int saveSeconds) {
        try {
            dir.mkdirs();
            long expiry = System.currentTimeMillis() + saveSeconds * 1000L;
            FileUtil.writeTextFile(expiry + "\n" + value, new File(dir, key).getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value, or null when it is missing or expired (an expired file is deleted).
     */
    public String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        String text = FileUtil.readTextFile(file.getPath());
        int newline = text == null ? -1 : text.indexOf('\n');
        try {
            if (newline > 0 && System.currentTimeMillis() < Long.parseLong(text.substring(0, newline))) {
                return text.substring(newline + 1);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        file.delete();
        return null;
    }
}
