/*
 * Maps each URL to a file in a directory chosen by the subclass, named by the decimal String
 * hashCode of the URL, with a ".tmp" sibling used while a download is written. The constructor
 * calls getDirName before any subclass field is set, so an override must not depend on instance
 * state; the ones shown read static config. A null URL yields an empty name or a null File.
 */
package com.quavatro.ingkee.common.util.fileloader;

import android.content.Context;

import java.io.File;

public abstract class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(getDirName());

        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public abstract String getDirName();

    public String getFileName(String url) {
        if (url == null)
            return "";

        // For example, a URL whose hashCode is -1234 maps to the file "-1234", and getTmpFileName
        // gives "-1234.tmp".
        return String.valueOf(url.hashCode());
    }

    public String getTmpFileName(String url) {
        if (url == null)
            return "";

        return this.getFileName(url) + ".tmp";
    }

    public File getTmpFile(String url) {
        File f = null;
        if (url != null) {
            String fileName = this.getTmpFileName(url);
            f = new File(cacheDir, fileName);
        }
        return f;
    }

    public File getFile(String url) {
        //I identify files by hashcode. Not a perfect solution.
        File f = null;
        if (url != null) {
            String fileName = this.getFileName(url);
            f = new File(cacheDir, fileName);
        }
        return f;

    }
}
