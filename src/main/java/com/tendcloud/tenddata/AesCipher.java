/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS7 padding, and passes
 * ciphertext around as unwrapped Base64. The key is taken from KeyStorage when one is stored.
 * Otherwise it is the SHA-256 digest of the string from KeySource.fetch, which is then stored as
 * Base64 so that later calls reuse it. encrypt and decrypt share that stored key, so whichever
 * runs first fixes the key for both. Any failure, including a null input to encrypt, is caught and
 * returned as null.
 */
package com.tendcloud.tenddata;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：使用 SHA-256 哈希作为密钥，ZERO IV，Base64 编解码
 */
final class AesCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final String CHARSET_NAME = "UTF-8";
    private static final String DIGEST_ALGORITHM = "SHA-256";
    /**
     * Sixteen zero bytes, one AES block long; decryption must use the same IV as encryption, or
     * the first block of plaintext comes out wrong.
     */
    private static final byte[] ZERO_IV = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private AesCipher() {
    }

    /**
     * AES 加密
     * @param input 待加密字符串
     * @return Base64 编码后的密文，失败返回 null
     */
    static String encrypt(String input) {
        try {
            // 1. 读取密钥源
            String keySource = KeySource.fetch(KeySource.SOURCE);

            // 2. 获取或生成 AES 密钥
            SecretKeySpec keySpec = keySpecFor(keySource);

            // 3. AES 加密
            byte[] encrypted = encryptAes(keySpec, ZERO_IV, input.getBytes(CHARSET_NAME));

            // 4. Base64 编码
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Throwable e) {
            // Every exception or error ends here, such as a failing key source or an unavailable
            // transformation, so callers only ever see null and must check for it.
            return null;
        }
    }

    /**
     * 字节数组转十六进制字符串
     * @param input 字节数组
     * @return 十六进制字符串
     */
    private static String toHex(byte[] input) {
        // Each byte becomes two uppercase hex characters, high nibble first; e.g. 0xAB is read as
        // -85, masked to 171, and 171 >>> 4 = 10 gives 'A' while 171 & 0x0F = 11 gives 'B'.
        final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        char[] output = new char[input.length * 2];
        for (int i = 0; i < input.length; i++) {
            int v = input[i] & 0xFF;
            output[i * 2] = HEX_CHARS[v >>> 4];
            output[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(output);
    }

    private static void reportPair(String encodedString, String keyString) {
    }

    private static void reportBytes(String label, byte[] inputArray) {
    }

    /**
     * A fresh Cipher instance is obtained on every call. The key length, which is 32 bytes when
     * the key comes from keyFromString, selects the AES variant.
     */
    private static byte[] encryptAes(SecretKeySpec keySpec, byte[] iv, byte[] input)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // AES 加密
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // 初始化加密器
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        // 执行加密并返回字节数组
        byte[] result = cipher.doFinal(input);
        return result;
    }

    /**
     * AES 解密
     * @param input Base64 编码的密文
     * @return 明文字符串，失败返回 null
     */
    static String decrypt(String input) {
        try {
            // 1. 加载存储的密钥
            String keyName = KeyStorage.load();

            SecretKeySpec keySpec;
            // Same lookup order as keySpecFor: a stored key wins, and a key is derived from the
            // key source only when none is stored, which also stores it.
            if (keyName == null) {
                // 2. 读取密钥源
                String keySource = KeySource.fetch(KeySource.SOURCE);

                // 3. 获取或生成 AES 密钥
                SecretKeySpec keyValue = keySpecFor(keySource);
                keySpec = keyValue;
            } else {
                // 4. Base64 解码密钥
                byte[] decodedKey = Base64.decode(keyName, Base64.NO_WRAP);
                SecretKeySpec keyValue = new SecretKeySpec(decodedKey, "AES");
                keySpec = keyValue;
            }

            // 5. Base64 解码密文
            byte[] encrypted = Base64.decode(input, Base64.NO_WRAP);

            // 6. AES 解密
            byte[] decrypted = decryptAes(keySpec, ZERO_IV, encrypted);

            // 7. 转换为字符串
            String reversed = new String(decrypted, CHARSET_NAME);
            return reversed;
        } catch (Throwable e) {
            return null;
        }
    }

    private static byte[] decryptAes(SecretKeySpec keySpec, byte[] iv, byte[] encrypted)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // AES 解密
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // 初始化解密器
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        // 执行解密并返回字节数组
        byte[] result = cipher.doFinal(encrypted);
        return result;
    }

    /**
     * Hashes the UTF-8 bytes of the input with SHA-256 to get a 32-byte key, so the same input
     * always yields the same key. It persists the key as Base64 before returning, so later
     * keySpecFor calls find it in storage instead of hashing again.
     */
    private static SecretKeySpec keyFromString(String input)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // 计算 SHA-256 哈希
        MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
        byte[] inputBytes = input.getBytes(CHARSET_NAME);
        digest.update(inputBytes, 0, inputBytes.length);
        byte[] hash = digest.digest();

        String hashBase64 = Base64.encodeToString(hash, Base64.NO_WRAP);

        // 存储密钥
        KeyStorage.store(hashBase64);

        // 创建并返回密钥
        SecretKeySpec keySpec = new SecretKeySpec(hash, "AES");
        return keySpec;
    }

    /**
     * The argument is used only when no key is stored; once a key exists, a different key source
     * no longer changes the key.
     */
    private static SecretKeySpec keySpecFor(String keyName)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // 1. 加载存储的密钥
        String keyValue = KeyStorage.load();
        if (keyValue != null) {
            // 2. Base64 解码密钥
            byte[] decodedKey = Base64.decode(keyValue, Base64.NO_WRAP);
            // 3. 创建并返回密钥
            return new SecretKeySpec(decodedKey, "AES");
        }
        // 4. 生成新密钥
        return keyFromString(keyName);
    }

}
