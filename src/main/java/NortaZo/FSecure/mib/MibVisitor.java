package NortaZo.FSecure.mib;

/**
 * Visitor pattern methods, called during visiting a MIB structure.
 * In a MibVisitor implementation you can differentiate actions for different types of MIB nodes.
 * The mibVersion argument is the actual version to visit MIB nodes.
 */
public interface MibVisitor {
    
    public void visitMib(MIB mib, int mibVersion);
    
    public void visitCompanyNode(MIBCompany company, int mibVersion);
    
    public void visitProductNode(MIBProduct product, int mibVersion);
    
    /**
     * MIBTree.accept calls this before visiting the tree's children, so a tree always arrives
     * before its descendants.
     */
    public void visitTreeNode(MIBTree tree, int mibVersion);
    
    public void visitLeafNode(MIBLeaf leaf, int mibVersion);
    
    public void visitTableNode(MIBTable table, int mibVersion);
    
    public void visitTableEntryNode(MIBTableEntry entry, int mibVersion);
    
    public void visitTableColumnNode(MIBLeaf column, int mibVersion);
    
    /**
     * Called by MIBTrap.accept for each trap node.
     */
    public void visitTrapNode(MIBTrap trap, int mibVersion);
}
