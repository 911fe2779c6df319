/*
 * Builds one fixed MIB the way a caller would, setting each node's name and id and then attaching
 * it, and exposes the nodes as fields for the tests. The static helpers are shared by the test
 * classes. tree makes and attaches a subtree. leaf returns an unattached leaf, so a default or
 * flag can still be set first. save writes objects into one serialized byte array, and
 * assertMibError checks that an action throws the MIBException text for a code and node.
 */
package NortaZo.FSecure.mib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import NortaZo.FSecure.policy.impl.PolicyChoice;
import NortaZo.FSecure.policy.impl.SnmpVar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * A small MIB built as a caller builds one: company 2213, product 25, subtree Settings (1) with a
 * choice leaf Mode (10) and a table Users (20) of columns Number (1, the index) and Name (2),
 * and trap 7.
 */
final class SampleMib {
    /**
     * Enterprise arc 1.3.6.1.4.1, then company 2213, product 25 and Settings 1, the ids the
     * constructor sets.
     */
    static final String SETTINGS_OID = "1.3.6.1.4.1.2213.25.1";

    final MIB mib = new MIB();
    final MIBCompany company = new MIBCompany(mib);
    final MIBProduct product;
    final MIBTree settings;
    final MIBLeaf mode;
    final MIBTable users;
    final MIBLeaf number;
    final MIBLeaf name;
    final MIBTrap trap;

    SampleMib() {
        mib.setName("SampleMIB");
        company.setName("Company");
        company.setId(2213);
        company.attach();
        product = new MIBProduct(company);
        product.setName("Product");
        product.setId(25);
        product.attach();
        settings = tree(product, "Settings", 1);
        mode = leaf(settings, "Mode", 10, 0);
        mode.setSnmpName("mode");
        // Mode's default is "1", restricted to a choice that labels 0 as off and 1 as on; the
        // tests read these labels back through getValueVisualRepresentation.
        mode.setDefVal(SnmpVar.createSnmpVar(mode, "1", new PolicyChoice(new SnmpVar[] {
            SnmpVar.createSnmpVar(mode, "0", null, "off"),
            SnmpVar.createSnmpVar(mode, "1", null, "on") }, true), null));
        mode.attach();
        users = new MIBTable(settings);
        users.setName("Users");
        users.setId(20);
        users.attach();
        // Both columns hang under entry 0 of the table; Number (type 0) becomes the index only
        // when setIndexes names its id 1.
        number = leaf(users.getEntry(0), "Number", 1, 0);
        number.attach();
        name = leaf(users.getEntry(0), "Name", 2, 1);
        name.attach();
        users.setIndexes(new long[] { 1 });
        trap = new MIBTrap(mib);
        trap.setName("DiskFull");
        trap.setTrapNo(7);
        trap.attach();
    }

    static MIBTree tree(MIBTree parent, String name, long id) {
        MIBTree tree = new MIBTree(parent);
        tree.setName(name);
        tree.setId(id);
        tree.attach();
        return tree;
    }

    /** A leaf that is not attached yet. */
    static MIBLeaf leaf(MIBTree parent, String name, long id, int type) {
        MIBLeaf leaf = new MIBLeaf(parent);
        leaf.setName(name);
        leaf.setId(id);
        leaf.setType(type);
        return leaf;
    }

    /**
     * One stream writes every object in order, so they share one stream header; closing it flushes
     * the data before the bytes are taken.
     */
    static byte[] save(Object... objects) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            for (Object object : objects) {
                out.writeObject(object);
            }
        }
        return bytes.toByteArray();
    }

    /** Runs the action and checks that it fails with the text of the given code for the node. */
    static void assertMibError(int code, MIBNode node, Runnable action) {
        // The expected exception is built from the same code and node and compared by toString, so
        // the check follows whatever text MIBException makes.
        try {
            action.run();
            fail("expected MIBException " + code);
        } catch (MIBException ex) {
            assertEquals(new MIBException(code, node).toString(), ex.toString());
        }
    }
}
