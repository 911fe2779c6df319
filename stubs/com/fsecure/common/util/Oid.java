/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.util;

/**
 * An SNMP object identifier.
 */
public final class Oid {
    /** iso.org.dod.internet.private.enterprises */
    public static final Oid ENTERPRISES_OID = new Oid(new long[] {1, 3, 6, 1, 4, 1});

    private final long[] parts;

    private Oid(long[] parts) {
        this.parts = parts;
    }

    /**
     * Returns the dotted numeric form, for example "1.3.6.1.4.1".
     */
    public String getNumberedString() {
        StringBuilder text = new StringBuilder();
        for (long part : parts) {
            if (text.length() > 0) {
                text.append('.');
            }
            text.append(part);
        }
        return text.toString();
    }
}
