/*
 * Returns true only when external storage is mounted with enough free space.
 */
package com.quavatro.ingkee.model.log;

import android.os.Environment;
import android.os.StatFs;

public class StorageChecker {
    public static boolean hasEnoughStorage() {
        boolean hasEnoughStorage = false;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Block size is cast to long before multiplying so large volumes do not overflow int;
            // 4096-byte blocks times 3000 free give 12288000 bytes, which passes.
            long availableSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();

            // at least 10 MB free
            if (availableSize >= 10485760L) {
                hasEnoughStorage = true;
            }
        }
        return hasEnoughStorage;
    }
}
