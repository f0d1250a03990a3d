package app.ui;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex encoding and hashing of request values (the lead-signup authkey, the reset-password token).
 */
public final class Encoding {

    /**
     * Lowercase hex SHA-1 of the UTF-8 bytes of the text.
     */
    public static String sha1Hex(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return HexEncoder.encode(digest.digest(text.getBytes("UTF-8")));
    }

    public static final class HexEncoder {
        private static final char[] DIGITS = "0123456789abcdef".toCharArray();

        public static String encode(byte[] bytes) {
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
            }
            return new String(out);
        }
    }
}
