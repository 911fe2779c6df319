/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.util;

public final class ErrorLog {
    private ErrorLog() {
    }

    /**
     * Reports the throwable on standard error.
     */
    public static void log(Throwable throwable) {
        throwable.printStackTrace(System.err);
    }
}
