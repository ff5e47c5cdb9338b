/*
 * Holds one static, mutable int counter shared process-wide, starting at zero.
 */
package com.pridanor.together.commons;

public class ImageDefaults {
 public static int count = 0;
}
