/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.lang;

public final class LongUtils {
    private LongUtils() {
    }

    /**
     * Parses the characters begin..end-1 of s as a decimal long.
     */
    public static long parseLong(String s, int begin, int end) throws FNumberFormatException {
        try {
            return Long.parseLong(s, begin, end, 10);
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
            throw new FNumberFormatException(s);
        }
    }
}
