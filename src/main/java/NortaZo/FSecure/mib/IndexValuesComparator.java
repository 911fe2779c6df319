package NortaZo.FSecure.mib;

import NortaZo.FSecure.policy.impl.Row;
import NortaZo.FSecure.policy.impl.SnmpVar;

import java.util.Comparator;

/**
 * Compare two table Rows by comparing their index columns.
 */
public final class IndexValuesComparator implements Comparator<Row> {
    private final int[] indexColumns;

    /** The indexColumns argument is internally cloned, so the caller may later
     * modify indexColumns without worrying about side effects.
     */
    public IndexValuesComparator(final int[] indexColumns) {
        this.indexColumns = indexColumns.clone();
    }

    public int compare(final Row row1, final Row row2) {
        if (row1 == row2) { return 0; }

        if (row1 == null) { return -1; }
        if (row2 == null) { return 1; }

        for (int i = 0, indicesLength = indexColumns.length; i < indicesLength; ++i) {
            final int index = indexColumns[i];
            final SnmpVar field1 = row1.fieldAt(index);
            final SnmpVar field2 = row2.fieldAt(index);

            final int res;
            if (field1 == null) {
                if (field2 == null) { continue; }
                res = -field2.compareTo(field1);
            } else {
                res = field1.compareTo(field2);
            }

            if (res != 0) { return res; }
        }

        return 0;
    }
}
