/*
 * Checks MIB versions and serialization. updateVersion opens a new version, and nodes attached
 * after it exist only from that version on. takeEdit with submitEdit gives a node a separate copy
 * in a later version, and getNode picks the node for an OID in a given version. Saving goes
 * through SampleMib.save, and loading is checked from bytes, from a stream and from a resource,
 * with and without a MIBHeader written first.
 */
package NortaZo.FSecure.mib;

import static NortaZo.FSecure.mib.SampleMib.leaf;
import static NortaZo.FSecure.mib.SampleMib.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * MIB versions, and saving and loading by serialization.
 */
public class VersionsAndStorageTest {

    private final SampleMib s = new SampleMib();

    @Test
    public void versions() {
        // Notes set on version 0 before updateVersion stay with it; incrementRevision raises the
        // revision from 1 to 2, and opening version 1 sets it back to 1.
        s.mib.setVersionNotes("first notes", 0);
        s.mib.incrementRevision();
        assertEquals(2, s.mib.getRevision());
        s.mib.updateVersion();
        MIBLeaf added = leaf(s.settings, "Added", 30, 1);
        added.attach();

        assertEquals(1, s.mib.getLatestVersion());
        assertEquals(2, s.mib.getVersionsNumber());
        assertEquals(1, s.mib.getRevision());
        // Versions are described as Version 1 and Version 2 but numbered from 0; after version 0
        // is renamed Launch, the old description finds nothing and gives -1.
        assertEquals(Arrays.asList("Version 1", "Version 2"), Collections.list(s.mib.getVersions()));
        assertEquals(0, s.mib.getVersion("Version 1"));
        assertEquals(1, s.mib.getVersion("Version 2"));
        assertEquals("Version 2", s.mib.getVersionDescription(1));
        assertEquals("first notes", s.mib.getVersionNotes(0));
        s.mib.setVersionNotes("old notes", 0);
        s.mib.setVersionDescription("Launch", 0);
        assertEquals("old notes", s.mib.getVersionNotes(0));
        assertEquals(0, s.mib.getVersion("Launch"));
        assertEquals(-1, s.mib.getVersion("Version 1"));

        // Added exists only from version 1, while Mode, untouched since version 0, is the same
        // node in both, so its last version of existence is 1, the latest.
        assertNull(s.mib.getNode(added.getOid(), 0));
        assertSame(added, s.mib.getNode(added.getOid(), 1));
        assertSame(s.mode, s.mib.getNode(s.mode.getOid(), 0));
        assertEquals(1, s.mib.getLastVersionOfExistence(s.mode.getOid()));
    }

    @Test
    public void editInALaterVersionKeepsTheEarlierNode() {
        s.mib.updateVersion();
        MIBLeaf added = leaf(s.settings, "Added", 30, 1);
        added.attach();
        s.mib.updateVersion();
        MIBNode changed = added.takeEdit(2);
        changed.setName("Changed");
        changed.submitEdit();
        assertEquals("Added", s.mib.getNode(added.getOid(), 1).getName());
        assertEquals("Changed", s.mib.getNode(added.getOid(), 2).getName());
        // Settings has Mode and Users in version 0, and Added as a third child in version 2.
        assertEquals(2, s.settings.getChildrenNumber(0));
        assertEquals(3, s.settings.getChildrenNumber(2));
    }

    @Test
    public void saveAndLoad() throws Exception {
        s.mib.incrementRevision();
        // With the header written first, loadMib on bytes still finds the MIB, and loadHeader
        // reads the revision 2 set just before.
        byte[] withHeader = save(new MIBHeader(s.mib), s.mib);
        MIB loaded = MIB.loadMib(withHeader);
        assertEquals("SampleMIB", loaded.getName());
        assertEquals("Mode", loaded.getNode(s.mode.getOid(), 0).getName());
        assertEquals("DiskFull", loaded.getTrap(7, 0).getName());
        final boolean[] heard = new boolean[1];
        // A listener added to the loaded product hears trapRootRemoved when its trap root is
        // detached.
        loaded.getCompany().getProduct().addTrapRootListener(new TrapRootListener() {
            public void trapRootAdded(TrapRootEvent event) { }
            public void trapRootRemoved(TrapRootEvent event) { heard[0] = true; }
        });
        loaded.getCompany().getProduct().getTrapRoot().detach();
        assertTrue(heard[0]);
        MIBHeader header = MIB.loadHeader(new ObjectInputStream(new ByteArrayInputStream(withHeader)));
        assertEquals("SampleMIB", header.getName());
        assertEquals(2, header.getRevision());

        // Without a header, loadHeader still takes the name and latest version from the MIB
        // itself.
        byte[] alone = save(s.mib);
        loaded = MIB.loadMib(new ObjectInputStream(new ByteArrayInputStream(alone)));
        assertEquals(s.name.getOid(), loaded.getNode(s.name.getOid(), 0).getOid());
        header = MIB.loadHeader(new ObjectInputStream(new ByteArrayInputStream(alone)));
        assertEquals("SampleMIB", header.getName());
        assertEquals(0, header.getLatestVersion());

        // saved.mib is written beside the compiled classes of this package, where
        // loadMibFromResource finds it by that name.
        File resource = new File(new File(getClass().getResource("SampleMib.class").toURI()).getParentFile(), "saved.mib");
        Files.write(resource.toPath(), withHeader);
        assertEquals("SampleMIB", MIB.loadMibFromResource("saved.mib").getName());
        // A MIB with no company loads back with none.
        assertNull(MIB.loadMib(save(new MIB())).getCompany());

        try {
            // A stream holding only a header ends before the MIB and throws
            // UnexpectedEndOfDataException.
            MIB.loadMib(new ObjectInputStream(new ByteArrayInputStream(save(new MIBHeader(s.mib)))));
            fail("loaded a MIB from a header alone");
        } catch (UnexpectedEndOfDataException expected) {
            assertEquals("Unexpected end of MIB data", expected.getLocalizedMessage());
        }
    }

    @Test
    public void loadedMibKeepsVersionsAndWorks() throws Exception {
        // Added, the Statistics subtree, its leaf Hits (OID 25.2.1) and its table Peers all arrive
        // in version 1 and keep that version after loading.
        s.mib.updateVersion();
        MIBLeaf added = leaf(s.settings, "Added", 30, 1);
        added.attach();
        MIBTree statistics = SampleMib.tree(s.product, "Statistics", 2);
        MIBLeaf hits = leaf(statistics, "Hits", 1, 1);
        hits.attach();
        MIBTable peers = new MIBTable(statistics);
        peers.setName("Peers");
        peers.setId(3);
        peers.attach();
        MIB loaded = MIB.loadMib(save(s.mib));
        assertNull(loaded.getNode(added.getOid(), 0));
        assertNotNull(loaded.getNode(added.getOid(), 1));
        assertEquals("Hits", loaded.getNode("1.3.6.1.4.1.2213.25.2.1", 1).getName());
        assertEquals("Peers", loaded.getNode(peers.getOid(), 1).getName());
        assertNull(loaded.getNode(statistics.getOid(), 0));
        // Loaded nodes point back to the loaded MIB and their loaded parents, and a leaf attached
        // to a loaded tree exists in version 1 only, the latest.
        MIBTree settings = (MIBTree) loaded.getNode(SampleMib.SETTINGS_OID, 1);
        assertSame(loaded, settings.getMib());
        assertSame(settings, loaded.getNode(added.getOid(), 1).getParent());
        MIBLeaf more = leaf(settings, "More", 40, 1);
        more.attach();
        assertSame(more, loaded.getNode(more.getOid(), 1));
        assertNull(loaded.getNode(more.getOid(), 0));
    }
}
