package com.quavatro.ingkee.config;

import android.content.Context;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.util.FileUtil;

import java.io.File;

/**
 * The app's folders. All live under fileRoot, the app's external files folder (internal when
 * there is no external storage); every path but TEMP_DIR and AUDIO_DIR ends with a separator.
 */
public class AppConfig3 {

    /** The app's folder under a storage root, appended to the root path ("/sdcard" + APP_DIR). */
    public static final String APP_DIR = File.separator + "quavatro";

    public static String fileRoot;
    public static String cacheDir;
    public static String CACHE_DIR;
    public static String imageCacheDir;
    public static String IMAGE_CACHE_PATH;
    public static String FILE_DIR;
    public static String TEMP_DIR;
    public static String AUDIO_DIR;
    public static String configDir;
    public static String resRootDir;
    public static String logDir;
    public static String rtLogDir;
    public static String lrcDirName;
    public static String drcDir;
    public static String gifDir;
    public static String downloadRoot;
    public static String downloadPath;

    static {
        Context context = InKeApplication.getInstance();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        fileRoot = base.getAbsolutePath() + File.separator;
        cacheDir = CACHE_DIR = fileRoot + "cache" + File.separator;
        imageCacheDir = IMAGE_CACHE_PATH = fileRoot + "image" + File.separator;
        FILE_DIR = fileRoot + "file" + File.separator;
        TEMP_DIR = fileRoot + "temp";
        AUDIO_DIR = fileRoot + "audio";
        configDir = fileRoot + "config" + File.separator;
        resRootDir = fileRoot + "res" + File.separator;
        logDir = fileRoot + "log" + File.separator;
        rtLogDir = fileRoot + "rtlog" + File.separator;
        lrcDirName = fileRoot + "lrc" + File.separator;
        drcDir = fileRoot + "drc" + File.separator;
        gifDir = fileRoot + "gif" + File.separator;
        downloadRoot = fileRoot + "download" + File.separator;
        downloadPath = fileRoot + "apk" + File.separator;
    }

    /**
     * Creates every folder.
     */
    public static void init() {
        for (String dir : new String[]{cacheDir, imageCacheDir, FILE_DIR, TEMP_DIR, AUDIO_DIR, configDir, resRootDir,
                logDir, rtLogDir, lrcDirName, drcDir, gifDir, downloadRoot, downloadPath}) {
            new File(dir).mkdirs();
        }
    }

    /**
     * Clears what "clear cache" in settings removes: cached responses, images and temp files.
     */
    public static void loadConfig() {
        FileUtil.clearDirectory(cacheDir);
        FileUtil.clearDirectory(imageCacheDir);
        FileUtil.clearDirectory(TEMP_DIR);
    }

    /**
     * The size of those folders, e.g. "1.2M".
     */
    public static String getCacheSize() {
        long size = FileUtil.getFolderSize(new File(cacheDir)) + FileUtil.getFolderSize(new File(imageCacheDir))
                + FileUtil.getFolderSize(new File(TEMP_DIR));
        return FileUtil.formatFileSize(size);
    }
}
