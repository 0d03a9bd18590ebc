/*
 * Stand-in for the app's native helper library (not shipped): encryptPwd gives a password as the
 * sign-in services take it, its MD5 as lower-case hex.
 */
package com.galsaza.ndk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WiimuNDK {

    public String encryptPwd(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
