/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.text;

import java.text.MessageFormat;

public final class MessageFormatUtils {
    private MessageFormatUtils() {
    }

    /**
     * Formats like MessageFormat, except that a single quote of the pattern stays in the text:
     * "Bob's {0}" with 5 gives "Bob's 5".
     */
    public static String formatPreservingQuotes(String pattern, Object[] args) {
        return MessageFormat.format(pattern.replace("'", "''"), args);
    }
}
