/*
 * Keeps a table value's rows in a list in the order added and reads them by position; sort
 * reorders them in place by the given comparator, and setFixedSize records whether the size is
 * fixed.
 */
package NortaZo.FSecure.policy.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of a table value, and whether its size is fixed.
 */
public class Table implements ExtendedVar {

    private final List<Row> rows = new ArrayList<>();

    private boolean fixedSize = false;

    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    public void addRow(Row row) {
        rows.add(row);
    }

    public int size() {
        return rows.size();
    }

    public Row rowAt(int index) {
        return rows.get(index);
    }

    public void sort(Comparator<Row> comparator) {
        rows.sort(comparator);
    }
}
