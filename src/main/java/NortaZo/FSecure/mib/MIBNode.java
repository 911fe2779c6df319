package NortaZo.FSecure.mib;

import NortaZo.util.SimpleHashtable;

import com.fsecure.common.lang.FNumberFormatException;
import com.fsecure.common.lang.IntegerUtils;
import com.fsecure.common.util.Oid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Abstract superclass for all MIB nodes.
 * <p>
 * Different objects in the MIB are (indirectly) derived from MIBNode. The nodes are characterized by name, unique numeric identifier and
 * localization resources. Some nodes might be so called invisible, e.g. the trap/group node, which should not exist physically in the MIB
 * but handled by the MIB API in a special way. The static method getOIDComparator can be used to compare objects by their OID, expects strings
 * or long[] arrays.
 */
public abstract class MIBNode implements Serializable {
  /**
   * Created on the first call to getOIDComparator and shared by every later call; the comparator's
   * equals relies on this single shared instance.
   */
  private static Comparator oidComparator = null;

  /** Increment, when adding a new branch number. */
  private static final int AUTO_ID_INC = 10;

  /**
   * Company Id in numbered mode.
   */
  public static final String ENTERPRISES_OID = Oid.ENTERPRISES_OID.getNumberedString();

  public static final String SETTINGS_BRANCH_ID = "1";

  public static final String STATISTICS_BRANCH_ID = "2";

  public static final String OPERATIONS_BRANCH_ID = "3";

  public static final String PRIVATE_BRANCH_ID = "4";

  /*
   * Old MIB browser property constants
   */
  public static final byte READ_ONLY = 0;

  public static final byte READ_WRITE = 1;

  public static final byte WRITE_ONLY = 2;

  public static final byte NOT_ACCESSIBLE = 3;

  public static final byte MANDATORY = 0;

  public static final byte OPTIONAL = 1;

  public static final byte OBSOLETE = 2;

  public static final byte DEPRECATED = 3;

  /*
   * Native access control constants
   */
  /**
   * Allow read/write.
   */
  public static final byte _READ_WRITE = 2;

  /**
   * Allow read only.
   */
  public static final byte _READ_ONLY = 3;

  /**
   * Allow write only.
   */
  public static final byte _WRITE_ONLY = 4;

  /**
   * Not readable or writable.
   */
  public static final byte _NOT_ACCESSIBLE = 5;

  /**
   * Serialized MIB nodes are read back with this value; changing it makes existing streams fail to
   * deserialize.
   */
  private static final long serialVersionUID = 6514869124734409365L;

  /**
   * The descendant node in the latest version.
   */
  protected transient MIBNode descendant = null;

  /**
   * Node specific additional properties.
   */
  private SimpleHashtable<String, Object> properties = new SimpleHashtable<String, Object>(5);

  /**
   * Temp properties are used during operations like node checking. They are not needed during normal use.
   */
  private transient SimpleHashtable<String, Object> tempProperties = null;

  /** The name of the node. */
  private String name = "";

  /** The parent node. */
  private MIBTree parent;

  /** The ID of the node derived from its OID. */
  private long ID = 0;

  /**
   * The version in which this node was created.
   */
  int creationVersion = 0;

  /**
   * Tells if the node is on user edition mode.
   */
  protected transient boolean taken = false;

  /**
   * The version in which this node was taken.
   */
  protected transient int takeVersion = -1;

  /**
   * The node, from where the taken is reflected.
   */
  protected transient MIBNode predecessor = null;

  /**
   * The help text lines of the node.
   */
  private String helpText = "";

  /**
   * The MIB where the node resides.
   */
  MIB mib = null;

  /**
   * The child-only object id of the node, without numeric mode.
   */
  private transient String shortOid = null;

  /**
   * The OID of the node in the whole tree.
   */
  private transient String oid = null;

  /**
   * the class name for custom editor. If null, the default editor is used.
   */
  private String adminEditorClassName = null;

  /**
   * the class name for custom status viewer. If null, the default viewer is used.
   */
  private String statusViewerClassName = null;

  /**
   * The name of node in SNMP properties.
   */
  private String snmpName = "";

  /**
   * Access value from SNMPv1 MIB datat types.
   */
  private byte access = 0;

  /**
   * Status value from SNMPv1 MIB datat types.
   */
  private byte status = 0;

  /**
   * Description in human readable mode.
   */
  private String description = "";

  /**
   * Native access control. The default value allows read/write access of the node.
   */
  private byte _access = _READ_WRITE;
  
  /** Locazized name of the node. */
  private transient String localizedName = null;
  
  /**
   * Constructor
   */
  protected MIBNode() {
  }

  /**
   * Constructor.
   * 
   * @param parent The parent of the node.
   */
  protected MIBNode(MIBTree parent) {
    this.parent = parent;
    if (parent != null) {
      // A node with a parent must share the parent's MIB, because its creation version is read
      // from that MIB just below.
      if (parent.getMib() == null) {
        throw new NullPointerException("internal exception: cannot set MIB root");
      }
      this.setMIB(parent.getMib());
      // A new node is stamped with the MIB's latest version at construction time.
      this.setCreationVersion(this.getMib().getLatestVersion());
    }
  }

  /**
   * Accepts a mib visitor.
   * 
   * @param visitor The mib visitor.
   * @param version The version of the node, to what the validation is accepted.
   */
  public void accept(MibVisitor visitor, int version) {
    // implemented only in children
  }

  /**
   * The method create a reflection of the current MIBNode. The reflection doesn't
   * have any relation to the commited deeper structure, that's why you have to attach the reflection to a MIB structure in the function
   * parameter.
   * 
   * @param _parent The parent of the node.
   * @param version The version of the node until which the validation is enabled.
   * @return Newly created node.
   */
  public MIBNode reflectNode(MIBTree _parent, int version) {
    MIBNode newNode;
    try {
      // Every concrete subclass needs an accessible no-argument constructor; any reflection
      // failure is wrapped in a MIBException.
      newNode = (MIBNode) getClass().newInstance();
    } catch (Exception ex) {
      throw new MIBException(MIBException.UNKNOWN_ERROR, ex);
    }
    this.copyParam(newNode);
    newNode.parent = _parent;
    // Links this node forward to its reflection; getDescendant returns it from now on.
    this.descendant = newNode;
    return newNode;
  }

  /**
   * Make a deep clone of the current object.
   * 
   * @param _parent The parent of the node.
   * @param version The version of the node until which the validation is enabled.
   * @return The deep cloned node.
   */
  public MIBNode cloneNode(MIBTree _parent, int version) {
    MIBNode newNode;
    try {
      newNode = (MIBNode) getClass().newInstance();
    } catch (Exception ex) {
      throw new MIBException(MIBException.UNKNOWN_ERROR, ex);
    }
    this.copyParam(newNode);
    newNode.parent = _parent;
    // Without a parent, the MIB copied by copyParam is kept, so one of the two must supply a MIB
    // before the version is read.
    if (_parent != null) {
      newNode.setMIB(_parent.getMib());
    }
    // Unlike reflectNode, a clone counts as created in the MIB's latest version, not the source's
    // version.
    newNode.creationVersion = newNode.mib.getLatestVersion();
    this.descendant = newNode;
    return newNode;
  }

  /**
   * Fills the parameters of the new node by this one.
   * 
   * @param newNode The new node.
   */
  void copyParam(MIBNode newNode) {
    newNode.setMIB(this.mib);
    newNode.properties = this.properties.clone();
    newNode.creationVersion = this.creationVersion;
    newNode.access = this.access;
    newNode.description = this.description;
    newNode.helpText = this.helpText;
    newNode.ID = this.ID;
    newNode.name = this.name;
    newNode.localizedName = this.localizedName;
    newNode.snmpName = this.snmpName;
    newNode.status = this.status;
    newNode._access = this._access;
    newNode.adminEditorClassName = this.adminEditorClassName;
    newNode.statusViewerClassName = this.statusViewerClassName;
  }

  /**
   * Returns the descendant of the current node.
   * 
   * @return The descendant of the node.
   */
  public final MIBNode getDescendant() {
    return descendant;
  }

  /**
   * Sets a property for the node
   * 
   * @param name Name of the property.
   * @param object Object to be stored with the property.
   */
  public void setProperty(String name, Object object) {
    // A null value removes the key, so the table never holds null values.
    if (object == null) {
      properties.remove(name);
    } else {
      properties.put(name, object);
    }
  }

  /**
   * Retrieves a property of this node.
   * 
   * @param name Name of the property.
   * @return An Object containing the property.
   */
  public Object getProperty(String name) {
    return properties.get(name);
  }

  /**
   * Removes an object from the hashtable.
   * 
   * @param key Key for the object to remove.
   */
  public void removeProperty(String key) {
    properties.remove(key);
  }

  /**
   * Returns an enumeration of the all the property keys of this item.
   * 
   * @return Keys in an enumeration.
   */
  public Enumeration<String> enumerateProperties() {
    return properties.keys();
  }

  /**
   * Removes all the properties from the item.
   */
  public void removeAllProperties() {
    properties.clear();
  }

  /**
   * Returns the name of the node.
   * 
   * @return Name of the node.
   */
  public final String getName() {
    // localizedName is transient, so after deserialization this falls back to the stored name
    // until it is set again.
    return localizedName != null ? localizedName : name;
  }

  /**
   * Returns the non-localized name of the node.
   * 
   * @return Name of the node.
   */
  public final String getNonLocalizedName() {
    return name;
  }

  /**
   * Returns the non localized name of the node
   * 
   * @param name Name of the node
   */
  public final void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the localized name of the node.
   * 
   * @param localizedName The localized name.
   */
  public void setLocalizedName(String localizedName) {
    this.localizedName = localizedName;
  }

  /**
   * Returns a string representation of the node. This function has been overloaded in key places by subclasses. Objects of type MIBNode, can
   * be added to the JList objects without needing to subclass the items.
   */
  @Override
  public String toString() {
    return getName();
  }

  /**
   * Checks the name validity of the object in respect of the tree which is the parent of the object. The validation takes into account the
   * current state of the MIB. The name in an object is valid if the parent of the object has no other direct children with the same name.
   * Name MUST be valid before attaching the node to the tree. Name CAN be invalid during creation, editing, or some other unattached state!!!
   * The name is invalid, if a brother node has the same name and connected to the tree. You can simulate the state it will be reached when the
   * mib field will set to the value of the current version. But the exception is when you create the first node in the MIB, that is the
   * company, it's name must be unique in the mib.
   * 
   * @param name Name to be tested.
   * @param version The version of the node until which the validation is enabled.
   * @return Boolean value of the name validity
   */
  public boolean isValidName(String name, int version) {
    // Blank names are rejected; a null name throws here.
    if (name.trim().isEmpty()) {
      return false;
    }

    boolean valid = true;

    if (this.getParent() != null) {
      Enumeration<MIBNode> e = this.getParent().getChildren(version);
      while (e.hasMoreElements()) {
        MIBNode node = e.nextElement();
        // Siblings are compared by getName(), so a localized name takes part in the check. The
        // node being edited and its predecessor are both excluded, so an edit does not clash with
        // the node it replaces.
        if (!this.isItMe(node) && node.getName().equals(name)) {
          valid = false;
        }
      }
    } else {
      // A parentless node is treated as the company and is checked only against the MIB's current
      // company.
      if ((this.getMib().getCompany() != null) && !this.isItMe(this.getMib().getCompany())
          && this.getMib().getCompany().getName().equals(name)) {
        valid = false;
      }
    }
    return valid;
  }

  /**
   * Checks the name validity of the object in respect of the tree which is the parent of the object. The validation takes into account the
   * current state of the MIB. The name in an object is valid if the parent of the object has no other direct children with the same name.
   * Name MUST be valid before attaching the node to the tree. Name CAN be invalid during creation, editing, or some other unattached state!!!
   * The name is invalid, if a brother node has the same name and connected to the tree. You can simulate the state it will be reached when the
   * mib field will set to the value of the current version. But the exception is when you create the first node in the MIB, that is the
   * company, it's name must be unique in the mib.
   * 
   * @param name Name to be tested.
   * @return Boolean value of the name validity
   */
  public boolean isValidName(String name) {
    return isValidName(name, this.getMib().getLatestVersion());
  }

  /**
   * Checks the snmp name validity of the object in MIB. An empty snmp name is accepted. Otherwise the snmp name is valid, if the first letter
   * of the name is lower case letter and all the following chars are letters, digits, underscore or hyphen signs. White spaces are not
   * allowed. In addition, the name must be unique in the MIB.
   * 
   * @param snmpName Name to be tested.
   * @param version The version of the node until which the validation is enabled.
   * @return Boolean value of the name validity.
   */
  public boolean isValidSnmpName(String snmpName, int version) {
    // A blank SNMP name is valid and skips the uniqueness scan.
    if (snmpName.trim().isEmpty()) {
      return true;
    }
    if (!Character.isLowerCase(snmpName.charAt(0))) {
      return false;
    } else {
      // Character.isLetter and isDigit accept any Unicode letter or digit, not only ASCII.
      for (int i = 0; i < snmpName.length(); i++) {
        if (!(Character.isLetter(snmpName.charAt(i)) || Character.isDigit(snmpName.charAt(i)) || (snmpName.charAt(i) == '_') || (snmpName
            .charAt(i) == '-'))) {
          return false;
        }
        if (snmpName.charAt(i) == ' ') {
          return false;
        }
      }
      // Uniqueness is checked across the whole tree below the company, using the trimmed name.
      if ((this.getMib().getCompany() != null)) {
        if (!this.traverseNode(this.getMib().getCompany(), snmpName.trim(), version)) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Checks the snmp name validity of the object in MIB. An empty snmp name is accepted. Otherwise the snmp name is valid, if the first letter
   * of the name is lower case letter and all the following chars are letters, digits, underscore or hyphen signs. White spaces are not
   * allowed. In addition, the name must be unique in the MIB.
   * 
   * @param snmpName SNMP Name to be tested.
   * @return Boolean value of the snmpName validity.
   */
  public boolean isValidSnmpName(String snmpName) {
    return isValidSnmpName(snmpName, this.getMib().getLatestVersion());
  }

  /**
   * Depth-first over the children visible in the given version; returns false at the first other
   * node with the same SNMP name.
   */
  private boolean traverseNode(MIBTree node, String snmpName, int version) {
    Enumeration<MIBNode> e = node.getChildren(version);
    while (e.hasMoreElements()) {
      MIBNode child = e.nextElement();
      if (!this.isItMe(child) && child.getSnmpName().equals(snmpName)) {
        return false;
      }
      if (child instanceof MIBTree) {
        if (!traverseNode((MIBTree) child, snmpName, version)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Returns a pointer to the parent of the current node.
   * 
   * @return Parent of the current node.
   */
  public MIBTree getParent() {
    return this.parent;
  }

  /**
   * Sets a new parent to the current object.
   * 
   * @param parent Parent of the current node
   */
  public final void setParent(MIBTree parent) {
    this.parent = parent;
  }

  /**
   * Returns the ID number of this object.
   * 
   * @return ID number of the node.
   */
  public final long getId() {
    return this.ID;
  }

  /**
   * Sets the ID of this object.
   * 
   * @param id ID of the node.
   */
  public final void setId(long id) {
    // Both cached OID strings are derived from the ID, so they are cleared before it changes.
    oid = null;
    shortOid = null;
    ID = id;
  }

  /**
   * Checks the ID validity of the object in respect of the parent object. The validation takes into account the current state of the MIB. ID
   * in an object is valid if it is positive and the parent of the object has no other child with the same ID number. The trap root ID is
   * always valid. A node without parent is checked against the company of the MIB.
   * 
   * @param id Id to be tested
   * @return Boolean value of the id validity
   */
  public final boolean isValidID(long id) {
    // Zero and negative IDs are never valid.
    if (id < 1) {
      return false;
    }
    // The trap root ID is accepted before the sibling scan, so it never conflicts.
    if (id == 2147483647L) { // TRAP_ROOT_ID
      return true;
    }
    boolean valid = true;

    if (this.getParent() != null) {
      // Siblings are taken from the latest version, whatever version the node was taken in.
      Enumeration<MIBNode> e = this.getParent().getChildren(mib.getLatestVersion());
      while (e.hasMoreElements()) {
        MIBNode node = e.nextElement();
        if (!this.isItMe(node) && (node.getId() == id)) {
          valid = false;
        }
      }
    } else {
      if ((this.getMib().getCompany() != null) && !this.isItMe(this.getMib().getCompany())
          && (this.getMib().getCompany().getId() == id)) {
        valid = false;
      }
    }
    return valid;
  }

  /**
   * Returns an automatically generated ID value for this object. The ID number created will be the same number as the number in
   * the end of the OID string. The ID is the ID of the parent's last child incremented by 10, or the last child's ID if this node is
   * the last child. Without parent, the ID is 10.
   * 
   * @return Id Automatically generated ID
   */
  public final long getAutoID() {
    long id;
    MIBTree parent = this.getParent();
    if (parent != null) {
      long lastId = 0;
      int mibVersion = this.getMib().getLatestVersion();
      // For a MIBProduct parent this count leaves out the trap root, so its ID is never taken as
      // the last ID.
      int childrenNumber = parent.getChildrenNumber(mibVersion);
      if (childrenNumber > 0) {
        lastId = parent.getChildAt(childrenNumber - 1, mibVersion).getId();
      }
      // Example: if the last child has ID 40, the result is 50. If this node is already the last
      // child, the result is 40. With no children, or a last ID of 0 or less, the result is 10.
      if (lastId > 0) {
        if (!this.isItMe(parent.getChildAt(childrenNumber - 1, mibVersion))) {
          id = lastId + AUTO_ID_INC;
        } else {
          id = lastId;
        }
      } else {
        id = AUTO_ID_INC;
      }
    } else {
      // A parentless node (the company) always gets 10.
      id = AUTO_ID_INC;
    }
    return id;
  }

  /**
   * Sets the version in which the current node was created.
   * 
   * @param version The creation version of the node.
   */
  public final void setCreationVersion(int version) {
    this.creationVersion = version;
  }

  /**
   * Returns the version in which the current node was created.
   * 
   * @return The creation version of the node.
   */
  public final int getCreationVersion() {
    return this.creationVersion;
  }

  /**
   * returns whether the current node was created in the latest version of the MIB.
   * 
   * @return True if the node is fresh.
   */
  public final boolean isNewBorn() {
    return (this.creationVersion == this.getMib().getLatestVersion());
  }

  /**
   * The method creates a MIBNode, what is the current node of the latest MIB, and adapting it to the specified version. Beacause of this
   * method, all the MIBNodes are having a MIBNode for each version, and all of the nodes have a version until which they exists.
   * 
   * @param version The version of the MIB, until the reflection node is available.
   * @return The new created MIBNode.
   */
  public MIBNode takeEdit(int version) {
    MIBNode reflection;
    // The reflection starts with this node's parameters and parent; reflectNode also makes it this
    // node's descendant.
    reflection = this.reflectNode(this.getParent(), version);
    reflection.taken = true;
    reflection.takeVersion = version;
    reflection.predecessor = this;
    return reflection;
  }

  /**
   * Submits a MIBNode, what was taken earlier from a MIBNode to enable editing of the mib node.
   */
  public void submitEdit() {
    // This is a no-op unless the node came from takeEdit and still has its predecessor.
    if (this.taken && this.predecessor != null) {
      // Names are validated against the version the node was taken in.
      if (!this.isValidName(this.getName(), this.takeVersion)) {
        throw new MIBException(MIBException.WRONG_NAME, this);
      }
      if (!this.isValidSnmpName(this.getSnmpName(), this.takeVersion)) {
        throw new MIBException(MIBException.WRONG_SNMPNAME, this);
      }
      if (this.getParent() == null) {
        // A company whose ID changed can only be submitted while its take version is still the
        // latest.
        if ((this.getId() != this.predecessor.getId()) && (this.takeVersion != this.getMib().getLatestVersion())) {
          throw new MIBException(MIBException.UNKNOWN_ERROR, this);
        }
        this.getMib().changeCompany((MIBCompany) this);
      } else {
        // With an unchanged ID, the node replaces its predecessor at the predecessor's position in
        // the take version.
        if (this.getId() == this.predecessor.getId()) {
          // NrOfChild may change because of deleted edited MIBNodes,
          // so find correct place to update node
          this.getParent().changeChild(this, this.getParent().indexOf(this.predecessor, this.takeVersion), this.takeVersion);
        } else {
          // Remove edited MIBNode
          if (this.takeVersion == this.getMib().getLatestVersion()) {
            // detach drops a column from its table's index list, so the list is kept from before
            MIBTable table = (this.getParent() instanceof MIBTableEntry) ? (MIBTable) this.getParent().getParent() : null;
            long[] indexes = (table != null) ? table.getIndexes().clone() : null;
            this.predecessor.detach();

            // attach new node
            try {
              this.attach();
            } catch (MIBException ex) {
              // Detach/Attach is not a transaction, restore the predecessor
              this.predecessor.attach();
              if (table != null) {
                table.setIndexes(indexes);
              }
              throw ex;
            }
            // if table index
            if (table != null) {
              // Table index entries holding the old ID are rewritten to the new ID, e.g. [3, 5]
              // with 5 changed to 12 becomes [3, 12].
              for (int ix = 0; ix < indexes.length; ix++) {
                if (indexes[ix] == this.predecessor.getId()) {
                  indexes[ix] = this.getId();
                }
              }
              table.setIndexes(indexes);
            }
            // Note - we succeeded, otherwise exception would be thrown above
          } else {
            throw new MIBException(MIBException.UNKNOWN_ERROR, this);
          }

        }
      }
      // The take state is cleared only on success; if a validation throws, the node stays taken
      // and can be corrected and submitted again.
      this.taken = false;
      this.takeVersion = -1;
      this.predecessor = null;
    }
  }

  /**
   * Adds a node to the tree as a child. The method attempts to check, if the name and the id settings of the node are valid. If not, a
   * MIBException is thrown.
   * 
   * @throws MIBException If the node is invalid.
   */
  public void attach() throws MIBException {
    // Checks run in this order: SNMP name, then (for nodes with a parent) name, then ID, then the
    // table limit. The first failure throws and nothing is added.
    if (!this.isValidSnmpName(this.getSnmpName())) {
      throw new MIBException(MIBException.WRONG_SNMPNAME, this);
    }
    if (this.getParent() == null) {
      // A parentless node becomes the MIB's company; a node that is not a MIBCompany fails the
      // cast here.
      this.getMib().changeCompany((MIBCompany) this);
    } else {
      if (!this.isValidName(this.getName())) {
        throw new MIBException(MIBException.WRONG_NAME, this);
      }

      if (!this.isValidID(this.getId())) {
        throw new MIBException(MIBException.WRONG_ID, this);
      }
      if (this.getParent() instanceof MIBTable) {
        // Tables node can have only one child
        if (this.getParent().getChildrenNumber(this.getMib().getLatestVersion()) >= 1) {
          throw new MIBException(MIBException.TOO_MANY_ENTRIES, this);
        }
      }
      this.getParent().addChild(this);
    }
  }

  /**
   * Removes a node from the tree. If the current node can not be deleted, because there is a reference to it in the tree, than a
   * MIBException will be thrown. The code block below shows an example on the usage of the method.
   * 
   * <pre>
   * try {
   *   node.detach();
   * } catch (MIBException ex) {
   *   // Do exception handling here
   * }
   * </pre>
   * 
   * @throws MIBException If the node cannot be deleted
   */
  public void detach() {
    // A parentless node (the company) cannot be detached.
    if (this.getParent() == null) {
      throw new MIBException(MIBException.NOT_ENOUGHT_COMPANIES, this);
    }
    if (this.canBeDetached()) {
      if (this.getParent() instanceof MIBTable) {
        // The single child of a table cannot be removed.
        if (this.getParent().getChildrenNumber(this.getMib().getLatestVersion()) <= 1) {
          throw new MIBException(MIBException.NOT_ENOUGHT_ENTRIES, this);
        }
      }
      // if table index, remove index
      if (this.getParent() instanceof MIBTableEntry) {
        MIBTable table = (MIBTable) this.getParent().getParent();
        long[] indexes = table.getIndexes();
        int indexesLength = indexes.length;
        // Only the first index equal to this ID is removed, e.g. [3, 5, 7] without 5 becomes [3,
        // 7].
        if (indexesLength > 0) {
          for (int i = 0; i < indexesLength; i++) {
            if (indexes[i] == this.ID) {
              long[] newIndices = new long[indexesLength - 1];
              if (i > 0) {
                System.arraycopy(indexes, 0, newIndices, 0, i);
              }
              if (i < indexesLength - 1) {
                System.arraycopy(indexes, i + 1, newIndices, i, indexesLength - i - 1);
              }
              table.setIndexes(newIndices);
              break;
            }
          }
        }
      }
      this.getParent().removeChild(this);
    } else {
      throw new MIBException(MIBException.NODE_CANNOT_BE_DELETED, this);
    }
  }

  /**
   * Checks if the node can be detached from the MIB tree.
   * 
   * @return True if the node can be deleted.
   */
  public boolean canBeDetached() {
    MIBTree parent = this.getParent();
    // a node without parent is considered detachable,
    // otherwise the parent decides
    return (parent == null) || parent.canBeDeleted(this);
  }

  /**
   * Returns longer help text of the node.
   * 
   * @return longer help text
   */
  public final String getHelpText() {
    return this.helpText;
  }

  /**
   * Sets longer help text for the node.
   * 
   * @param text longer help text
   */
  public final void setHelpText(String text) {
    this.helpText = text;
  }

  void setMIB(MIB mib) {
    this.mib = mib;
  }

  public final MIB getMib() {
    return this.mib;
  }

  /**
   * Returns the child-only object id of the node, without numeric mode.
   * 
   * @return The child-only object id of the node.
   */
  public String getShortOid() {
    // Cached until setId clears it. Built recursively from the root; e.g. a parent short OID "7.3"
    // and ID 10 give "7.3.10".
    if (this.shortOid == null) {
      if (this.getParent() != null) {
        this.shortOid = this.getParent().getShortOid() + '.' + Long.toString(this.getId());
      } else {
        this.shortOid = Long.toString(this.getId());
      }
    }
    return this.shortOid;
  }

  /**
   * Returns the entire OID of the node.
   * 
   * @return The whole OID of the node.
   */
  public String getOid() {
    if (this.oid == null) {
      // The full OID is the enterprises prefix, a dot, and the short OID.
      this.oid = ENTERPRISES_OID + '.' + this.getShortOid();
    }
    return this.oid;
  }

  /**
   * Checks whether the node is in SETTINGS branch.
   * 
   * @return <code>true</code> if the node is in SETTINGS branch.
   */
  public boolean isUnderSettings() {
    return this.isUnderBranch(SETTINGS_BRANCH_ID);
  }

  /**
   * Checks whether the node is in STATISTICS branch.
   * 
   * @return <code>true</code> if the node is in STATISTICS branch.
   */
  public boolean isUnderStatistics() {
    return this.isUnderBranch(STATISTICS_BRANCH_ID);
  }

  /**
   * Checks whether the node is in OPERATIONS branch.
   * 
   * @return <code>true</code> if the node is in OPERATIONS branch.
   */
  public boolean isUnderOperations() {
    return this.isUnderBranch(OPERATIONS_BRANCH_ID);
  }

  /**
   * Checks whether the node is in PRIVATE branch
   * 
   * @return <code>true</code> if the node is in PRIVATE branch.
   */
  public boolean isUnderPrivate() {
    return this.isUnderBranch(PRIVATE_BRANCH_ID);
  }

  private boolean isUnderBranch(String branchId) {
    // Requires the MIB to have a company with a product.
    String branchOid = this.getMib().getCompany().getProduct().getShortOid() + '.' + branchId;
    String nodeOid = this.getShortOid();
    // Checking for equality or the prefix plus a dot keeps branch "x.1" from matching node "x.10".
    return nodeOid.equals(branchOid) || nodeOid.startsWith(branchOid + '.');
  }

  /**
   * Gets root-to-this path.
   * 
   * @return Array of nodes on the path from the root to this node, starting from root.
   */
  public final MIBNode[] getPathToRoot() {
    // count
    int count = 0;
    // The first pass counts the nodes so the array can be filled from the end; the root ends up at
    // index 0 and this node at the last index.
    for (MIBNode n = this; n != null; n = n.parent) {
      count++;
    }
    MIBNode[] path = new MIBNode[count];
    int i = count - 1;
    for (MIBNode n = this; n != null; n = n.parent) {
      path[i--] = n;
    }
    return path;
  }

  /**
   * Gets editor (class) name for the node.
   * 
   * @return editor classname
   * @see #setEditorClassName(String)
   */
  public final String getEditorClassName() {
    return this.adminEditorClassName;
  }

  /**
   * Sets the class name of the custom editor of the node. The default action is to create editor automatically. The editor classname is used
   * to create an instance using reflection.
   * <p>
   * Note: The default editor is used in MIB family XML reflection! The editor name is only for information passing.
   * 
   * @param editorClass The classname of the editor.
   */
  public final void setEditorClassName(String editorClass) {
    this.adminEditorClassName = editorClass;
  }

  /**
   * Gets status viewer classname for the node.
   * 
   * @return viewer classname
   * @see #setViewerClassName(String)
   */
  public final String getViewerClassName() {
    return this.statusViewerClassName;
  }

  /**
   * Sets the class name of the custom status viewer of the node. The default action is to create status viewer automatically.
   * The status viewer classname is used to create an instance using reflection.
   * <p>
   * Note: The default editor is used in MIB family XML reflection! The status viewer name is only for information passing.
   * 
   * @param viewerClass The classname of the status viewer class.
   */
  public final void setViewerClassName(String viewerClass) {
    this.statusViewerClassName = viewerClass;
  }

  /**
   * Gets the SNMP name of the node.
   * 
   * @return The SNMP name of the node.
   */
  public final String getSnmpName() {
    return this.snmpName;
  }

  /**
   * Sets the SNMP name of the node.
   * 
   * @param snmpName The SNMP name of the node.
   */
  public final void setSnmpName(String snmpName) {
    this.snmpName = snmpName;
  }

  /**
   * Gets an internal access value for the node.
   * 
   * @return An access value for the node.
   */
  public final byte getAccess() {
    return this.access;
  }

  /**
   * Sets an internal access value for the node. Note: this value is separate from the native access control used by isVisible().
   * 
   * @param access An access value for the node.
   */
  public final void setAccess(byte access) {
    this.access = access;
  }

  /**
   * Gets an internal status of the node.
   * 
   * @return The internal status of the node.
   */
  public final byte getStatus() {
    return this.status;
  }

  /**
   * Sets an internal status for the node.
   * 
   * @param status Status for the node.
   */
  public final void setStatus(byte status) {
    this.status = status;
  }

  /**
   * Gets the description of the node.
   * 
   * @return Description of the node.
   */
  public final String getDescription() {
    return this.description;
  }

  /**
   * Sets the description of the node.
   * 
   * @param description Description of the node.
   */
  public final void setDescription(String description) {
    this.description = description;
  }

  /**
   * Returns whether the node is visible according to its native access value.
   * 
   * @return <code>true</code>, if the native access is <code>_READ_WRITE</code> or <code>_READ_ONLY</code>, or the node is the firewall
   *         default security level node.
   * @see MIBNode#setVisible(boolean)
   */
  public final boolean isVisible() {
      boolean visible = _access == _READ_WRITE || _access == _READ_ONLY;
      // _WRITE_ONLY and _NOT_ACCESSIBLE hide a node, except the one node matched by
      // isFwDefaultSecurityLevel.
      if (!visible && isFwDefaultSecurityLevel()) {
          visible = true;
        }
     return visible;
  }

  private boolean isFwDefaultSecurityLevel() {
    // The cheap ID and parent checks run first, so the short OID string is built only for
    // candidate nodes.
    return ID == 20 && parent!= null && parent.getId() == 30 && "2213.25.1.30.20".equals(getShortOid());
  }

/**
   * Sets the native access value of the node.
   * 
   * @param visible true, to set read/write access.
   *             false, to set write only access, which hides the node.
   */
  public final void setVisible(boolean visible) {
    // Only _READ_WRITE and _WRITE_ONLY are ever set here; the other native access values are not
    // reachable through this setter.
    if (visible) {
      _access = _READ_WRITE;
    } else {
      _access = _WRITE_ONLY;
    }
  }

  private boolean isItMe(MIBNode node) {
    // Compares by identity; during an edit, the predecessor counts as this node, so validation
    // ignores the original being replaced.
    return (node == this.predecessor || node == this);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    oid = null;

    // make sure the properties table exists after deserialization
    if (properties == null) {
      properties = new SimpleHashtable<String, Object>(5);
    }
  }

  /**
   * Robust OID comparator that compares based on Strings or long arrays. Can compare the OIDs represented as strings and also as OIDs
   * represented as long[] arrays.
   * 
   * @return Comparator for OIDs.
   */
  public static Comparator getOIDComparator() {
    if (MIBNode.oidComparator == null) {
      MIBNode.oidComparator = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
          // The type of o1 decides the branch, so both arguments must be of the same kind;
          // otherwise the cast throws ClassCastException.
          if (o1 instanceof long[]) {

            long[] oid1 = (long[]) o1;
            long[] oid2 = (long[]) o2;
            int oid1len = oid1.length;
            int oid2len = oid2.length;
            int i = 0;
            for (; (i < oid1len) && (i < oid2len); i++) {
              if (oid1[i] < oid2[i]) {
                return -1;
              }
              if (oid1[i] > oid2[i]) {
                return 1;
              }
            }
            // After a common prefix, the shorter OID sorts first, e.g. {1, 3} < {1, 3, 6}.
            if (oid1len == oid2len) {
              return 0;
            }
            if (i == oid1len) {
              return -1;
            }
            return 1;
          } else {
            // Strings are compared numerically per component, so "1.9" < "1.10". StringTokenizer
            // skips empty components, so "1..2" compares equal to "1.2".
            String oid1 = (String) o1;
            String oid2 = (String) o2;
            StringTokenizer st1 = new StringTokenizer(oid1, ".");
            StringTokenizer st2 = new StringTokenizer(oid2, ".");
            while (st1.hasMoreTokens() && st2.hasMoreTokens()) {
              String id1s = st1.nextToken();
              String id2s = st2.nextToken();
              int id1, id2;
              try {
                id1 = IntegerUtils.parseInt(id1s);
              } catch (FNumberFormatException ex) {
                // Components that do not parse as int are reported as IllegalArgumentException.
                throw new IllegalArgumentException("invalid OID part: " + id1s, ex);
              }
              try {
                id2 = IntegerUtils.parseInt(id2s);
              } catch (FNumberFormatException ex) {
                throw new IllegalArgumentException("invalid OID part: " + id2s, ex);
              }
              if (id1 > id2) {
                return 1;
              }
              if (id1 < id2) {
                return -1;
              }
            }
            if (st1.hasMoreTokens()) {
              return 1;
            }
            if (st2.hasMoreTokens()) {
              return -1;
            }
            return 0;
          }
        }

        @Override
        public final boolean equals(Object obj) {
          // Equal only to the shared comparator instance.
          return obj == MIBNode.oidComparator;
        }
      };
    }
    return MIBNode.oidComparator;
  }

  /**
   * for internal purposes only.
   * 
   * @param propertyName The name of the property.
   * @return The value of the property.
   */
  public final Object getTempProperty(String propertyName) {
    // Temp properties are transient and created lazily, so reads before any set return null.
    if (tempProperties != null) {
      return tempProperties.get(propertyName);
    }
    return null;
  }

  /**
   * for internal purposes only.
   * 
   * @param propertyName The name of the property.
   * @param propertyValue The value of the property.
   */
  public final void setTempProperty(String propertyName, Object propertyValue) {
    // A null value removes the key, and it never creates the table.
    if (propertyValue != null) {
      if (tempProperties == null) {
        tempProperties = new SimpleHashtable<String, Object>(2);
      }
      tempProperties.put(propertyName, propertyValue);
    } else {
      if (tempProperties != null) {
        tempProperties.remove(propertyName);
      }
    }
  }

  /**
   * For internal purposes only.
   * 
   * @param propertyName name of temp property to be removed
   */
  public void removeTempProperty(String propertyName) {
    if (tempProperties != null) {
      tempProperties.remove(propertyName);
    }
  }

  /**
   * Returns true if node is visible, and all every ancestor.
   * 
   * @return Returns true if node is visible, otherwise returns false.
   */
  public final boolean isShowing() {
    MIBNode node = this;

    // Walks up to the root; any hidden ancestor makes the node not showing.
    while (node != null) {
      if (!node.isVisible()) {
        return false;
      }
      node = node.getParent();
    }
    return true;
  }
}
