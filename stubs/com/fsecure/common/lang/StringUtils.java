/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.lang;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    public static byte[] getAsciiBytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Lower case independent of the default locale.
     */
    public static String toLowerCase(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
