/*
 * Singleton that passes text to PasswordHasher.hash and returns that result unchanged.
 */
package com.pridanor.together.utils;

import com.pridanor.together.utils.security.PasswordHasher;

public class HashUtils {

    private static final HashUtils instance = new HashUtils();

    public static HashUtils getInstance() {
        return instance;
    }

    public String hash(String text) {
        return PasswordHasher.hash(text);
    }
}
