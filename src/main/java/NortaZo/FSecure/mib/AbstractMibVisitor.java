/*
 * Gives each visitor callback an empty body, so a subclass overrides only the node kinds it
 * handles and ignores the rest. MIB.accept calls visitMib first, then passes the visitor to the
 * company node.
 */
package NortaZo.FSecure.mib;

public class AbstractMibVisitor implements MibVisitor {

    public void visitMib(MIB mib, int mibVersion) {
    }

    public void visitCompanyNode(MIBCompany companyNode, int mibVersion) {
    }

    public void visitProductNode(MIBProduct productNode, int mibVersion) {
    }

    public void visitTreeNode(MIBTree treeNode, int mibVersion) {
    }

    public void visitLeafNode(MIBLeaf leafNode, int mibVersion) {
    }

    public void visitTableNode(MIBTable tableNode, int mibVersion) {
    }

    public void visitTableEntryNode(MIBTableEntry tableEntryNode, int mibVersion) {
    }

    public void visitTableColumnNode(MIBLeaf tableColumnNode, int mibVersion) {
    }

    public void visitTrapNode(MIBTrap trapNode, int mibVersion) {
    }

}
