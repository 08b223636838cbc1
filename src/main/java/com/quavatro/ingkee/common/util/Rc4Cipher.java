/*
 * Implements RC4: key scheduling permutes a 256-entry box using the key, then a keystream byte is
 * XORed into each input char. The same call with the same key therefore both encrypts and
 * decrypts. The whole body runs while holding the class lock.
 */
package com.quavatro.ingkee.common.util;

/**
 * rc4加密、和解密工具
 *
 */
public class Rc4Cipher {

    /**根据key加密s
     */
    public static char[] transform( char[] s, String key) {
        synchronized (Rc4Cipher.class) {

            String string = String.valueOf(s);

            char[] k = new char[256];
            char[] sBox = new char[256];
            char[] a;
            int i = 0;
            while (i < 256) {
                // The key must be non-empty; its chars repeat to fill 256 slots, and a length of
                // zero would make the modulo divide by zero.
                k[i] = key.charAt((i % key.length()));
                sBox[i] = (char) i;
                i++;
            }
            int j = 0;
            i = 0;
            while (j < 256) {
                i = (i + sBox[j] + k[j]) & 0xFF;
                a = sBox;
                char b = a[j];
                a[j] = (char) (a[i] & 0xFF);
                a[i] = b;
                j++;
            }
            j = 0;
            i = 0;
            String str = "";
            int n = 0;
            while (n < string.length()) {
                j = (j + 1) & 0xFF;
                i = (i + sBox[j]) & 0xFF;

                a = sBox;
                char c = (char) ((a[j] & 0xFF) + (a[i] & 0xFF));
                char d = (char) (a[j] & 0xFF);
                a[j] = (char) (a[i] & 0xFF);
                a[i] = d;
                // & binds tighter than ^, so only the low byte of each input char is changed, and
                // any high byte passes through unchanged.
                char result = (char) (a[(c & 0xFF)] & 0xFF ^ string.charAt(n));
                try {
                    a = new char[1];
                    a[0] = result;
                    str = str + new String(a);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                n += 1;
            }

            return str.toCharArray();
        }
    }
}
