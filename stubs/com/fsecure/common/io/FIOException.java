/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.io;

import java.io.IOException;

/**
 * An IOException that carries a localized message beside its default one.
 */
public class FIOException extends IOException {
    private static final long serialVersionUID = 1L;

    private final String localizedMessage;

    public FIOException(String message, Throwable cause, String localizedMessage) {
        super(message, cause);
        this.localizedMessage = localizedMessage;
    }

    @Override
    public String getLocalizedMessage() {
        return localizedMessage;
    }
}
