/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.io;

import java.io.Closeable;
import java.io.IOException;

public final class ClosingUtils {
    private ClosingUtils() {
    }

    /**
     * Closes the resource, if any, and ignores a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the caller asked for a quiet close
        }
    }
}
