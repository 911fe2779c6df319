/*
 * Describes a MIB table as a tree node with a single MIBTableEntry child, whose children in a
 * given version are the table's column leaves. The default table content is stored column by
 * column: each column leaf's defColumn holds the cell values, and rowsCount says how many rows
 * there are. setDefVal splits a Table into those columns, while getDefVal and getDefaultRowValues
 * put the rows back together, with a column's own default filling any row it lacks. indexes holds
 * the ids of the index columns; getIndexColumns turns them into column positions, and these
 * positions drive the row sort.
 */
package NortaZo.FSecure.mib;

import NortaZo.FSecure.policy.impl.ExtendedVar;
import NortaZo.FSecure.policy.impl.Row;
import NortaZo.FSecure.policy.impl.SnmpDisplayString;
import NortaZo.FSecure.policy.impl.SnmpVar;
import NortaZo.FSecure.policy.impl.Table;
import NortaZo.util.SimpleVector;

import com.fsecure.common.lang.IntegerUtils;
import com.fsecure.common.text.MessageFormatUtils;
import com.fsecure.common.util.ResourceUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Comparator;

public final class MIBTable extends MIBTree {

    private static final long serialVersionUID = 7976898682100938537L;

    /**
     * Number of default rows; set by setDefVal and read by every method that rebuilds the rows.
     */
    private int rowsCount = 0;

    /**
     * Ids of the index columns. readObject restores an empty array when a stream brings none, so
     * the array is never null.
     */
    private long[] indexes = new long[0];

    private boolean showRestrictionEditor = true;

    public MIBTable(MIBTree parent) {
        super(parent);
        addChild(new MIBTableEntry(this));
    }

    public MIBTable(MIB mib) {
        super(mib);
        addChild(new MIBTableEntry(this));
    }

    /**
     * Unlike the other constructors, it adds no MIBTableEntry child.
     */
    MIBTable() {
    }

    @Override
    public void accept(MibVisitor visitor, int mibVersion) {
        visitor.visitTableNode(this, mibVersion);
        visitChildren(visitor, mibVersion);
    }

    @Override
    public void copyParam(MIBNode newNode) {
        super.copyParam(newNode);
        MIBTable newTable = (MIBTable) newNode;
        newTable.setShowRestrictionEditor(this.showRestrictionEditor);
        // The indexes array is shared with the copy, because setIndexes stores the given
        // reference.
        newTable.rowsCount = rowsCount;
        newTable.setIndexes(indexes);
    }

    /**
     * The entry is always child 0 of this table in the given version.
     */
    public MIBTableEntry getEntry(int version) {
        return (MIBTableEntry) getChildAt(0, version);
    }

    public MIBLeaf getColumnNode(int i, int version) {
        return (MIBLeaf) getEntry(version).getChildAt(i, version);
    }

    public void setIndexes(long[] indexes) {
        this.indexes = indexes;
    }

    public long[] getIndexes() {
        return indexes;
    }

    /**
     * Return the index columns for the given version.
     * Throws IllegalArgumentException if any of the indexes are not children of this entry.
     */
    public int[] getIndexColumns(int version)
            throws IllegalArgumentException {
        // Finds each index id by a linear search over the entry's columns and records the position
        // where it matched. An id with no match throws, with the id in the message. For example,
        // indexes {3} with columns whose ids are 1, 2 and 3 gives {2}.
        MIBTableEntry tableEntry = getEntry(version);
        int columnCount = tableEntry.getChildrenNumber(version);
        int[] index = new int[indexes.length];
        int i, j;

        for (i = 0, j = indexes.length; i < j; ++i) {
            int r;
            for (r = 0; r < columnCount && indexes[i] != tableEntry
                    .getChildAt(r, version).getId(); ++r) {
                // pass
            }
            if (r == columnCount) {
                throw new IllegalArgumentException(ResourceUtils
                        .getResourceString("error1", new Object[] {
                                Long.toString(indexes[i]) }));
            }
            index[i] = r;
        }
        return index;
    }

    /**
     * Returns the positions of the visible columns in ascending order. The first loop scans
     * backward, so it collects them in descending order; the second loop reverses them. Columns 0,
     * 1 and 3 visible gives first [3, 1, 0], then [0, 1, 3].
     */
    public int[] getVisibleColumnIndices(int mibVersion) {
        MIBTableEntry tableEntry = getEntry(mibVersion);
        int[] allIndexesArray = new int[
                                    tableEntry.getChildrenNumber(mibVersion) ];

        int visibleLeavesCount = 0;
        for (int i = allIndexesArray.length; --i >= 0; ) {
            if (tableEntry.getChildAt(i, mibVersion).isVisible()) {
                allIndexesArray[ visibleLeavesCount++ ] = i;
            }
        }

        int[] leafIndexes = new int[visibleLeavesCount];
        for (int i = 0, j = visibleLeavesCount; --j >= 0; ) {
            leafIndexes[i++] = allIndexesArray[j];
        }
        return leafIndexes;
    }

    /**
     * Builds one new row from each column's default. A display-string default is used as a
     * pattern, formatted with autoNumberingParameter as its only argument and with the column's
     * restriction attached; other defaults are placed as they are.
     */
    public Row createRowWithDefaults(int mibVersion,
                                        int autoNumberingParameter) {
        MIBTableEntry entryNode = getEntry(mibVersion);
        SnmpVar[] fields = new SnmpVar[
                                   entryNode.getChildrenNumber(mibVersion) ];

        for (int i = entryNode.getChildrenNumber(mibVersion);
                --i >= 0; ) {
            MIBLeaf columnNode =
                        (MIBLeaf) entryNode.getChildAt(i, mibVersion);
            SnmpVar defaultValue = columnNode.getDefVal();

            if (defaultValue instanceof SnmpDisplayString) {
                defaultValue = new SnmpDisplayString(
                                   MessageFormatUtils
                                       .formatPreservingQuotes(
                                   defaultValue.toString(),
                                   new Object[] {
                                 IntegerUtils
                                     .asInteger(
                                        autoNumberingParameter
                                        ) }),
                                        columnNode.getRestriction() );
            }
            fields[i] = defaultValue;
        }
        return new Row(fields);
    }

    /**
     * Does the same formatting as createRowWithDefaults but returns plain values, with null where
     * a column has no default.
     */
    public String[] getRowDefaults(int mibVersion,
                                       int autoNumberingParameter) {
        MIBTableEntry entryNode = getEntry(mibVersion);
        int columnCount = entryNode.getChildrenNumber(mibVersion);
        String[] fields = new String[columnCount];

        for (int i = 0; i < columnCount; ++i) {
            MIBLeaf columnMibNode =
                    (MIBLeaf) entryNode.getChildAt(i, mibVersion);
            SnmpVar defaultValue = columnMibNode.getDefVal();

            if (defaultValue instanceof SnmpDisplayString) {
                defaultValue = new SnmpDisplayString(
                                   MessageFormatUtils
                                      .formatPreservingQuotes(
                                              defaultValue.toString(), new Object[] {
                                            IntegerUtils
                                                 .asInteger(
                                                    autoNumberingParameter) }),
                                    columnMibNode.getRestriction() );
                }

            fields[i] = (defaultValue != null)
                              ? defaultValue.getValue()
                              : null;
        }
        return fields;
    }

    public boolean getShowRestrictionEditor() {
        return this.showRestrictionEditor;
    }

    public void setShowRestrictionEditor(boolean showRestrictionEditor) {
        this.showRestrictionEditor = showRestrictionEditor;
    }

    /**
     * Reads the "Default.FixedSize" property; when the property is absent the result is false.
     */
    public boolean isFinalByDefault() {
        Boolean finalValue = (Boolean) getProperty("Default.FixedSize");
        return finalValue != null && finalValue.booleanValue();
    }

    public void setFinalByDefault(boolean finalValue) {
        setProperty("Default.FixedSize", finalValue);
    }

    //XXX: This method must be refactored: convert table and defaults to Vectorof Vectors
    public Table getDefVal(int version) {
        Table table = new Table();

        // The fixed-size flag is set before the column check, but it is lost when the method
        // returns null.
        table.setFixedSize(isFinalByDefault());
        MIBTableEntry entry = getEntry(version);

        int colsCount = entry.getChildrenNumber(version);
        // With no columns the result is null rather than an empty table. With columns and
        // rowsCount 0, an empty sorted table is returned.
        if (colsCount <= 0) {
            return null;
        }
        for (int rowNo = 0; rowNo < rowsCount; ++rowNo) {
            SnmpVar[] row = new SnmpVar[colsCount];

            for (int colNo = 0; colNo < colsCount; ++colNo) {
                MIBLeaf columnNode =
                 (MIBLeaf) entry.getChildAt(colNo, version);
                SnmpVar cellValue;
                // XXX: Should remove this condition from the loop
                //so it's evaluated just once per correct set of parameters.
                if (columnNode.defColumn.size() <= rowNo) {
                    // A column holding fewer stored cells than rowsCount supplies its own default
                    // for the missing rows.
                    cellValue = columnNode.getDefVal();
                } else {
                    cellValue = columnNode.defColumn.get(rowNo);
                }
                row[colNo] = cellValue;
            }
            table.addRow(new Row (row));
        }

        // Sorting depends on getIndexColumns, so an index id that is not a column makes this
        // method throw.
        return sortTable(table, version);
    }

    /**
     * The same reconstruction as getDefVal, but it returns raw strings in stored column order
     * without sorting. Cells whose var is null come back as null.
     */
    public String[][] getDefaultRowValues(int version) {
        MIBTableEntry entry = getEntry(version);
        int columnCount = entry.getChildrenNumber(version);
        String[][] rowValues = new String[rowsCount][ columnCount ];

        for (int rowIndex = 0; rowIndex < rowsCount; ++rowIndex) {
            for (int columnIndex = 0; columnIndex < columnCount;
                    ++columnIndex) {
                MIBLeaf columnNode =
                  (MIBLeaf) entry.getChildAt(columnIndex, version);
                SimpleVector<SnmpVar> defaultValuesColumn =
                        columnNode.defColumn;

                SnmpVar cellValueVar;
                // XXX: Should remove this condition from the loop
                //so it's evaluated just once per correct set of parameters.
                if (defaultValuesColumn.size() <= rowIndex) {
                    cellValueVar = columnNode.getDefVal();
                } else {
                    cellValueVar = defaultValuesColumn.get(rowIndex);
                }
                String cellValue = (cellValueVar != null)
                                          ? cellValueVar.getValue()
                                          : null;
                rowValues[rowIndex][columnIndex] = cellValue;
            }
        }
        return rowValues;
    }

    public Table sortTable(Table table, int version) {
        table.sort(getIndexValuesComparator(version));
        return table;
    }

    /**
     * Builds a new comparator each time, from the index column positions of the given version.
     */
    public Comparator<Row> getIndexValuesComparator(int version) {
        return new IndexValuesComparator(getIndexColumns(version));
    }

    //XXX: This method must be refactored: convert table and defaults to Vector of Vectors
    public void setDefVal(ExtendedVar defVal, int version) {
        // defVal must be a Table or null; any other type fails the cast. The given version's
        // columns are cleared first, so a null or empty table leaves no stored rows and rowsCount
        // 0.
        Table table = (Table) defVal;
        MIBTableEntry entry = getEntry(version);

        int colsCount = entry.getChildrenNumber(version);
        if (colsCount <= 0) {
            return;
        }
        for (int colNo = 0; colNo < colsCount; ++colNo) {
          ((MIBLeaf) entry.getChildAt(colNo, version)).defColumn.clear();
        }

        if (table != null && table.size() > 0) {
            rowsCount = table.size();

            // Each row must have at least colsCount fields, because fieldAt is read for every
            // column position.
            for (int colNo = 0; colNo < colsCount; ++colNo) {
                for (int rowNo = 0; rowNo < rowsCount; ++rowNo) {
                  ((MIBLeaf) entry.getChildAt(colNo, version)).defColumn
                          .add( table.rowAt(rowNo).
                                        fieldAt(colNo) );
                }
            }
        } else {
            rowsCount = 0;
        }
    }

    public int getColumnCount(int mibVersion) {
        MIBTableEntry tableEntry = getEntry(mibVersion);
        return tableEntry.getChildrenNumber(mibVersion);
    }

    /**
     * Default deserialization does not run field initializers, so a stream without indexes would
     * leave the array null; it is replaced with an empty array.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (indexes == null) {
            indexes = new long[0];
        }
    }

}
