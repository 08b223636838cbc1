/*
 * Writes tagged log entries to one file whose directory, name and tag are static fields set by
 * setLogConfig. log and logException each put one string, the message or a rendered stack trace,
 * into a list for writeLog. writeLog then writes "tag, text" as one line under the class lock. All
 * three fields start empty, so nothing is written until setLogConfig supplies a non-blank name and
 * tag.
 */
package com.alipay.security.mobile.module.commonutils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class LogUtils
{

    private static String logFileName = "";
    private static String logDir = "";
    private static String logTag = "";

    public static void log(String s)
    {
        // Every method locks LogUtils.class; the lock is reentrant, so writeLog taking it again
        // inside log does not block.
        synchronized (LogUtils.class)
        {
            final ArrayList logList = new ArrayList();
            logList.add(s);
            writeLog(logList);
        }
    }

    public static void setLogConfig(String dir, String name, String tag)
    {
        synchronized (LogUtils.class)
        {
        	LogUtils.logDir = dir;
            logFileName = name;
            logTag = tag;
        }
    }

    public static void logException(final Throwable throwable)
    {
        synchronized (LogUtils.class)
        {
            final ArrayList logList = new ArrayList();
            logList.add(stackTraceToString(throwable));
            writeLog(logList);
        }
    }

    private static void writeLog(List<String> lines)
    {
        synchronized (LogUtils.class)
        {
            if (!StringUtils.isBlank(logFileName) && !StringUtils.isBlank(logTag))
            {
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(logTag);
                // For tag "T" and lines ["a", "b"] the entry is "T, a, b" followed by a newline.
                int i = 0;
                FileWriter filewriter;
                for (; i < lines.size(); i++)
                {
                    stringbuffer.append((new StringBuilder(", ")).append(lines.get(i)).toString());
                }

                stringbuffer.append("\n");
                try
                {
                    // The directory and the file are created when missing; a failure here or while
                    // writing is caught and the entry is lost.
                    File dir = new File(logDir);
                    if (!dir.exists())
                    {
                        dir.mkdirs();
                    }
                    File logFile = new File(logDir, logFileName);
                    if (!logFile.exists())
                    {
                        logFile.createNewFile();
                    }
                    // The limit compares bytes on disk with the entry's char count: 51000 bytes
                    // plus a 300-char entry is 51300, above 51200, so the file is reopened without
                    // append and keeps only the new entry.
                    long length = logFile.length();
                    // Append while the file stays within 51200 bytes, otherwise start it over.
                    if (length + (long)stringbuffer.length() <= 51200L)
                    {
                        filewriter = new FileWriter(logFile, true);
                    } else
                    {
                        filewriter = new FileWriter(logFile);
                    }
                    try
                    {
                        filewriter.write(stringbuffer.toString());
                        filewriter.flush();
                    }
                    finally
                    {
                        filewriter.close();
                    }
                }
                catch (Exception exception)
                {
                    exception.toString();
                }
            }
        }
    }

    public static String stackTraceToString(Throwable throwable)
    {
        // Renders the full printStackTrace output, causes included, into a string; a null
        // throwable gives "".
        if (throwable != null)
        {
            StringWriter stringwriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringwriter));
            return stringwriter.toString();
        } else
        {
            return "";
        }
    }
}
