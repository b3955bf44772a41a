/*
 * Both methods are stateless; encrypt delegates to DigestUtils, and decrypt builds a new Cipher on
 * each call.
 */
package com.cyralin.novellibrary.util;

import android.util.Base64;

import com.cyralin.novellibrary.utils.DigestUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * encrypt gives the hex digest that request signing is built from; decrypt opens downloaded
 * chapter text, sent as Base64 of AES (ECB, PKCS5 padding) under the chapter's private key.
 */
public class CryptoUtils {

    public static String encrypt(String text) {
        return DigestUtils.digest(text);
    }

    public static String decrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are the raw AES key, so they must be 16, 24 or 32 bytes long, or
        // init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // A wrong key or damaged data throws from doFinal, and the exception reaches the caller.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
