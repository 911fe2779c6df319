/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.util;

public final class CallTracker {
    private static final StackWalker WALKER =
        StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private CallTracker() {
    }

    /**
     * Returns the class that called the method which calls getCallerClass().
     */
    public static Class getCallerClass() {
        // frame 0 is this method, frame 1 the method that asks, frame 2 its caller
        return WALKER.walk(frames -> frames.skip(2).findFirst())
            .map(StackWalker.StackFrame::getDeclaringClass).orElse(null);
    }
}
