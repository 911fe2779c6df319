/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.lang;

/**
 * A checked exception for text that is not a valid number.
 */
public class FNumberFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public FNumberFormatException(String message) {
        super(message);
    }
}
