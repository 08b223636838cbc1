/*
 * Null-tolerant string helpers used by the logging and device-report code. They cover blank
 * checks, null-safe comparison, blank-to-empty normalisation, a SHA-1 hex digest and a
 * gzip-plus-Base64 packer with a length prefix. The blank test treats null, empty and
 * whitespace-only strings alike, and nullToEmpty and sha1 are built on it.
 */
package com.alipay.security.mobile.module.commonutils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class StringUtils
{

    /**
     * A key mapped to null counts as missing, so defaultValue is returned for it just as for a
     * null map.
     */
    public static String getMapValue(Map<String, String> map, String key, String defaultValue)
    {
        if (map != null)
        {
            String value = map.get(key);
            if (value != null)
                return value;
        }
        return defaultValue;
    }

    public static boolean isBlank(String s)
    {
        if (s != null) {
            int len = s.length();
            if (len != 0)
                for (int i = 0; i < len; i++)
                    if (!Character.isWhitespace(s.charAt(i)))
                        return false;
        }
        return true;
    }

    public static boolean isEqual(String s, String other)
    {
        if (s == null)
        {
            return other == null;
        } else
        {
            return s.equals(other);
        }
    }

    public static boolean isNotBlank(String s)
    {
        return !isBlank(s);
    }

    private static boolean isEqualIgnoreCase(String s, String other)
    {
        if (s == null)
        {
            return false;
        } else
        {
            return s.equalsIgnoreCase(other);
        }
    }

    public static String nullToEmpty(String s)
    {
        if (isBlank(s))
        {
            s = "";
        }
        return s;
    }

    public static String sha1(String s)
    {
        try
        {
            if (isBlank(s))
            {
                return null;
            }
            MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
            messagedigest.update(s.getBytes("UTF-8"));
            byte digest[] = messagedigest.digest();
            StringBuilder stringbuilder = new StringBuilder();
            for (int i = 0; i < digest.length; i++)
            {
                Object args[] = new Object[1];
                args[0] = Byte.valueOf(digest[i]);
                stringbuilder.append(String.format("%02x", args));
            }

            return stringbuilder.toString();
        }
        catch (Exception exception)
        {
            return null;
        }
    }

    // Gzips the UTF-8 bytes, prefixes the little-endian length of the input and encodes the result in Base64.
    public static String gzipBase64(String s)
    {
        try
        {
            // The prefix holds s.length(), the char count rather than the UTF-8 byte count; for
            // "abc" it is the bytes 03 00 00 00.
            byte lengthPrefix[] = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(s.length()).array();
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(s.length());
            GZIPOutputStream gzipoutputstream = new GZIPOutputStream(bytearrayoutputstream);
            gzipoutputstream.write(s.getBytes("UTF-8"));
            // Closing the gzip stream writes its trailer, so the buffered bytes are complete only
            // after this call.
            gzipoutputstream.close();
            bytearrayoutputstream.close();
            byte result[] = new byte[lengthPrefix.length + bytearrayoutputstream.toByteArray().length];
            System.arraycopy(lengthPrefix, 0, result, 0, lengthPrefix.length);
            System.arraycopy(bytearrayoutputstream.toByteArray(), 0, result, lengthPrefix.length, bytearrayoutputstream.toByteArray().length);
            // Flag 8 is Base64.URL_SAFE, so '-' and '_' replace '+' and '/'; a null input fails at
            // s.length() and ends in the catch, giving "".
            return Base64.encodeToString(result, 8);
        }
        catch (Exception exception)
        {
            return "";
        }
    }

    @SuppressWarnings("unused")
	private static boolean isBlankOrZero(String s)
    {
        if (s != null) {
            int len = s.length();
            if (len != 0)
                for (int i = 0; i < len; i++)
                    if (!Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '0')
                        return false;
        }
        return true;
    }
}
