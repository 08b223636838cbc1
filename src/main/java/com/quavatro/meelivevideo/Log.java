/*
 * Logging stub: every method body is empty, so all messages are discarded, and the LOG flag is
 * never read here.
 */
package com.quavatro.meelivevideo;

public class Log
{
    static boolean LOG = false;
    public static void i(String tag, String msg)
    {
    }

    public static void d(String tag, String msg)
    {
    }

    public static void e(String tag, String msg)
    {
    }

    public static void v(String tag, String msg)
    {
    }

    public static void w(String tag, String msg)
    {
    }
}
