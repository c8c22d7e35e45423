package com.jalravo.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * hash/md5: lower-case hex MD5 digest (32 characters, so it also serves as an AES-256 key in
 * AesUtils.encryptWithStoredKey). create(key, salt, iv): an AES/CBC cipher whose key is derived
 * from key and salt (PBKDF2), used for the stored ENIP; encrypt/decrypt work on Base64 text and
 * return "" when they fail.
 */
public class StringHasher {

    private final SecretKeySpec secretKey;
    private final byte[] iv;

    private StringHasher(SecretKeySpec secretKey, byte[] iv) {
        this.secretKey = secretKey;
        this.iv = iv;
    }

    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String md5(String text) {
        return hash(text);
    }

    /** Returns null when the key can not be derived. */
    public static StringHasher create(String key, String salt, byte[] iv) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            KeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), 1, 128);
            byte[] keyBytes = factory.generateSecret(spec).getEncoded();
            return new StringHasher(new SecretKeySpec(keyBytes, "AES"), iv);
        } catch (Exception e) {
            return null;
        }
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
