/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, plus a small file
 * cache under AppConfig3.cacheDir. Writes go through a single shared Editor, created on the first
 * put and guarded by lock, so several puts pile up until commitEdits saves them. The getters read
 * the preferences directly, so they do not see puts that have not been committed yet. The context
 * comes from InKeApplication, and most accessors fall back to a default or false while it is still
 * null. Byte values are stored either as a UTF-8 string in the preferences or as a file named
 * after the key's hash.
 */
package com.quavatro.ingkee.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.config.AppConfig3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

/**
 * 在这个类里添加你自己的应用配置项
 */
public class PrefsCache {

    /**
     * Created on the first getInstance call; locking on the class keeps concurrent first calls
     * from building two instances.
     */
    private static PrefsCache instance = null;

    public static PrefsCache getInstance() {
        synchronized (PrefsCache.class) {
            if (instance == null) {
                instance = new PrefsCache(InKeApplication.getInstance());
            }
            return instance;
        }
    }

    /**
     * Guards the shared editor field. It is static, so it serializes editor access across the
     * process.
     */
    private static Object lock = new Object();

    /**
     * Fetches the application again if the instance was built before InKeApplication existed, so a
     * null context can later become valid.
     */
    private Context getContext() {
        if (context == null) {
            context = InKeApplication.getInstance();
        }
        return context;
    }

    private Context context;

    private PrefsCache(Context context) {
        this.context = context;
    }

    /**
     * Holds the pending edits shared by all put methods; null means nothing is buffered. It is
     * reset only after commitEdits succeeds.
     */
    private Editor editor = null;

    public SharedPreferences getPreferences() {
        return getContext().getSharedPreferences("duomi_share_preference", Context.MODE_PRIVATE);
    }

    /**
     * Buffers the value without saving it, so the value is lost unless commitEdits runs. Does
     * nothing when there is no context.
     */
    public void putLong(String key, long value) {

        if (getContext() != null) {
            synchronized (lock) {
                if (editor == null) {
                    editor = getPreferences().edit();
                }
                editor.putLong(key, value);
            }

        } else {
            return;
        }

    }

    public long getLong(String key, long a) {

        if (getContext() != null) {
            return getPreferences().getLong(key, a);
        }
        return a;

    }

    public void putString(String key, String value) {
        if (getContext() != null) {
            synchronized (lock) {
                if (editor == null)
                    editor = getPreferences().edit();
                editor.putString(key, value);
            }
        }
    }

    /**
     * An empty stored string is treated as missing, so the caller's default is returned. For
     * example, a stored "" with default "x" gives "x".
     */
    public String getString(String key, String a) {
        if (getContext() != null) {
            String res = getPreferences().getString(key, a);
            if (!StringUtils.isEmpty(res)) {
                return res;
            }
        }
        return a;
    }

    /**
     * Returns false only when there is no context. True means the value is buffered, not saved.
     */
    public boolean putInt(String key, int value) {
        if (getContext() != null) {
            synchronized (lock) {

                if (editor == null)
                    editor = getPreferences().edit();
                editor.putInt(key, value);
            }
        } else {
            return false;
        }
        return true;
    }

    public int getInt(String key, int a) {

        if (getContext() != null) {
            return getPreferences().getInt(key, a);
        }
        return a;

    }


    public boolean putBoolean(String key, boolean value) {
        if (getContext() != null) {
            synchronized (lock) {
                if (editor == null) {
                    editor = getPreferences().edit();
                }

                editor.putBoolean(key, value);
            }
            return true;
        }
        return false;
    }


    public boolean getBoolean(String key, boolean value) {
        if (getContext() != null)
            return getPreferences().getBoolean(key, value);
        return value;
    }


    /**
     * Commits the buffered edits synchronously and drops the editor only when the commit succeeds,
     * so failed edits stay buffered for the next call. Returns false when nothing is pending.
     */
    public boolean commitEdits() {
        boolean re = false;
        try {
            synchronized (lock) {
                if (editor != null) {
                    re = editor.commit();
                    if (re) {
                        editor = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }


    /**
     * 根据给定的prefixs删除sharedPreference中prefixs开头的字段
     *
     * @param prefix
     */
    public void removeByPrefix(String prefix) {
        if (StringUtils.isEmpty(prefix))
            return;
        try {
            if (getContext() == null) {
                return;
            }
            synchronized (lock) {
                if (editor == null) {
                    editor = getPreferences().edit();
                }

                boolean isRemoved = false;

                // Keys come from the saved preferences, so keys that are buffered but not yet
                // committed are not matched.
                Set<String> keySet = getPreferences().getAll().keySet();
                for (String key : keySet) {
                    if (key.startsWith(prefix)) {
                        editor.remove(key);
                        isRemoved = true;
                    }
                }

                // This commit also saves any other puts already pending on the shared editor. The
                // editor is not cleared, so a later commitEdits writes them again.
                if (isRemoved)
                    editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With isShare true, the key is read from the preferences. Otherwise it is read from a file in
     * AppConfig3.cacheDir named by the decimal key.hashCode(); key a gives file 97, and keys with
     * equal hash codes share one file. File bytes are decoded with the platform default charset.
     * Returns null for a null key, no context, a missing entry or file, or a read error.
     */
    public String readString(String key, boolean isShare) {

        String result = null;
        if (key == null || getContext() == null)
            return result;

        if (isShare) {
            result = getPreferences().getString(key, null);
            if (result == null) {
                return null;
            }
        } else {
            String filename = String.valueOf(key.hashCode());
            File file = new File(AppConfig3.cacheDir.concat("/").concat(filename));

            if (file.exists()) {
                FileInputStream in = null;
                ByteArrayOutputStream array = null;
                try {
                    in = new FileInputStream(file);
                    array = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1) {
                        array.write(buffer, 0, len);
                        array.flush();
                    }
                    result = new String(array.toByteArray());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (array != null) {
                        try {
                            array.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (result == null) {
                    return null;
                } else {
                    return result;
                }
            } else {
                return null;
            }

        }

        return result;
    }

    /*
     * Stores the bytes either in the shared preferences or in a file named after the key's hash.
     */
    public boolean saveBytes(String key, byte[] value, boolean isShare) {
        // A null key returns false. With isShare false, the bytes overwrite the hash-named file,
        // and nothing is written when cacheDir does not exist, so the result is false. A null
        // value fails inside the try and also returns false.
        if (key == null) {
            return false;
        }

        boolean result = false;
        if (!isShare) {
            File filePath = new File(AppConfig3.cacheDir);

            if (filePath.exists()) {

                String filename = String.valueOf(key.hashCode());

                File file = new File(filePath.getAbsolutePath().concat("/").concat(filename));

                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                FileOutputStream out = null;
                try {
                    // Passing append false truncates any earlier content stored under this hash.
                    out = new FileOutputStream(file, false);
                    out.write(value);
                    out.flush();
                    result = true;
                } catch (Exception e) {

                    e.printStackTrace();
                    result = false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // This branch only buffers a UTF-8 decoded string and returns true before anything is
            // saved. commitEdits must run before readString can see the value.
            if (getContext() != null) {
                synchronized (lock) {
                    if (editor == null) {
                        editor = getPreferences().edit();
                    }

                    try {
                        editor.putString(key, new String(value, "utf-8"));
                        result = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                    }
                }
            }
        }
        return result;
    }

}
