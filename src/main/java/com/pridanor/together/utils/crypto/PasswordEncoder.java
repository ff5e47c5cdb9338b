/*
 * Forwards to this package's PasswordHasher, which calls the security one.
 */
package com.pridanor.together.utils.crypto;

public class PasswordEncoder {

    public static String encode(String text) {
        return PasswordHasher.hash(text);
    }
}
