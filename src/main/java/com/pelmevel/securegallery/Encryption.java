/*
 * Encrypts and decrypts text under a password. Each call rebuilds the key and cipher from the
 * stored password, salt and IV, so one instance can serve any number of calls in any order.
 * Ciphertext travels as single-line Base64, and every failure comes back as null instead of an
 * exception.
 */
package com.pelmevel.securegallery;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

//AES (CBC, PKCS5) pod klicem odvozenym z hesla a soli (PBKDF2WithHmacSHA1), text v Base64
public class Encryption {

    /**
     * ITERATIONS and KEY_LENGTH both shape the derived key. Changing either means text encrypted
     * earlier no longer decrypts.
     */
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH = 256;
    private final String key;
    private final String salt;
    /**
     * Used unchanged for every call. AES-CBC needs exactly 16 bytes here, or init throws and the
     * public methods return null.
     */
    private final byte[] iv;

    private Encryption(String key, String salt, byte[] iv) {
        this.key = key;
        this.salt = salt;
        this.iv = iv;
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption(key, salt, iv);
    }

    /**
     * The key is derived again, with 1000 PBKDF2 rounds, on every call. Nothing is cached between
     * encryptOrNull and decryptOrNull.
     */
    private Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] secret = factory.generateSecret(
                new PBEKeySpec(key.toCharArray(), salt.getBytes("UTF-8"), ITERATIONS, KEY_LENGTH)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * A null text makes getBytes throw, and the catch below turns that into null, just like a
     * cipher failure.
     */
    public String encryptOrNull(String text) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            // NO_WRAP keeps the result on one line, so it can be stored as plain text without line
            // breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptOrNull(String text) {
        try {
            // A wrong password normally fails the PKCS5 padding check, and input that is not
            // Base64 fails to decode. Either way the catch below yields null. EncryptionTest shows
            // that a trailing newline on the Base64 text is still accepted.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
