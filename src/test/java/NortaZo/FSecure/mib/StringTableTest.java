/*
 * Checks that loading a string table localizes the sample MIB. load writes a temporary file
 * holding a header line and the given lines, calls loadStringTable, and reports each collected
 * error as its line number and message. Problems in one line are collected while the other lines
 * still apply. A wrong product or a malformed line throws StringTableFormatException and leaves
 * the MIB unchanged.
 */
package NortaZo.FSecure.mib;

import static NortaZo.FSecure.mib.SampleMib.leaf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import NortaZo.FSecure.policy.impl.PolicyChoice;
import NortaZo.FSecure.policy.impl.Row;
import NortaZo.FSecure.policy.impl.SnmpVar;
import NortaZo.FSecure.policy.impl.Table;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Localizing a MIB from string-table files.
 */
public class StringTableTest {
    private static final String MODE = "1.3.6.1.4.1.2213.25.1.10";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SampleMib s = new SampleMib();

    /** Loads a table of these lines after the header line, and gives the errors as "line: text". */
    private List<String> load(String... lines) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), ("language=en product=SampleMIB\n" + String.join("\n", lines) + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        List<StringTableError> errors = new ArrayList<>();
        s.mib.loadStringTable(file.getPath(), errors);
        List<String> texts = new ArrayList<>();
        for (StringTableError error : errors) {
            texts.add(error.getLineNumber() + ": " + error.getMessage());
        }
        return texts;
    }

    @Test
    public void stringTables() throws Exception {
        assertEquals(new ArrayList<String>(), load(
            "1," + MODE + ",1,,\"Operating mode\"",
            "1," + MODE + ",2,0,\"Switched off\" ; a comment",
            "1," + MODE + ",3,,\"Turns it on or off\"",
            "1,7,4,,\"Disk %1 full\"",
            "1,1.3.6.1.4.1.2213.25.1.20,3,,&4"));
        assertEquals("Operating mode", s.mode.getName());
        // Only the displayed name changes; the non-localized name keeps the name set in code.
        assertEquals("Mode", s.mode.getNonLocalizedName());
        assertEquals("Switched off", s.mode.getValueVisualRepresentation("0"));
        // Only choice 0 was relabelled, so 1 keeps its label from code, and the default value and
        // its final flag are untouched.
        assertEquals("on", s.mode.getValueVisualRepresentation("1"));
        assertEquals("1", s.mode.getDefaultValue());
        assertTrue(s.mode.getDefaultFinalValue());
        assertEquals("Turns it on or off", s.mode.getHelpText());
        assertEquals("Turns it on or off", s.users.getHelpText());
        assertEquals("Disk C: full", s.trap.getMessage(new String[] { "C:" }));
    }

    @Test
    public void aLineIsCarriedForwardUntilTheNextVersionHasItsOwn() throws Exception {
        MIBNode[] modes = new MIBNode[3];
        modes[0] = s.mode;
        for (int version = 1; version < 3; version++) {
            s.mib.updateVersion();
            // Each takeEdit and submitEdit gives Mode a separate node in the new version, so
            // versions 0, 1 and 2 each hold their own name.
            modes[version] = modes[version - 1].takeEdit(version);
            modes[version].submitEdit();
        }
        // Table version 1 maps to MIB version 0 and table version 2 to MIB version 1. MIB version
        // 2 has no line of its own, so it carries Second forward. The line for version 4 applies
        // to nothing, yet gives no error.
        assertEquals(new ArrayList<String>(), load("2," + MODE + ",1,,Second", "1," + MODE + ",1,,First",
                                                  "4," + MODE + ",1,,Skipped"));
        assertEquals("First", modes[0].getName());
        assertEquals("Second", modes[1].getName());
        assertEquals("Second", modes[2].getName());
    }

    @Test
    public void badLinesAreReportedWithTheirLineNumbers() throws Exception {
        // In order: node 25.9 does not exist, the Users table is not a leaf, and the Name column
        // (entry 1, column 2) has no choices. Mode is not a trap, 0 is no entry type, trap 8 does
        // not exist, and &1 points at the header. The good last line is still applied.
        List<String> errors = load(
            "1,1.3.6.1.4.1.2213.25.9,1,,Missing",
            "1,1.3.6.1.4.1.2213.25.1.20,2,0,\"Not a leaf\"",
            "1,1.3.6.1.4.1.2213.25.1.20.1.2,2,0,\"No choices\"",
            "1," + MODE + ",4,,\"Not a trap\"",
            "1," + MODE + ",0,,\"No type\"",
            "1,8,4,,\"No such trap\"",
            "1," + MODE + ",3,,&1",
            "1," + MODE + ",1,,Good");
        assertEquals(List.of("2: Cannot find the MIB node",
                             "3: Incompatible MIB node: it must be a leaf",
                             "4: Incompatible restrictions: they must be choices",
                             "5: Incompatible MIB node: it must be a trap",
                             "6: Wrong string table entry type",
                             "7: Cannot find the MIB node",
                             "8: Wrong reference"), errors);
        assertEquals("Good", s.mode.getName());
    }

    @Test
    public void unreadableFilesGiveAFormatException() throws Exception {
        s.mib.setName("OtherMIB");
        assertEquals("The string table is for another product", formatError().getLocalizedMessage());
        s.mib.setName("SampleMIB");
        StringTableFormatException ex = formatError("1," + MODE + ",1");
        assertEquals(2, ex.getLineNumber());
        assertEquals("Incomplete string table entry", ex.getLocalizedMessage());
        ex = formatError("", "0," + MODE + ",1,,Zero");
        assertEquals(3, ex.getLineNumber());
        assertEquals("Invalid version number", ex.getLocalizedMessage());
        assertEquals("Wrong reference", formatError("1," + MODE + ",1,,&x").getLocalizedMessage());
        // No line of a file that fails to parse is applied.
        assertEquals("Mode", s.mode.getName());
    }

    private StringTableFormatException formatError(String... lines) throws Exception {
        try {
            load(lines);
        } catch (StringTableFormatException ex) {
            return ex;
        }
        throw new AssertionError("loaded a bad string table");
    }

    @Test
    public void choiceLabelsReachTheDefaultCellsOfATableColumn() throws Exception {
        // State is a choice column added to Users; the first default row's cell carries the choice
        // restriction and the second row's carries none.
        MIBLeaf state = leaf(s.users.getEntry(0), "State", 3, 0);
        PolicyChoice choice = new PolicyChoice(new SnmpVar[] { SnmpVar.createSnmpVar(state, "0", null, "off"),
                                                               SnmpVar.createSnmpVar(state, "1", null, "on") }, false);
        state.setDefVal(SnmpVar.createSnmpVar(state, "0", choice, null));
        state.attach();
        Table rows = new Table();
        rows.addRow(new Row(new SnmpVar[] { null, null, SnmpVar.createSnmpVar(state, "1", choice, null) }));
        rows.addRow(new Row(new SnmpVar[] { null, null, SnmpVar.createSnmpVar(state, "0", null, null) }));
        s.users.setIndexes(new long[0]);
        s.users.setDefVal(rows, 0);
        // The label for choice 1 reaches the default cells too: the row whose value is 1 shows it,
        // and the row built without a restriction now has the choice attached.
        assertEquals(new ArrayList<String>(), load("1,1.3.6.1.4.1.2213.25.1.20.1.3,2,1,Enabled"));
        Table defaults = s.users.getDefVal(0);
        assertEquals("Enabled", defaults.rowAt(0).fieldAt(2).toString());
        assertEquals("Enabled", ((PolicyChoice) defaults.rowAt(1).fieldAt(2).getPolicyRestriction()).choiceAt(1).toString());
        assertEquals("Enabled", state.getValueVisualRepresentation("1"));
    }
}
