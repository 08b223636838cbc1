/*
 * XORs each message byte with a repeating key, so calling xor twice with the same key restores the
 * original bytes.
 */
package com.quavatro.ingkee.common.util;

public class CipherUtil {

    /**
     * 异或算法加、解密工具
     *  
     */
    public static class XorCipher {

        /**
         * 异或加密/解密
         */
        public static byte[] xor(byte[] msg, String enc_key) {

            // A null or empty message or key gives null, not an empty array.
            if (null == msg || null == enc_key || 0 == msg.length || 0 == enc_key.length()) {
                return null;
            }

            byte[] result = new byte[msg.length];

            try {
                char[] keys = enc_key.toCharArray();
                int i = 0;
                int j = msg.length;
                while (i < j) {
                    // The key repeats by index modulo its length: a 5-byte message with key "ab"
                    // uses a, b, a, b, a. Only the low 8 bits of each key char survive the cast to
                    // byte.
                    result[i] = ((byte) (msg[i] ^ keys[(i % (keys.length))]));
                    i++;
                }
                return result;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
