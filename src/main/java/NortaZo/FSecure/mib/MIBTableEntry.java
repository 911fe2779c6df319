package NortaZo.FSecure.mib;

/**
 * The single child of a table; its children are the table's columns.
 */
public final class MIBTableEntry extends MIBTree {

    private static final long serialVersionUID = 3145329512400581760L;

    public MIBTableEntry(MIBTable table) {
        super(table);
        // an SNMP table entry is always number 1 under its table
        setId(1);
    }

    MIBTableEntry() {
    }

    public void accept(MibVisitor visitor, int mibVersion) {
        visitor.visitTableEntryNode(this, mibVersion);
        visitChildren(visitor, mibVersion);
    }
}
