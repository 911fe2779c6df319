/*
 * Tests the MIB model against a sample tree in which company 2213 holds product 25, whose Settings
 * tree (1) has the INTEGER leaf Mode (10) and the table Users (20) with columns Number (1) and
 * Name (2), plus trap DiskFull number 7. Extra nodes come from the leaf and tree helpers, and
 * assertMibError expects an action to fail with a given MIBException code and node.
 */
package NortaZo.FSecure.mib;

import static NortaZo.FSecure.mib.SampleMib.assertMibError;
import static NortaZo.FSecure.mib.SampleMib.leaf;
import static NortaZo.FSecure.mib.SampleMib.tree;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fsecure.common.lang.FNumberFormatException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/**
 * Building, finding, editing and walking a MIB; trap-root events, OID order and error texts.
 */
public class MibStructureTest {

    /**
     * JUnit 4 makes a new instance for each test method, so every test gets a fresh sample MIB and
     * edits never carry over.
     */
    private final SampleMib s = new SampleMib();

    @Test
    public void buildMib() {
        assertSame(s.company, s.mib.getCompany());
        assertSame(s.product, s.company.getProduct());
        // Enterprise prefix 1.3.6.1.4.1, then company 2213, product 25, Settings 1 and Mode 10.
        assertEquals("1.3.6.1.4.1.2213.25.1.10", s.mode.getOid());
        // Users 20, its entry always 1, then column Name 2.
        assertEquals("1.3.6.1.4.1.2213.25.1.20.1.2", s.name.getOid());
        assertTrue(s.mode.isUnderSettings());
        assertFalse(s.mode.isUnderStatistics());
        assertTrue(s.mode.isVisible() && s.mode.isShowing());
    }

    @Test
    public void attachChecksNameSnmpNameIdAndTableChild() {
        // Id 30 is free, so only the name can fail: a sibling's name or a blank one.
        MIBLeaf sameName = leaf(s.settings, "Mode", 30, 0);
        assertMibError(MIBException.WRONG_NAME, sameName, sameName::attach);
        MIBLeaf blankName = leaf(s.settings, " ", 30, 0);
        assertMibError(MIBException.WRONG_NAME, blankName, blankName::attach);
        MIBLeaf sameSnmpName = leaf(s.settings, "Other", 30, 0);
        sameSnmpName.setSnmpName("mode");
        assertMibError(MIBException.WRONG_SNMPNAME, sameSnmpName, sameSnmpName::attach);
        // Beyond duplicates, SNMP names such as Upper or has space are expected to fail.
        sameSnmpName.setSnmpName("Upper");
        assertMibError(MIBException.WRONG_SNMPNAME, sameSnmpName, sameSnmpName::attach);
        sameSnmpName.setSnmpName("has space");
        assertMibError(MIBException.WRONG_SNMPNAME, sameSnmpName, sameSnmpName::attach);
        // 10 is Mode's id, and 0 is refused as well.
        MIBLeaf sameId = leaf(s.settings, "Other", 10, 0);
        assertMibError(MIBException.WRONG_ID, sameId, sameId::attach);
        sameId.setId(0);
        assertMibError(MIBException.WRONG_ID, sameId, sameId::attach);
        // A leaf placed straight under the table clashes with its single entry.
        MIBLeaf secondEntry = leaf(s.users, "Second", 5, 0);
        assertMibError(MIBException.TOO_MANY_ENTRIES, secondEntry, secondEntry::attach);
        // a subtree is checked with every SNMP name below it before it is attached
        MIBTree subtree = new MIBTree(s.settings);
        subtree.setName("Sub");
        subtree.setId(40);
        MIBLeaf inner = leaf(subtree, "Inner", 1, 0);
        inner.attach();
        // The SNMP name changes after Inner is attached, so the clash with Mode shows only when
        // the subtree joins Settings.
        inner.setSnmpName("mode");
        assertMibError(MIBException.WRONG_SNMPNAME, inner, subtree::attach);
    }

    @Test
    public void autoIdsFollowTheLastChild() {
        MIBTree empty = tree(s.settings, "Empty", 30);
        // An empty parent gives 10; otherwise the result is 10 past the last child, so Next under
        // Settings, whose last child is now Empty at 30, gets 40.
        assertEquals(10, leaf(empty, "First", 0, 0).getAutoID());
        assertEquals(40, leaf(s.settings, "Next", 0, 0).getAutoID());
        assertEquals(30, empty.getAutoID());
        assertEquals(10, new MIBCompany(s.mib).getAutoID());
    }

    @Test
    public void branchTestsMatchWholeOidParts() {
        // Ten at id 10 shows that ...25.10 is not under ...25.1, as OID parts match whole and not
        // as text.
        MIBTree statistics = tree(s.product, "Statistics", 2);
        MIBTree operations = tree(s.product, "Operations", 3);
        MIBTree ten = tree(s.product, "Ten", 10);
        assertTrue(s.settings.isUnderSettings());
        assertTrue(statistics.isUnderStatistics() && !statistics.isUnderSettings());
        assertTrue(operations.isUnderOperations() && !operations.isUnderPrivate());
        assertFalse(ten.isUnderSettings());
        assertTrue(tree(s.product, "Private", 4).isUnderPrivate());
    }

    @Test
    public void hiddenAncestorHidesItsDescendants() {
        // isVisible reads the node's own flag, while isShowing also needs its ancestors visible.
        s.settings.setVisible(false);
        assertFalse(s.settings.isVisible());
        assertTrue(s.mode.isVisible());
        assertFalse(s.mode.isShowing());
        s.settings.setVisible(true);
        assertTrue(s.mode.isShowing());
    }

    @Test
    public void findNodes() throws Exception {
        assertSame(s.mode, s.mib.getNode("1.3.6.1.4.1.2213.25.1.10", 0));
        assertSame(s.name, s.mib.getNode(MIB.parseOid(s.name.getOid()), 0));
        assertArrayEquals(new long[] { 1, 3, 6, 1, 4, 1, 2213 }, MIB.parseOid("1.3.6.1.4.1.2213"));
        assertEquals(0, s.mib.getLastVersionOfExistence(s.mode.getOid()));
        assertSame(s.trap, s.mib.getTrap(7, 0));
    }

    @Test
    public void badOrUnknownOidsFindNothing() {
        // A letter, an empty part, a trailing dot, a minus sign and an empty string each make
        // parseOid throw, while getNode answers null and getLastVersionOfExistence -1 without
        // throwing.
        for (String bad : new String[] { "1.3.x", "1..3", "1.3.", "1.-3", "" }) {
            try {
                MIB.parseOid(bad);
                fail("parsed " + bad);
            } catch (FNumberFormatException expected) {
                // the job's error path
            }
            assertNull(s.mib.getNode(bad, 0));
            assertEquals(-1, s.mib.getLastVersionOfExistence(bad));
        }
        // Well-formed but unknown: another company, a path ending above the company, a part below
        // a leaf, an unknown product child and an unused trap number.
        assertNull(s.mib.getNode("1.3.6.1.4.1.9999.25", 0));
        assertNull(s.mib.getNode("1.3.6.1.4.1", 0));
        assertNull(s.mib.getNode("1.3.6.1.4.1.2213.25.1.10.5", 0));
        assertEquals(-1, s.mib.getLastVersionOfExistence("1.3.6.1.4.1.2213.25.99"));
        assertNull(s.mib.getTrap(8, 0));
    }

    @Test
    public void editAndDelete() {
        // takeEdit hands out a copy, and submitEdit puts it in place of the original, so the
        // parent's child 10 is now the copy.
        MIBLeaf renamed = (MIBLeaf) s.mode.takeEdit(0);
        renamed.setName("Renamed");
        renamed.submitEdit();
        assertSame(renamed, s.settings.getChild(10, 0));
        assertEquals("Renamed", s.mib.getNode(s.mode.getOid(), 0).getName());

        // Cloned before the renumbering, the twin keeps index { 1 } while Users follows Number
        // from 1 to 5; columns sort by id, so Number (5) is now column 1, after Name (2).
        MIBTable twin = (MIBTable) s.users.cloneNode(s.settings, 0);
        MIBLeaf renumbered = (MIBLeaf) s.number.takeEdit(0);
        renumbered.setId(5);
        renumbered.submitEdit();
        assertArrayEquals(new long[] { 5 }, s.users.getIndexes());
        assertArrayEquals(new long[] { 1 }, twin.getIndexes());
        assertSame(renumbered, s.users.getColumnNode(1, 0));

        s.users.setIndexes(new long[] { 2, 5 });
        // Detaching Name drops its id 2 from the index { 2, 5 }.
        s.name.detach();
        assertArrayEquals(new long[] { 5 }, s.users.getIndexes());
        assertNull(s.users.getEntry(0).getChild(2, 0));

        MIBTable copy = (MIBTable) s.users.cloneNode(s.settings, 0);
        copy.setName("Copy");
        copy.setId(21);
        copy.attach();
        // The copy at id 21 has its own columns: its first is ...21.1.5, while Users' column 0
        // stays the renumbered leaf.
        assertEquals("1.3.6.1.4.1.2213.25.1.21.1.5", copy.getColumnNode(0, 0).getOid());
        assertSame(renumbered, s.users.getColumnNode(0, 0));

        // After updateVersion the latest version is 1: DiskFull, made in version 0, can no longer
        // be detached, while Late, made in version 1, can.
        s.mib.updateVersion();
        assertMibError(MIBException.NODE_CANNOT_BE_DELETED, s.trap, s.trap::detach);
        assertSame(s.trap, s.mib.getTrap(7, 1));
        MIBTrap late = new MIBTrap(s.mib);
        late.setName("Late");
        late.setTrapNo(9);
        late.attach();
        assertEquals(1, late.getCreationVersion());
        late.detach();
        assertNull(s.mib.getTrap(9, 1));
    }

    @Test
    public void failedEditsLeaveTheTreeAsItWas() {
        // Users is a sibling's name and 2 is Name's column id; each failed submitEdit keeps the
        // original node, and the index stays { 1 }.
        MIBLeaf clash = (MIBLeaf) s.mode.takeEdit(0);
        clash.setName("Users");
        assertMibError(MIBException.WRONG_NAME, clash, clash::submitEdit);
        assertSame(s.mode, s.settings.getChild(10, 0));

        MIBLeaf renumbered = (MIBLeaf) s.number.takeEdit(0);
        renumbered.setId(2);
        assertMibError(MIBException.WRONG_ID, renumbered, renumbered::submitEdit);
        assertSame(s.number, s.users.getColumnNode(0, 0));
        assertArrayEquals(new long[] { 1 }, s.users.getIndexes());

        // A table cannot lose its entry, nor a MIB its company.
        assertMibError(MIBException.NOT_ENOUGHT_ENTRIES, s.users.getEntry(0), s.users.getEntry(0)::detach);
        assertMibError(MIBException.NOT_ENOUGHT_COMPANIES, s.company, s.company::detach);
    }

    @Test
    public void visitors() {
        final List<String> visited = new ArrayList<>();
        s.mib.accept(new AbstractMibVisitor() {
            public void visitMib(MIB mib, int mibVersion) { visited.add("mib"); }
            public void visitCompanyNode(MIBCompany node, int v) { visited.add("company " + node.getName()); }
            public void visitProductNode(MIBProduct node, int v) { visited.add("product " + node.getName()); }
            public void visitTreeNode(MIBTree node, int v) { visited.add("tree " + node.getName()); }
            public void visitLeafNode(MIBLeaf node, int v) { visited.add("leaf " + node.getName()); }
            public void visitTableNode(MIBTable node, int v) { visited.add("table " + node.getName()); }
            public void visitTableEntryNode(MIBTableEntry node, int v) { visited.add("entry"); }
            public void visitTableColumnNode(MIBLeaf node, int v) { visited.add("column " + node.getName()); }
            public void visitTrapNode(MIBTrap node, int v) { visited.add("trap " + node.getName()); }
        }, 0);
        // Depth first, parent before children; columns go to visitTableColumnNode, and the
        // nameless trap root is visited as a tree after Settings and before its trap.
        assertEquals(Arrays.asList("mib", "company Company", "product Product", "tree Settings", "leaf Mode",
                                   "table Users", "entry", "column Number", "column Name", "tree ",
                                   "trap DiskFull"), visited);
    }

    @Test
    public void trapRootEvents() {
        MIB mib = new MIB();
        MIBCompany company = new MIBCompany(mib);
        company.setName("Company");
        company.attach();
        MIBProduct product = new MIBProduct(company);
        product.setName("Product");
        product.setId(1);
        product.attach();
        final List<String> heard = new ArrayList<>();
        // This listener throws on both events, yet the second listener must still hear each event
        // once.
        product.addTrapRootListener(new TrapRootListener() {
            public void trapRootAdded(TrapRootEvent event) {
                throw new IllegalStateException("a failing listener does not stop the others");
            }
            public void trapRootRemoved(TrapRootEvent event) {
                throw new IllegalStateException("a failing listener does not stop the others");
            }
        });
        product.addTrapRootListener(new TrapRootListener() {
            public void trapRootAdded(TrapRootEvent event) {
                heard.add("added " + event.getTrapRoot().getId() + " to " + ((MIBProduct) event.getSource()).getName());
            }
            public void trapRootRemoved(TrapRootEvent event) {
                heard.add("removed " + event.getTrapRoot().getId());
            }
        });
        assertNull(product.getTrapRootWithoutAttach(0));
        // getTrapRoot makes and attaches the root on the first call and returns that same root
        // afterwards, yet the product's child count stays 0; detaching it fires the removed event.
        MIBTrapRoot root = product.getTrapRoot();
        assertSame(root, product.getTrapRoot());
        assertEquals(0, product.getChildrenNumber(0));
        root.detach();
        assertNull(product.getTrapRootWithoutAttach(0));
        assertEquals(Arrays.asList("added 2147483647 to Product", "removed 2147483647"), heard);
    }

    @Test
    public void oidOrder() {
        Comparator order = MIBNode.getOIDComparator();
        // Parts compare as numbers, so 1.9 sorts before 1.10 and a prefix before its longer OIDs;
        // as text 1.10 would come before 1.2.3.
        List<String> oids = new ArrayList<>(Arrays.asList("1.10", "1.9.1", "1.9", "1.2.3"));
        oids.sort(order);
        assertEquals(Arrays.asList("1.2.3", "1.9", "1.9.1", "1.10"), oids);
        List<long[]> ids = new ArrayList<>(Arrays.asList(new long[] { 1, 10 }, new long[] { 1, 9, 1 },
                                                         new long[] { 1, 9 }));
        ids.sort(order);
        assertArrayEquals(new long[] { 1, 9 }, ids.get(0));
        assertArrayEquals(new long[] { 1, 10 }, ids.get(2));
        assertEquals(0, order.compare(new long[] { 1, 9 }, new long[] { 1, 9 }));
        try {
            order.compare("1.a", "1.2");
            fail("compared a bad OID");
        } catch (IllegalArgumentException expected) {
            // an OID part must be a number
        }
    }

    @Test
    public void errors() {
        // Given a node, toString adds a colon and the node's name; the nameless trap root adds
        // nothing.
        assertEquals("Invalid or duplicate name", new MIBException(MIBException.WRONG_NAME).toString());
        assertEquals("Invalid or duplicate name: Mode", new MIBException(MIBException.WRONG_NAME, s.mode).toString());
        MIBTrapRoot nameless = s.product.getTrapRoot();
        assertEquals("Invalid place for a trap type",
                     new MIBException(MIBException.TRAPTYPE_INVALID_PLACE, nameless).toString());
    }
}
