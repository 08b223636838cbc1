// Stand-in for the GrowingIO file and view helpers (not served).
package com.growingio.android.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    // A "*" step in either path matches any one step.
    public static boolean pathEquals(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        String[] sa = a.split("/");
        String[] sb = b.split("/");
        if (sa.length != sb.length) {
            return false;
        }
        for (int i = 0; i < sa.length; i++) {
            if (!sa[i].equals(sb[i]) && !"*".equals(sa[i]) && !"*".equals(sb[i])) {
                return false;
            }
        }
        return true;
    }

    // The view's rectangle on screen, moved by the offset of the window it sits in.
    public static void getViewRect(View view, Rect rect, Point offset) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0] + (offset == null ? 0 : offset.x);
        int top = location[1] + (offset == null ? 0 : offset.y);
        rect.set(left, top, left + view.getWidth(), top + view.getHeight());
    }

    public static void writeFile(byte[] data, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    // Ends with a separator, so a file name can follow directly.
    public static String getStorageDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
