package com.pridanor.together.utils.security;

import java.security.MessageDigest;

/**
 * The app's one hash: MD5 of the UTF-8 bytes, as 32 lower-case hex digits. The other hashers
 * delegate here.
 */
public class PasswordHasher {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
