/*
 * Hashes text with MD5 and encrypts or decrypts strings with AES, keyed by the 16-byte MD5 digest
 * of a key string. Every method turns any exception into a null result.
 */
package com.torrinia.freewifi.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests and AES with a 128-bit key, the MD5 of the key string. Cipher text travels as
 * Base64.
 */
public class EncryptUtil {

    private static final String AES = "AES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("utf-8");

    /**
     * Lower-case hex MD5 of text in the given charset; an empty charset means the platform
     * default.
     */
    public static String md5(String text, String charset) {
        try {
            byte[] bytes = TextUtils.isEmpty(charset) ? text.getBytes() : text.getBytes(charset);
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and printed as two hex digits, so the digest always
            // gives 32 characters; the byte -1 becomes "ff".
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptWithAES(String key, String text) {
        try {
            // Padding rounds the cipher text up to whole 16-byte blocks. Five bytes of text give
            // 16 bytes, which NO_WRAP Base64 turns into 24 characters with no line breaks.
            byte[] encrypted = aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for text that is not Base64 of something encrypted with this key.
     */
    public static String decryptWithAES(String key, String text) {
        try {
            byte[] decrypted = aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(decrypted, UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher aes(int mode, String key) throws Exception {
        // Each call builds a new Cipher, so calls share no cipher state.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
