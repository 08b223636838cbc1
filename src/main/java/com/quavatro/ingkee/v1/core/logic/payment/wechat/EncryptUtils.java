/*
 * Hashes bytes with SHA-1 or MD5 and returns the digest as lower-case hex, two characters per
 * byte, so a SHA-1 result is 40 characters and an MD5 one 32.
 */
package com.quavatro.ingkee.v1.core.logic.payment.wechat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signatures of request fields as lower-case hex digests: encrypt is SHA-1, encryptMd5 is MD5.
 */
public class EncryptUtils {

    public static String encrypt(byte[] data) {
        return digest("SHA-1", data);
    }

    public static String encryptMd5(byte[] data) {
        return digest("MD5", data);
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask after the shift undoes sign extension: byte -1 gives (-1 >> 4) & 0xf =
                // 15 and -1 & 0xf = 15, written "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
