/*
 * Like the codec hasher, returns the security package's digest unchanged.
 */
package com.pridanor.together.utils.crypto;

public class PasswordHasher {

    public static String hash(String text) {
        return com.pridanor.together.utils.security.PasswordHasher.hash(text);
    }
}
