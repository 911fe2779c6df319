/*
 * Holds a row's cells by column position; the array is kept, not copied.
 */
package NortaZo.FSecure.policy.impl;

/**
 * A row of table cells.
 */
public class Row {

    private final SnmpVar[] fields;

    public Row(SnmpVar[] fields) {
        this.fields = fields;
    }

    public SnmpVar fieldAt(int index) {
        return fields[index];
    }
}
