/*
 * Builds a MIB in memory with one company, product and Settings tree, an INTEGER leaf with a
 * choice restriction, a two-column table with default rows and a trap, then serializes a header
 * and the MIB into one byte array. It reads the header back, loads the MIB from the same bytes,
 * applies a string table, and prints the tree, the table defaults, a new row's defaults and the
 * trap message. Each node is made with its parent, then named and numbered, and only then
 * attached, so the attach checks see its final name and id.
 */
import NortaZo.FSecure.mib.AbstractMibVisitor;
import NortaZo.FSecure.mib.MIB;
import NortaZo.FSecure.mib.MIBCompany;
import NortaZo.FSecure.mib.MIBHeader;
import NortaZo.FSecure.mib.MIBLeaf;
import NortaZo.FSecure.mib.MIBProduct;
import NortaZo.FSecure.mib.MIBTable;
import NortaZo.FSecure.mib.MIBTrap;
import NortaZo.FSecure.mib.MIBTree;
import NortaZo.FSecure.mib.StringTableError;
import NortaZo.FSecure.policy.impl.PolicyChoice;
import NortaZo.FSecure.policy.impl.Row;
import NortaZo.FSecure.policy.impl.SnmpVar;
import NortaZo.FSecure.policy.impl.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a small MIB, saves it with its header, loads both back, applies examples/strings.txt
 * and prints what it got. Run from the project's root after the build:
 * java -cp target/classes examples/MibExample.java
 */
public class MibExample {

    public static void main(String[] args) throws Exception {
        MIB mib = new MIB();
        mib.setName("ExampleMIB");

        MIBCompany company = new MIBCompany(mib);
        company.setName("Example Company");
        company.setId(2213);
        company.attach();

        MIBProduct product = new MIBProduct(company);
        product.setName("Example Product");
        product.setId(25);
        product.attach();

        MIBTree settings = new MIBTree(product);
        settings.setName("Settings");
        settings.setId(1);
        settings.attach();

        MIBLeaf mode = new MIBLeaf(settings);
        mode.setName("Mode");
        mode.setSnmpName("mode");
        mode.setType(0); // INTEGER
        // getAutoID gives 10 under a parent with no children, so Mode becomes
        // 1.3.6.1.4.1.2213.25.1.10: the enterprise prefix, company 2213, product 25, Settings 1
        // and leaf 10.
        mode.setId(mode.getAutoID());
        // The choices carry the visible texts off and on, while the default holds only the value 1
        // and the restriction; false leaves the default changeable.
        PolicyChoice choices = new PolicyChoice(new SnmpVar[] {
            SnmpVar.createSnmpVar(mode, "0", null, "off"),
            SnmpVar.createSnmpVar(mode, "1", null, "on") }, false);
        mode.setDefVal(SnmpVar.createSnmpVar(mode, "1", choices, null));
        mode.attach();

        MIBTable users = new MIBTable(settings);
        users.setName("Users");
        users.setId(20);
        users.attach();
        // Type 0 is INTEGER and type 1 DisplayString, so createSnmpVar builds Name's cells as
        // SnmpDisplayString.
        MIBLeaf number = column(users, "Number", 1, 0);
        MIBLeaf name = column(users, "Name", 2, 1);
        name.setDefVal(SnmpVar.createSnmpVar(name, "User {0}", null, null));
        users.setIndexes(new long[] { 1 });
        Table rows = new Table();
        // The rows come as 10 then 9; for these INTEGER cells SnmpVar.compareTo puts 9 first,
        // where text order would put 10 first.
        rows.addRow(new Row(new SnmpVar[] { SnmpVar.createSnmpVar(number, "10", null, null),
                                            SnmpVar.createSnmpVar(name, "admin", null, null) }));
        rows.addRow(new Row(new SnmpVar[] { SnmpVar.createSnmpVar(number, "9", null, null),
                                            SnmpVar.createSnmpVar(name, "guest", null, null) }));
        users.setDefVal(rows, mib.getLatestVersion());

        MIBTrap trap = new MIBTrap(mib);
        trap.setName("DiskFull");
        trap.setTrapNo(7);
        trap.attach();

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(saved)) {
            // The header is written before the MIB, and both readers below are given the bytes
            // from their start.
            out.writeObject(new MIBHeader(mib));
            out.writeObject(mib);
        }
        MIBHeader header = MIB.loadHeader(new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())));
        // Versions count from 0, so a MIB that was never updated prints as version 1.
        System.out.println("Header: " + header.getName() + ", version " + (header.getLatestVersion() + 1)
                           + ", revision " + header.getRevision());

        final MIB loaded = MIB.loadMib(saved.toByteArray());
        List<StringTableError> errors = new ArrayList<>();
        // Faulty lines of the string table are added to errors with their line numbers, which the
        // loop prints.
        loaded.loadStringTable("examples/strings.txt", errors);
        for (StringTableError error : errors) {
            System.out.println("String table line " + error.getLineNumber() + ": " + error.getMessage());
        }

        final int version = loaded.getLatestVersion();
        // Columns reach visitTableColumnNode rather than visitLeafNode, so Number and Name print
        // without a value.
        loaded.accept(new AbstractMibVisitor() {
            public void visitLeafNode(MIBLeaf leaf, int mibVersion) {
                System.out.println(leaf.getOid() + "  " + leaf.getName() + " (" + leaf.getTypeName()
                                   + ") = " + leaf.getValueVisualRepresentation(leaf.getDefaultValue())
                                   + "; help: " + leaf.getHelpText());
            }

            public void visitTableNode(MIBTable table, int mibVersion) {
                System.out.println(table.getOid() + "  " + table.getName());
            }

            public void visitTableColumnNode(MIBLeaf column, int mibVersion) {
                System.out.println(column.getOid() + "  " + column.getName());
            }
        }, version);

        MIBTable loadedUsers = (MIBTable) loaded.getNode("1.3.6.1.4.1.2213.25.1.20", version);
        Table defaults = loadedUsers.getDefVal(version);
        for (int i = 0; i < defaults.size(); i++) {
            System.out.println("Default row: " + defaults.rowAt(i).fieldAt(0) + ", " + defaults.rowAt(i).fieldAt(1));
        }
        System.out.println("New row: " + Arrays.toString(loadedUsers.getRowDefaults(version, 3)));

        MIBTrap loadedTrap = loaded.getTrap(7, version);
        System.out.println("Trap " + loadedTrap.getTrapNo() + ": " + loadedTrap.getMessage(new String[] { "C:", "95" }));
    }

    private static MIBLeaf column(MIBTable table, String name, long id, int type) {
        // Columns attach to the table's entry, not the table, so a column OID reads ...20.1.2 with
        // the entry's fixed id 1.
        MIBLeaf column = new MIBLeaf(table.getEntry(table.getMib().getLatestVersion()));
        column.setName(name);
        column.setId(id);
        column.setType(type);
        column.attach();
        return column;
    }
}
