/*
 * Stores preference values AES/CBC encrypted while keys stay readable. A key is derived once from
 * the password, encrypt and decrypt frame each value, and read and write connect them to the
 * underlying SharedPreferences. Every typed value is kept as its string form, so getInt parses
 * what putInt2 wrote. A value that is missing, undecryptable or unparsable gives the caller's
 * default.
 */
package app.ui;

import android.content.SharedPreferences;
import android.util.Base64;

import com.evleno.utils.crypto.CryptoException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are stored AES-encrypted under a key made from the password; the keys
 * stay plain. A value that cannot be decrypted reads as the default.
 */
public class EncryptedPreferences<T extends EncryptedPreferences<T>> extends BasePreferences<T> {
    /**
     * The 32-byte SHA-256 digest makes this an AES-256 key, and the same password always yields
     * the same key, so values written in one run can be read in the next.
     */
    private final SecretKeySpec key;

    public EncryptedPreferences(SharedPreferences settings, String password) {
        super(settings);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception so construction needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) throws CryptoException {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV for each write means storing the same text twice gives different
            // stored strings.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The stored layout is the IV followed by the ciphertext: a 5-byte value pads to one
            // 16-byte block, giving 32 bytes and 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    private String decrypt(String stored) throws CryptoException {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV written by encrypt; bad Base64, a string shorter than
            // 16 bytes or a padding failure all end up as CryptoException.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(e);
        }
    }

    private String read(String key) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            return decrypt(stored);
        } catch (CryptoException e) {
            Logger.warning("EncryptedPreferences", "Unreadable value for " + key, e);
            return null;
        }
    }

    private void write(String key, String value) {
        // Null means removal, since encrypt cannot take a null value.
        if (value == null) {
            removeKey(key);
            return;
        }
        try {
            edit().putString(key, encrypt(value)).apply();
        } catch (CryptoException e) {
            Logger.error("EncryptedPreferences", "Cannot store " + key, e);
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        String value = read(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        String value = read(key);
        try {
            // A stored value that is not a number, such as one written by putString2 under the
            // same key, gives the default.
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String value = read(key);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = read(key);
        // parseBoolean gives false for anything but "true" in any case, so a non-boolean string
        // reads as false, not as the default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    @Override
    public void putString2(String key, String value) {
        write(key, value);
    }

    @Override
    public void putInt2(String key, int value) {
        write(key, String.valueOf(value));
    }

    @Override
    public void putLong2(String key, long value) {
        write(key, String.valueOf(value));
    }

    @Override
    public void putBoolean2(String key, boolean value) {
        write(key, String.valueOf(value));
    }
}
