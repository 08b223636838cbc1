/*
 * File-system helpers: size formatting, stream copying, text read and write, recursive deletion,
 * renaming, folder size, free space and existence checks. deleteFileByPath and clearDirectory both
 * work through the recursive deleteFile, so they share its depth-first order and logging. Most
 * failures are logged or printed and become false, 0 or "" instead of exceptions; writeTextFile is
 * the exception, passing IOException to its caller.
 */
package com.quavatro.ingkee.common.util;

import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.common.log.InKeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public FileUtil() {
    }

    /**
     * The unit is picked by thresholds of 1024, 1024² and 1024³ bytes, and the value is formatted
     * with one decimal. Examples: 1023 gives "1023B", 1536 gives 1536/1024 = "1.5K", and 3145728
     * gives "3.0M". String.format uses the default locale, so the decimal mark can be a comma.
     */
    public static String formatFileSize(long fileS) {
        if (fileS < 1024.0D) {
            return fileS + "B";
        } else if (fileS < 1048576.0D) {
            return new StringBuilder()
                    .append(String.format("%.1f", new Object[]{Double.valueOf((double) fileS / 1024.0D)}))
                    .append("K").toString();
        } else {
            return fileS < 1.073741824E9D ? new StringBuilder()
                    .append(String.format("%.1f", new Object[]{Double.valueOf((double) fileS / 1048576.0D)}))
                    .append("M").toString() : new StringBuilder().append(
                    String.format("%.1f", new Object[]{Double.valueOf((double) fileS / 1.073741824E9D)}))
                    .append("G").toString();
        }
    }

    /**
     * Neither stream is closed here, so the caller keeps ownership of both. Any exception ends the
     * loop and is discarded, and the caller gets no signal of it.
     */
    public static void copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[1024];

            int len = 1024;

            while (true) {
                int bytesRead = in.read(buffer, 0, len);

                if (bytesRead == -1) {
                    break;
                }

                // Only bytesRead bytes are written, because a read, usually the last one, can fill
                // just part of the buffer.
                out.write(buffer, 0, bytesRead);
            }
        } catch (Exception ignored) {
            ;
        }

    }

    /**
     * 将text写入文件中
     *
     * @param text
     * @param filename
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static void writeTextFile(String text, String filename)
            throws IOException, FileNotFoundException {
        FileOutputStream fos = null;
        File file;
        try {
            // Missing parent directories and the file itself are created first. FileOutputStream
            // without append then truncates, so existing content is replaced.
            file = new File(filename);
            if (!file.exists()) {
                File pathFile = file.getParentFile();
                if (pathFile != null) {
                    pathFile.mkdirs();
                }
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // getBytes() encodes using the platform default charset.
            fos.write(text.getBytes());
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught; an IOException from creating or writing the file
            // propagates, after finally has closed the stream.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件
     *
     * @param file 文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {

        // Deletion is depth-first, with children removed before their directory. Results are
        // joined with &=, so the walk keeps going after a failure, but any failed delete makes the
        // result false. Example: a directory holding a.txt (deleted) and b.txt (fails) gives true
        // & true & false, and the directory, still not empty, also fails, so the result is false.
        boolean result = true;

        if (!file.exists()) {
            result = false;
            InKeLog.logInfo("FileUtil", "deleteFile:文件不存在");
            return result;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    result &= deleteFile(f);
                }
                result &= file.delete(); // 删除空文件夹
            }
        }
        // A directory never passes isFile(), so this branch handles only plain files.
        if (file.isFile()) {
            result &= file.delete();
        }

        if (!result) {
            InKeLog.logInfo("FileUtil", "deleteFile:删除文件失败");
        }

        return result;
    }

    public static boolean deleteFileByPath(String path) {
        InKeLog.logInfo("FileUtil", "deleteFile:" + "path:" + path);
        // A null path makes the File constructor throw NullPointerException, which is caught here
        // and turned into false.
        try {
            File file = new File(path);

            return deleteFile(file);
        } catch (Exception e) {
            InKeLog.logInfo("FileUtil", "deleteFile:删除文件失败");
        }
        return false;
    }

    /**
     * 重命名文件
     *
     * @param path    文件目录
     * @param oldname 原来的文件名
     * @param newname 新文件名
     */
    public static boolean renameFile(String path, String oldname, String newname, boolean overwrite) {
        // Returns true only if renameTo ran and succeeded. Equal names, a missing source or an
        // existing target without overwrite all give false.
        boolean ret = false;
        if (!oldname.equals(newname)) {//新的文件名和以前文件名不同时,才有必要进行重命名
            File oldfile = new File(path + "/" + oldname);
            File newfile = new File(path + "/" + newname);
            if (oldfile.exists()) {//若在该目录下已经有一个文件和新文件名相同，则不允许重命名
                if (!newfile.exists()) {
                    ret = oldfile.renameTo(newfile);
                } else {
                    InKeLog.logInfo("FileUtil", newname + "已经存在！");
                    if (overwrite) {
                        // With overwrite set, the existing target is deleted first; that delete
                        // result is not checked, and ret comes only from renameTo.
                        newfile.delete();
                        ret = oldfile.renameTo(newfile);
                    }

                }
            }
        } else {
            InKeLog.logInfo("FileUtil", "新文件名和旧文件名相同...");
        }
        return ret;
    }

    /**
     * Sums the sizes of the files directly inside the directory.
     */
    public static long getFolderSize(File dir) {
        long size = 0;

        // A null argument, a non-directory, or a directory that lists as null or empty all give 0.
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();

            if (files != null && files.length > 0) {
                for (File file : files) {
                    size += file.length();
                }
            }

        }

        return size;
    }


    /**
     * 获取可用存储空间
     *
     * @param path
     * @return
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableSpace(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        long availableSpace = 0;
        try {
            StatFs statfs = new StatFs(path);
            // 数据块的大小
            long blockSizeLong = statfs.getBlockSize();
            // 可用的数据块的数量
            long availableBlocksLong = statfs.getAvailableBlocks();

            // getBlockSize and getAvailableBlocks return int, and storing them in long before
            // multiplying keeps the product from overflowing. Example: 4096 × 1000000 =
            // 4096000000, which is above Integer.MAX_VALUE.
            availableSpace = blockSizeLong * availableBlocksLong;

        } catch (Exception e) {
            // A path StatFs cannot stat ends up here and yields 0, the same result as an empty
            // path.
            e.printStackTrace();
            return 0;
        }
        return availableSpace;
    }

    /**
     * read text file
     *
     * @param filename
     * @return text read from the file; empty or partial if reading failed
     */
    public static String readTextFile(String filename) {
        File sourceFile = null;
        StringBuilder result = null;
        try {
            sourceFile = new File(filename);
            result = new StringBuilder();
        } catch (java.lang.OutOfMemoryError me) {
            return "";
        }

        // The file is read in 1024-char chunks through FileReader, which decodes with the default
        // charset. A missing or unreadable file is logged and gives ""; a failure partway through
        // returns the text appended so far. OutOfMemoryError at either stage gives "".
        try {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(sourceFile));
                char[] cbuf = new char[1024];
                int cnt;
                while ((cnt = reader.read(cbuf)) != -1) {
                    result.append(cbuf, 0, cnt);
                }
                reader.close();
            } catch (Exception e) {
                Log.e("FileUtil", "readTextFile " + filename + " failed!");
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }

            return result.toString();
        } catch (java.lang.OutOfMemoryError me) {
            return "";
        }
    }

    /**
     * 检测一个文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean fileExists(String path) {
        File file = null;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 清理文件夹里的文件。但不强制删除这个文件夹
     *
     * @param path
     */
    public static void clearDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        } else {
            File file = new File(path);
            // Each child goes through deleteFile, so subdirectories are removed recursively while
            // the directory at path stays; results for each entry are ignored.
            if (file != null && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        FileUtil.deleteFile(f);
                    }
                }
            }
        }
    }
}
