/*
 * Checks how leaves show values and how loading sets the multi-line flag. It also covers how table
 * default rows are stored, sorted and filled from column defaults, and how trap messages
 * substitute their parameters. Each test works on its own SampleMib, so changes to indexes, types
 * and defaults do not carry over between tests.
 */
package NortaZo.FSecure.mib;

import static NortaZo.FSecure.mib.SampleMib.leaf;
import static NortaZo.FSecure.mib.SampleMib.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import NortaZo.FSecure.policy.impl.Row;
import NortaZo.FSecure.policy.impl.SnmpVar;
import NortaZo.FSecure.policy.impl.Table;

import org.junit.Test;

/**
 * Leaf values, table defaults and trap messages.
 */
public class ValuesTest {

    private final SampleMib s = new SampleMib();

    @Test
    public void leafValues() {
        // Type 0 is named Integer, with INTEGER as its SNMP name; Mode has a default marked final,
        // while the Name column has no default at all.
        assertEquals("Integer", s.mode.getTypeName());
        assertEquals("INTEGER", s.mode.getSNMPTypeName());
        assertEquals("1", s.mode.getDefaultValue());
        assertTrue(s.mode.getDefaultFinalValue());
        assertFalse(s.name.getDefaultFinalValue());
        assertNull(s.name.getDefaultValue());
        assertEquals("off", s.mode.getValueVisualRepresentation("0"));
        // A value with no matching choice is shown as it is.
        assertEquals("5", s.mode.getValueVisualRepresentation("5"));
        MIBLeaf uptime = leaf(s.settings, "Uptime", 30, 5);
        assertEquals("TimeTicks", uptime.getSNMPTypeName());
        // TimeTicks count hundredths of a second: 9006203 is 90062.03 s, one day of 86400 s plus
        // 3662.03 s, shown as 01:01:02.03; text that is not a number is returned unchanged.
        assertEquals("1 days 01:01:02.03", uptime.getValueVisualRepresentation("9006203"));
        assertEquals("soon", uptime.getValueVisualRepresentation("soon"));
        assertEquals("1", s.name.getValueVisualRepresentation("1"));
        s.name.setMultilineRepresentation(true);
        assertTrue(s.name.hasMultilineRepresentation());
        s.name.setMultilineRepresentation(false);
        assertFalse(s.name.hasMultilineRepresentation());
    }

    @Test
    public void loadingGivesOnlyPlainOctetStringsAndOpaqueTheMultiLineFlag() throws Exception {
        // None of these leaves sets the multi-line flag; after the save and load round trip, the
        // plain type 6 and the type 8 leaves have it, while the Unicode type 6 leaf and the Name
        // column do not.
        MIBLeaf text = leaf(s.settings, "Text", 30, 6);
        text.attach();
        MIBLeaf unicode = leaf(s.settings, "Unicode", 40, 6);
        unicode.setUseUnicode(true);
        unicode.attach();
        MIBLeaf opaque = leaf(s.settings, "Opaque", 50, 8);
        opaque.attach();
        MIB loaded = MIB.loadMib(save(s.mib));
        assertTrue(((MIBLeaf) loaded.getNode(text.getOid(), 0)).hasMultilineRepresentation());
        assertFalse(((MIBLeaf) loaded.getNode(unicode.getOid(), 0)).hasMultilineRepresentation());
        assertTrue(((MIBLeaf) loaded.getNode(opaque.getOid(), 0)).hasMultilineRepresentation());
        assertFalse(((MIBLeaf) loaded.getNode(s.name.getOid(), 0)).hasMultilineRepresentation());
        // Choice labels survive the round trip.
        assertEquals("on", ((MIBLeaf) loaded.getNode(s.mode.getOid(), 0)).getValueVisualRepresentation("1"));
    }

    /**
     * A null number leaves the index cell empty, which the sorting test uses.
     */
    private Row row(String number, String name) {
        return new Row(new SnmpVar[] { number == null ? null : SnmpVar.createSnmpVar(s.number, number, null, null),
                                       SnmpVar.createSnmpVar(s.name, name, null, null) });
    }

    @Test
    public void tableDefaults() {
        // The Name default is a MessageFormat pattern whose {0} becomes the row number passed in,
        // and its apostrophe stays: row 3 gives Bob's 3.
        s.name.setDefVal(SnmpVar.createSnmpVar(s.name, "Bob's {0}", null, null));
        Table rows = new Table();
        rows.addRow(row("10", "admin"));
        rows.addRow(row("9", "guest"));
        s.users.setDefVal(rows, 0);

        // getDefVal sorts by the Number index as numbers, 9 before 10, while getDefaultRowValues
        // keeps the order the rows were added in; Number has no default, so a new row's index cell
        // is null.
        Table sorted = s.users.getDefVal(0);
        assertEquals(2, sorted.size());
        assertEquals("guest", sorted.rowAt(0).fieldAt(1).getValue());
        assertEquals("admin", sorted.rowAt(1).fieldAt(1).getValue());
        assertArrayEquals(new String[][] { { "10", "admin" }, { "9", "guest" } }, s.users.getDefaultRowValues(0));
        Row fresh = s.users.createRowWithDefaults(0, 3);
        assertNull(fresh.fieldAt(0));
        assertEquals("Bob's 3", fresh.fieldAt(1).getValue());
        assertArrayEquals(new String[] { null, "Bob's 4" }, s.users.getRowDefaults(0, 4));

        // Index ids map to column positions: ids 2 and 1 give columns 1 and 0, and id 9 names no
        // column, so the lookup throws.
        assertArrayEquals(new int[] { 0 }, s.users.getIndexColumns(0));
        s.users.setIndexes(new long[] { 2, 1 });
        assertArrayEquals(new int[] { 1, 0 }, s.users.getIndexColumns(0));
        s.users.setIndexes(new long[] { 9 });
        try {
            s.users.getIndexColumns(0);
            fail("an unknown index column was found");
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid or duplicate ID", expected.getMessage());
        }
        s.number.setVisible(false);
        assertArrayEquals(new int[] { 1 }, s.users.getVisibleColumnIndices(0));
    }

    @Test
    public void defaultRowsSortByTheTypesOfTheirIndexColumns() {
        Table rows = new Table();
        rows.addRow(row("10", "b"));
        rows.addRow(row("9", "b"));
        rows.addRow(row(null, "z"));
        rows.addRow(row("9", "a"));
        s.users.setIndexes(new long[] { 1, 2 });
        s.users.setDefVal(rows, 0);
        assertArrayEquals(new String[][] { { null, "z" }, { "9", "a" }, { "9", "b" }, { "10", "b" } },
                          values(s.users.getDefVal(0)));
        s.number.setType(2); // IpAddress
        rows = new Table();
        rows.addRow(row("10.0.0.1", "x"));
        rows.addRow(row("9.200.0.1", "x"));
        s.users.setDefVal(rows, 0);
        assertArrayEquals(new String[][] { { "9.200.0.1", "x" }, { "10.0.0.1", "x" } }, values(s.users.getDefVal(0)));
        s.users.setIndexes(new long[] { 2 });
        rows = new Table();
        rows.addRow(row("1", "b10"));
        rows.addRow(row("2", "b9"));
        s.users.setDefVal(rows, 0);
        assertArrayEquals(new String[][] { { "1", "b10" }, { "2", "b9" } }, values(s.users.getDefVal(0)));
    }

    /**
     * Copies the first two cells of each row as strings, leaving null for an empty cell.
     */
    private static String[][] values(Table table) {
        String[][] values = new String[table.size()][2];
        for (int i = 0; i < table.size(); i++) {
            for (int j = 0; j < 2; j++) {
                SnmpVar field = table.rowAt(i).fieldAt(j);
                values[i][j] = field == null ? null : field.getValue();
            }
        }
        return values;
    }

    @Test
    public void defaultsOfAColumnAddedLaterAndOfAnEmptyTable() {
        Table rows = new Table();
        rows.addRow(row("1", "a"));
        s.users.setDefVal(rows, 0);
        // A column attached after the defaults were set still gets its own default in the existing
        // rows; clearing the defaults with null leaves an empty table, but a table never given
        // defaults returns null.
        MIBLeaf later = leaf(s.users.getEntry(0), "Later", 3, 1);
        later.setDefVal(SnmpVar.createSnmpVar(later, "new", null, null));
        later.attach();
        assertArrayEquals(new String[][] { { "1", "a", "new" } }, s.users.getDefaultRowValues(0));
        assertEquals("new", s.users.getDefVal(0).rowAt(0).fieldAt(2).getValue());
        s.users.setDefVal(null, 0);
        assertEquals(0, s.users.getDefVal(0).size());
        MIBTable empty = new MIBTable(s.settings);
        empty.setName("Empty");
        empty.setId(30);
        empty.attach();
        assertNull(empty.getDefVal(0));
    }

    @Test
    public void trapMessages() {
        // %N inserts parameter N counting from 1, and %% gives one %.
        s.trap.setMessage("%2 of %1 is 100%% %3");
        assertEquals("b of a is 100% c", s.trap.getMessage(new String[] { "a", "b", "c" }));
        // A null or missing parameter becomes the placeholder, here ? for %1 (null) and %3 (past
        // the two given).
        assertEquals("x of ? is 100% ?", MIBTrap.parametrizeMessage(s.trap.getMessage(), new String[] { null, "x" }, "?"));
        // Substituted text is not scanned again, so 50% stays, and %% before 1 leaves a literal
        // %1; %12 reads both digits.
        assertEquals("50% done %1", MIBTrap.parametrizeMessage("%1 done %%1", new String[] { "50%" }));
        assertEquals("twelve", MIBTrap.parametrizeMessage("%12", new String[] { "", "", "", "", "", "", "", "", "", "", "", "twelve" }));
        assertEquals("no parameters", MIBTrap.parametrizeMessage("no parameters", new String[0]));
    }

    @Test
    public void malformedTrapMessagesAreRejected() {
        // A trailing % and a non-digit after % are invalid definitions, %0 and %2 are out of range
        // for one parameter, and the eleven-digit number is also reported as an invalid
        // definition.
        String[][] cases = {
            { "ends in %", "Invalid parameter definition in message: ends in %" },
            { "%x", "Invalid parameter definition in message: %x" },
            { "%0", "Invalid parameter number; the message has 1 parameters" },
            { "%2", "Invalid parameter number; the message has 1 parameters" },
            { "%99999999999", "Invalid parameter definition in message: %99999999999" } };
        for (String[] bad : cases) {
            try {
                MIBTrap.parametrizeMessage(bad[0], new String[] { "one" });
                fail("accepted " + bad[0]);
            } catch (IllegalArgumentException expected) {
                assertEquals(bad[1], expected.getMessage());
            }
        }
    }
}
