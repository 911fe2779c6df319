/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A block of bytes that can be read as a stream.
 */
public final class ByteArray {
    private final byte[] bytes;

    public ByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}
