package NortaZo.FSecure.mib;

import NortaZo.util.SimpleVector;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 *  Represents a subtree in the {@link MIB}.
 *
 *  <p>Subtrees have names, OIDs, and they can, and do, contain
 *  other MIBNode-tree objects.
 */
public class MIBTree extends MIBNode {
    
    private static final long serialVersionUID = 4997863641279363481L;
    
    /**
     * One shared empty list fills every dead-children slot when writing.
     */
    private static final SimpleVector EMPTY_VECTOR = new SimpleVector(0, 1);
    
    /**
     * These stream field names must stay unchanged, or existing files lose their children on
     * reading.
     */
    private static final String SERIAL_FIELD_CHILDREN           = "children";
    private static final String SERIAL_FIELD_S_CHILDREN         = "s_children";
    private static final String SERIAL_FIELD_ALIVE_CHILDREN      = "v_alive_children";
    private static final String SERIAL_FIELD_DEAD_CHILDREN       = "v_dead_children";
    
    /**
     * Defines the stream layout. Only alive and dead children are written. "children" and
     * "s_children" are read to support older files.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
        new ObjectStreamField(SERIAL_FIELD_CHILDREN,          Vector.class),
        new ObjectStreamField(SERIAL_FIELD_S_CHILDREN,        SimpleVector.class),
        new ObjectStreamField(SERIAL_FIELD_ALIVE_CHILDREN,     SimpleVector.class),
        new ObjectStreamField(SERIAL_FIELD_DEAD_CHILDREN,      SimpleVector.class)
    };
    
    
    // Vector of vectors, indexed by MIB version; each element holds the
    // children alive in that version. If elements of two versions are the
    // same vector instance, the children are the same in both versions.
    protected SimpleVector<SimpleVector<MIBNode>> v_alive_children;  
    
    
    /**
     *  Creates new <code>MIBTree</code> node with given parent tree.
     */
    public MIBTree(MIBTree parent) {
        super(parent);
    }
    
    
    public MIBTree(MIB mib) {
        super(null);
        setMIB(mib);
    }
    
    
    MIBTree() {}
    
    
    /**
     * Used by MibVisitors.
     */
    @Override
    public void accept(MibVisitor visitor, int mibVersion) {
        // Pre-order traversal: the tree itself is visited before its children.
        visitor.visitTreeNode(this, mibVersion);
        visitChildren(visitor, mibVersion);
    }
    
    
    protected final void visitChildren(MibVisitor visitor, int mibVersion){
        for (MIBNode node : children(mibVersion)) {
            node.accept(visitor, mibVersion);
        }
    }
    
    
    /**
     * Reflects current MIBTree and all alive children.
     *
     * @return root node of an instance of the reflected tree.
     */
    @Override //from MIBNode
    public final MIBNode reflectNode(MIBTree parent, int version) {
        MIBTree newTree = (MIBTree) super.reflectNode(parent, version);
        
        // Must run before reflectChildren. That step writes reflected children into newTree's
        // lists, which therefore have to be clones and not this tree's own lists.
        reflectHistory(newTree);
        reflectChildren(newTree, version);
        return newTree;
    }
    
    /**
     * Copies all old MIBNode versions from current node to destination.
     *
     * @param newTree New tree where is versions data is references to current tree.
     */
    final void reflectHistory(MIBTree newTree) {
        // Uses set, so newTree's vector must already have a slot for every version from
        // creationVersion up.
        SimpleVector<MIBNode> previousClone = v_alive_children.get(creationVersion).clone();
        newTree.v_alive_children.set(creationVersion, previousClone);
        for (int i = creationVersion + 1; i < v_alive_children.size(); i++) {
            // Keeps the sharing pattern. If versions 2 and 3 share one list and version 4 has its
            // own, newTree's versions 2 and 3 share one clone and version 4 gets another.
            if (v_alive_children.get(i) != v_alive_children.get(i-1)) {
                previousClone = v_alive_children.get(i).clone();
            }
            newTree.v_alive_children.set(i, previousClone);
        }
    }
    
    /**
     * Reflects, that is creates children with different version parameter
     * for all alive children with given version
     * @param newTree root to which to create children
     * @param version version used to choose children to reflect, and version used when creating children.
     */
    final void reflectChildren(MIBTree newTree, int version) {
        // indexOf in this tree matches the position in newTree, because the clone keeps the same
        // order. Every version sharing that clone sees the replacement.
        Enumeration<MIBNode> e = getChildren(version);
        while (e.hasMoreElements()) {
            MIBNode child = e.nextElement();
            // create a clone for every child
            newTree.v_alive_children.get(version).set(indexOf(child, version),
                    child.reflectNode(newTree, version));
        }
    }
    
    
    /**
     * Creates a deep clone of current node and MIBTree children.
     *
     * @return the cloned node.
     */
    @Override
    public final MIBNode cloneNode(MIBTree parent, int version) {
        MIBTree newTree = (MIBTree) super.cloneNode(parent, version);
        cloneChildren(newTree, version);
        return newTree;
    }
    
    
    /**
     * Creates clones of all children of the given version and adds them
     * to the given tree.
     */
    protected final void cloneChildren(MIBTree newTree, int version) {
        Enumeration<MIBNode> e = getChildren(version);
        while(e.hasMoreElements()) {
            MIBNode child = e.nextElement();
            // addChild inserts into newTree's latest version, sorted by id, whatever version is
            // being cloned.
            newTree.addChild(child.cloneNode(newTree, version));
        }
    }
    
    
    /**
     * Rebuilds data vector to have all list sizes equal to current version.
     */
    public void updateVersion() {
        int version = getMib().getLatestVersion();
        
        // Only subtrees alive in the latest version are updated, and always before this node.
        Enumeration e = getChildren(version);
        while (e.hasMoreElements()) {
            Object object = e.nextElement();
            if (object instanceof MIBTree) {
                ((MIBTree) object).updateVersion();
            }
        }
        // The new last slot reuses the latest list instance. Later edits copy it before changing
        // it, so the two versions stay separate.
        v_alive_children.add(v_alive_children.get(version));
    }
    
    
    /**
     * Globally sets MIB pointer and parent pointer to current tree.
     * Should be needed if children are imported from another MIB file.
     *
     * @param version MIB version to operate on.
     */
    public void ensureIntegrity(int version) {
        Enumeration<MIBNode> children = getChildren(version);
        while(children.hasMoreElements()) {
            MIBNode node = children.nextElement();
            // Recursively re-links mib and parent for every child alive in this version.
            node.mib = mib;
            node.setParent(this);
            
            if(node instanceof MIBTree) ((MIBTree)node).ensureIntegrity(version);
        }
    }
    
    
    /**
     * Returns the children nodes of the given version as an enumeration.
     *
     * @return an enumeration of children.
     */
    public Enumeration<MIBNode> getChildren(int version) {
        // Fails for versions before the node's creation version, because those slots are null.
        return v_alive_children.get(version).elements();
    }
    
    /**
     * Returns the children nodes of the given version.
     *
     * @return an iterable of children.
     */
    public Iterable<MIBNode> children(int version) {
        // Returns the live list, not a copy. Changing it alters every version that shares the
        // instance.
        return v_alive_children.get(version);
    }
    
    /**
     * Returns the children of this node.
     *
     * @return the list of children of the given version.
     */
    public List<MIBNode> getChildrenAsList(int version) {
        return v_alive_children.get(version);
    }
    
    
    /**
     * Returns &quot;N&quot; children nodes as a array of {@link
     * MIBNode}'s.
     *
     * @return an array of given objectType, containing all the children as
     *         elements.
     */
    public <T extends MIBNode> T[] getChildrenAsArray(int version, T[] a) {
        List<MIBNode> childList = getChildrenAsList(version);
        return childList.toArray(a);
    }
    
    
    /**
     * Returns the number of children in this tree.
     *
     * @return the number of child nodes that belong to this tree.
     */
    public int getChildrenNumber(int version) {
        return getChildrenAsList(version).size();
    }
    
    /**
     * Searches &quot;id&quot; from children of
     * current node.
     *
     * @param id to search.
     *
     * @return the search result.
     */
    public final MIBNode getChild(long id, int version) {
        // Linear scan that returns the first child with this id.
        List<MIBNode> list=getChildrenAsList(version);
        if(list != null) {
            for(MIBNode node : list) {
                if (node.getId() == id) {
                    return node;
                }
            }
        }
        // child not found
        return null;
    }
    
    
    /**
     * Searches &quot;N&quot;th <code>MIBNode</code> from children of
     * current node.
     *
     * @param i position of <code>MIBNode</code>.
     *
     * @return the search result
     *
     * @see java.util.Vector#elementAt
     */
    public final MIBNode getChildAt(int i, int version) {
        // A version past the last slot gives null instead of an exception. Null slots below
        // creationVersion are handled by the check that follows.
        if (version >= v_alive_children.size()) {
            return null;
        }
        List<MIBNode> list = getChildrenAsList(version);
        if(list != null && i < list.size()) {
            return list.get(i);
        }
        return null;
    }
    
    
    /**
     * Searches &quot;name&quot; from children of
     * current node.
     *
     * @param name to search.
     *
     * @return the search result.
     */
    public final MIBNode getChild(String name, int version) {
        List<MIBNode> list = getChildrenAsList(version);
        // Searches from the end and compares toString() with the name, so with duplicate names the
        // last match wins.
        for(int i = list.size(); --i >= 0; ) {
            MIBNode node = list.get(i);
            if(node.toString().equals(name))
                return node;
        }
        // child not found
        return null;
    }
    
    
    /**
     * Searches position of the given <code>MIBNode</code> object.
     *
     * @param child the <code>MIBNode</code> to find.
     *
     * @return the position or -1 if not found.
     *
     * @see java.util.Vector#indexOf
     */
    public final int indexOf(MIBNode child, int version) {
        return getChildrenAsList(version).indexOf(child);
    }
    
    
    /**
     * Searches &quot;id&quot;.
     *
     * @param id to search.
     *
     * @return the position of <code>MIBNode</code> with given id or -1.
     *
     * @see java.util.Vector#indexOf
     */
    public final int indexOf(long id, int version)
    {
        // Scans the list twice: once to find the child, once for its position.
        MIBNode child = getChild(id, version);
        int index = -1;
        
        if(child != null) {
            List list = getChildrenAsList(version);
            if(list != null)
                index = list.indexOf(child);
        }
        return index;
    }
    
    
    /**
     * Adds a new <code>MIBNode</code> to the list automatically sorted
     * by ID's.
     *
     * @param node a <code>MIBNode</code> to add.
     */
    void addChild(MIBNode node) {
        int version = getMib().getLatestVersion();
        // Copy-on-write: if the latest list is shared with an older version, clone it first so
        // older versions keep their children. The search starts at creationVersion because earlier
        // slots are null.
        for(int i = this.creationVersion; i < version; ++i) {
            if (v_alive_children.get(version) ==
                    v_alive_children.get(i)) {
                // copy of all alive children
                v_alive_children.set(version, v_alive_children.get(version).clone());
                break;
            }
        }
        
        int index = 0;
        Enumeration<MIBNode> e = getChildren(version);
        while(e.hasMoreElements()) {
            // Keeps ascending id order. A node whose id equals an existing one goes before it.
            // Example: ids 1,3,5 and a new 3 gives index 1.
            if(e.nextElement().getId() < node.getId()) {
                index++;
            } else break;
        }
        v_alive_children.get(getMib().getLatestVersion()).add(index, node);
    }
    
    /**
     * Tells whether MIBNode can be deleted from MIBTree or not.
     * @param node node to check
     * @return true if node can be deleted, false otherwise.
     */
    boolean canBeDeleted(MIBNode node) {
        // check can we delete this node.
        return node.getCreationVersion() == getMib().getLatestVersion();
    }
    
    /**
     * Removes a <code>MIBNode</code> from the list.
     *
     * @param node the <code>MIBNode</code> to remove.
     * @throws MIBException when tries to remove node with creation version older than last.
     *                      That essentially causes data missing from previous versions.
     */
    void removeChild(MIBNode node) {
        // Only nodes created in the latest version can be removed. Any other node throws
        // NODE_CANNOT_BE_DELETED before anything is changed.
        if (!canBeDeleted(node)) {
            throw new MIBException(MIBException.NODE_CANNOT_BE_DELETED, node);
        }
        int version = getMib().getLatestVersion();
        for(int i = this.creationVersion; i < version; ++i) {
            if (v_alive_children.get(version) ==
                    v_alive_children.get(i)) {
                // copy of all alive children
                v_alive_children.set(version, v_alive_children.get(version).clone());
                break;
            }
        }
        v_alive_children.get(getMib().getLatestVersion()).remove(node);
    }
    
    
    /**
     * Replaces a node in the list with a new node.
     * @param node new child in the list.
     * @param index index of node in the list.
     * @param version node version to replace.
     */
    void changeChild(MIBNode node, int index, int version) {
        // Checks versions both older and newer than the target, because updateVersion makes newer
        // slots share older lists.
        for(int i = this.creationVersion; i < v_alive_children.size(); ++i) {
            if (i != version) {
                if (v_alive_children.get(version) ==
                        v_alive_children.get(i)) {
                    // copy of all alive children
                    v_alive_children.set(version, v_alive_children.get(version).clone());
                    break;
                }
            }   
            
        }
        v_alive_children.get(version).set(index, node);
    }
    
    /**
     * Locate and bind the corresponding MIB.
     */
    @Override
    final void setMIB(MIB mib) {
        super.setMIB(mib);
        
        v_alive_children = new SimpleVector<SimpleVector<MIBNode>>();

        // Leaves slots 0 to latest-1 null and gives the latest version an empty list, for latest+1
        // slots in total.
        for (int i=0; i<getMib().getLatestVersion(); i++) {
            v_alive_children.add(null);
        }
        v_alive_children.add(new SimpleVector<MIBNode>());
    }
    
    
    /**
     * Inserts this <code>MIBTree</code> node to the proper tree or root.
     */
    @Override
    public void attach()
    throws MIBException {
        // traverse through the tree to check SNMP id's
        traverseNode(this);
        
        // SNMP names in the whole subtree, this node included, are checked before the node is
        // attached.
        super.attach();
    }
    
    
    private void traverseNode(MIBNode node)
    throws MIBException {
        if(!node.isValidSnmpName(node.getSnmpName()))
            throw new MIBException(MIBException.WRONG_SNMPNAME, node);
        if(node instanceof MIBTree) {
            Enumeration<MIBNode> e = ((MIBTree)node).getChildren(mib.getLatestVersion());
            while (e.hasMoreElements())
                traverseNode(e.nextElement());
        }
    }
    
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        ObjectOutputStream.PutField fields = out.putFields();
        
        // Trimmed so no spare capacity is written.
        v_alive_children.trimToSize();
        fields.put(SERIAL_FIELD_ALIVE_CHILDREN, v_alive_children);
        
        int size = v_alive_children.size();
        // One empty entry per version, keeping the dead-children field the same length as the
        // alive one.
        SimpleVector deadChildren = new SimpleVector(size);
        for(int i = 0; i < size; i++) {
            deadChildren.add(EMPTY_VECTOR);
        }
        
        // The serial field DEAD_CHILDREN is no longer used; for backwards
        // compatibility it is saved with empty vectors.
        fields.put(SERIAL_FIELD_DEAD_CHILDREN, deadChildren);
        
        out.writeFields();
    }
    
    
    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream.GetField fields = in.readFields();
        
        Vector children = (Vector)fields.get(SERIAL_FIELD_CHILDREN, null);
        SimpleVector<MIBNode> s_children = (SimpleVector)fields.get(SERIAL_FIELD_S_CHILDREN, null);
        v_alive_children = (SimpleVector)fields.get(SERIAL_FIELD_ALIVE_CHILDREN, null);
        
        // Precedence: a legacy "children" Vector wins, then "s_children". Either one becomes the
        // only slot, version 0, and replaces any alive-children data.
        if (children != null) {
            // data vectors are serialized with different names, so code below always handles itself.
            s_children = new SimpleVector<MIBNode>(children);
        }
        if (s_children != null) {
                v_alive_children = new SimpleVector<SimpleVector<MIBNode>>();
                v_alive_children.add(s_children);
            }
        
        // Re-sorts the version-0 list by ascending id, because addChild assumes the list is
        // sorted. The MIB's version still reads 0 while its trees are read (serialization sets
        // primitive fields after object fields), so a tree made later, with no version-0 list, is
        // skipped.
        if(getMib().version == 0 && v_alive_children.get(0) != null) {
            boolean needNext;
            // bubble sort children of version zero lists
            do {
                needNext = false;
                Enumeration<MIBNode> e = v_alive_children.get(0).elements();
                if (e.hasMoreElements()) {
                    int index = 1;
                    MIBNode prevElement = e.nextElement();
                    while(e.hasMoreElements()) {
                        MIBNode curElement = e.nextElement();
                        // On a swap, prevElement stays the larger node so it keeps moving forward.
                        // Example: ids 3,1,2 become 1,2,3 in one pass, and a second pass finds no
                        // swap and stops.
                        if(prevElement.getId() > curElement.getId()) {
                            v_alive_children.get(0).set(index-1, curElement);
                            v_alive_children.get(0).set(index, prevElement);
                            needNext = true;
                        } else {
                            prevElement = curElement;
                        }
                        index++;
                    }
                }
            } while(needNext);
        }
    }
}
