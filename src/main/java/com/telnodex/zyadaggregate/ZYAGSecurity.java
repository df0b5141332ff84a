/*
 * Encrypts and decrypts byte arrays with AES in GCM mode, keyed from the string held by ZYAGUtils.
 * Both calls return null when no key is set, when the data is null or when the cipher throws, and
 * cipher failures are logged through the aggregate's logger.
 */
package com.telnodex.zyadaggregate;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// 配置加解密：AES/GCM，密钥为ZYKey的MD5；数据 = 12字节IV + 密文
public class ZYAGSecurity {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * The key is built anew on every call, so a key set later through ZYAGUtils.setZyKey takes
     * effect at once.
     */
    private static SecretKeySpec key() {
        String zyKey = ZYAGUtils.getZyKey();
        if (zyKey == null) {
            return null;
        }
        return new SecretKeySpec(Md5Util.hexStringtoByteArray(Md5Util.encode(zyKey)), "AES");
    }

    public static byte[] encryptData(byte[] data) {
        SecretKeySpec key = key();
        if (key == null || data == null) {
            return null;
        }
        try {
            // A fresh random IV per call makes the same input encrypt to different bytes; the IV
            // is stored in front so decryptData can read it back.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            // GCM appends a 128-bit tag, so 100 bytes of data give 116 bytes here and 128 bytes
            // once the 12-byte IV is put in front.
            byte[] encrypted = cipher.doFinal(data);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (Exception e) {
            ZYAdAggregate.getLogger().error("encrypt error : " + e.getLocalizedMessage());
            return null;
        }
    }

    // 解不开（ZYKey不对或数据损坏）返回null
    public static byte[] decryptData(byte[] data) {
        SecretKeySpec key = key();
        // Data of 12 bytes or fewer cannot hold an IV plus ciphertext.
        if (key == null || data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the IV and the rest is ciphertext with its tag; a tag
            // mismatch throws, and the method then returns null.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            ZYAdAggregate.getLogger().error("decrypt error : " + e.getLocalizedMessage());
            return null;
        }
    }
}
