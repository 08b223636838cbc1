/*
 * Builds fixed file paths for cached models from AppConfig3's configDir, cacheDir and resRootDir,
 * and stores objects in those files with Java serialization. readObject and writeObject do the
 * work, and the load and save methods only forward to them. A failure ends as a printed stack
 * trace, with null or nothing returned. It also hands out the default EventBus.
 */
package com.quavatro.ingkee.common.util;

import com.quavatro.ingkee.config.AppConfig3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import de.greenrobot.event.EventBus;

/**
 * Where cached models live on disk, and reading and writing them as serialized objects.
 */
public class AppUtils2 {

    /**
     * The file name is appended with no separator, so configDir must end with one. Uid-keyed paths
     * give each account its own file: uid 42 gives configDir + "user_42".
     */
    public static String getLoginCachePath() {
        return AppConfig3.configDir + "login";
    }

    public static String getUserCachePath(int uid) {
        return AppConfig3.configDir + "user_" + uid;
    }

    public static String getPhonePath(int uid) {
        return AppConfig3.configDir + "phone_" + uid;
    }

    /**
     * The file the bound phone number of uid is saved in (same as getPhonePath).
     */
    public static String buildPhoneFilePath(int uid) {
        return getPhonePath(uid);
    }

    public static String getClientCachePath() {
        return AppConfig3.configDir + "push_client";
    }

    public static String getAccompanyListPath() {
        return AppConfig3.configDir + "accompany_list";
    }

    public static String getServiceInfoCachePath() {
        return AppConfig3.configDir + "serviceinfo";
    }

    public static String getHttpDnsConfigCachePath() {
        return AppConfig3.configDir + "httpdns_config";
    }

    /**
     * Gift info goes under cacheDir rather than configDir. The resource files below go under
     * resRootDir.
     */
    public static String getGiftCachePath() {
        return AppConfig3.cacheDir + "gift_info";
    }

    public static String getGiftResourcePath() {
        return AppConfig3.resRootDir + "gift_resource.json";
    }

    public static String getRankLevelPath() {
        return AppConfig3.resRootDir + "rank_level";
    }

    public static String getVerifiedPath() {
        return AppConfig3.resRootDir + "verified";
    }

    public static String getTagResourceCachePath() {
        return AppConfig3.resRootDir + "tag_resource";
    }

    /**
     * The object serialized in the file, or null when it is missing or unreadable.
     */
    public static Object readObject(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // Both streams are closed in finally, so fileIn is still closed if the ObjectInputStream
        // constructor fails while reading the stream header.
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            // Any failure gives null, whether it is a bad header or a stored class that cannot be
            // resolved. Callers therefore treat an unreadable file like a missing one.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(fileIn);
        }
    }

    /**
     * Serializes the object to the file, creating its folder; failures are only printed.
     */
    public static void writeObject(String path, Object object) {
        ObjectOutputStream out = null;
        try {
            File file = new File(path);
            // This creates the folder on the first save. Its result is ignored, so a folder that
            // cannot be made shows up as the FileOutputStream failure printed below.
            file.getParentFile().mkdirs();
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectOutputStream flushes it and closes the FileOutputStream under it.
            close(out);
        }
    }

    /**
     * loadObject and loadModel return exactly what readObject does; saveObject, saveModel and
     * saveToFile do exactly what writeObject does.
     */
    public static Object loadObject(String path) {
        return readObject(path);
    }

    public static Object loadModel(String path) {
        return readObject(path);
    }

    public static void saveObject(String path, Object object) {
        writeObject(path, object);
    }

    public static void saveModel(String path, Object object) {
        writeObject(path, object);
    }

    public static void saveToFile(String path, Object object) {
        writeObject(path, object);
    }

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /**
     * Subscribers registered on the same bus receive the event.
     */
    public static void postEvent(EventBus bus, Object event) {
        bus.post(event);
    }

    /** Closes c if it is not null; a failure to close is only printed. */
    public static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
