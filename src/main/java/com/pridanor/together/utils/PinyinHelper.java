package com.pridanor.together.utils;

import java.util.Locale;

/**
 * Sort key for contact names: the name in lower case, so names sort in plain text order.
 */
public class PinyinHelper {

    private static final PinyinHelper instance = new PinyinHelper();

    public static PinyinHelper getInstance() {
        return instance;
    }

    public String toPinyin(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }
}
