/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.lang;

public final class IntegerUtils {
    private IntegerUtils() {
    }

    /**
     * Parses a decimal int; text that is null or not a number gives FNumberFormatException.
     */
    public static int parseInt(String s) throws FNumberFormatException {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            throw new FNumberFormatException(String.valueOf(s));
        }
    }

    public static Integer asInteger(int value) {
        return Integer.valueOf(value);
    }
}
