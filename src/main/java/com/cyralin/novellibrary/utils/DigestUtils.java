/*
 * Hashes with a fresh MessageDigest on each call and hex-encodes the 16 result bytes into 32
 * characters.
 */
package com.cyralin.novellibrary.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a text's UTF-8 bytes, as lower-case hex.
 */
public class DigestUtils {

    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x reads a byte as unsigned, so -1 gives "ff" and 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null text also ends here, as an IllegalStateException wrapping the
            // NullPointerException.
            throw new IllegalStateException(e);
        }
    }
}
