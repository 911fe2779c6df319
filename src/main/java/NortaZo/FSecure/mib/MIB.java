package NortaZo.FSecure.mib;

import NortaZo.util.SimpleVector;

import com.fsecure.common.io.ByteArray;
import com.fsecure.common.io.ClosingUtils;
import com.fsecure.common.io.FIOException;
import com.fsecure.common.lang.FNumberFormatException;
import com.fsecure.common.lang.LongUtils;
import com.fsecure.common.util.CallTracker;
import com.fsecure.common.util.ResourceUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Main MIB class
 * This class consists of all nodes that can be found from all version
 * of MIB. It references the Company node, which has the products.
*/
public final class MIB implements Serializable {

    private static final long serialVersionUID = 4109086005609896230L;

    private String name = "MIB";
    /** Global minimum required FSA version      */
    private float fsaVersion = 0;
    /** Minimum required build of FSA   */
    private int fsaBuild = 0;
    /** Set to true if mib version uses new
        extensions/registry
    */
    private boolean useExtension = false;
    /** List of preloaded classes  class names between sharps*/
    private String [] adminPreloadedClasses = null;

    /** List of Company nodes. This structure is present ONLY if version is 1.0 !!!!!!!! */
    private Vector<MIBTree> nodes = null;
    /** List of Company nodes, that are alive now */
    private SimpleVector<MIBTree> s_nodes = null;
    /** Version of current mib   */
    private int currentVersion = 0;
    /** Description of current Version */
    private String currentVersionDescription = null;
    /** Description of version notes */
    private String currentVersionNotes = null;
    /** Vector of version descriptions */
    private SimpleVector<MIBVersionDescriptor> versionDescriptions;
    /** Global versioning list (this is list of bins of lists of nodes) */
    private SimpleVector<SimpleVector<MIBCompany>> v_alive_nodes = null;
    /** root node. There is only one company with many products under it*/
    private MIBCompany companyNode = null;

    int version = 6;

    transient int originalVersion = 6 ;

    private transient MIBStringTableLoader stringTableLoader = new MIBStringTableLoader(this);

    private long revision = 1;

      /**
       * Constructor for MIB.
       */
    public MIB() {
      currentVersionDescription = ResourceUtils.getResourceString(
            "version", 
            new Object[] { Integer.toString(currentVersion + 1) }
            );
      currentVersionNotes = "";
      versionDescriptions = new SimpleVector<MIBVersionDescriptor>();
    }

    public void accept(MibVisitor visitor, int mibVersion) {
        visitor.visitMib(this, mibVersion);
        getCompany().accept(visitor, mibVersion);
    }

    /**
     * Get name of MIB
     * @return String description of current version <CODE>MIBVersionDescriptor</CODE>
     */
    public String getName() {
      return name;
    }

    /**
     * Set name of MIB
     * @param name String description of version name <CODE>MIBVersionDescriptor</CODE>
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get minimum required fsa build
     * @return int
     */
    public int getMinFsaBuild(){
      return fsaBuild;
    }

    /**
     * Set minimum required FSA build
     * @param _fsaBuild int
     */
    public void setMinFSABuild(int _fsaBuild){
      fsaBuild = _fsaBuild;
    }
    
    /**
     * Get minimum required fsa version
     * @return float
     */
    public float getMinFsaVersion(){
      return fsaVersion;
    }

    /**
     * Set minimum required fsa version
     * @param _fsaVersion float
     */
    public void setMinFSAVersion(float _fsaVersion){
      fsaVersion = _fsaVersion;
    }

  /**
   * Check if this MIB uses extension/registraion
   * @return boolean
   */
  public boolean getUsesCustomExtensions(){
      return useExtension;
  }

  /**
   * Set/Reset MIB flag if it uses extensions /registry
   */
  public void setUsesCustomExtensions(boolean value){
      useExtension = value;
  }

    /*------------------------------------------------------------------------*/
    /* Versioning                                                             */
    /*------------------------------------------------------------------------*/

    /**
     * Get last created version number
     * @return int last(active) version number
     */
    public int getLatestVersion() {
      return currentVersion;
    }

    /**
     * Set current version description. Current version is
     * one that is never saved in version descriptions vector
     * @param description String
     */
    public void setCurrentVersionDescription(String description) {
      currentVersionDescription = description;
    }

    /**
     * Get description of currently active mib version (one, that is not yet saved)
     * Current version is always a last version
     * @return String
     */
    public String getCurrentVersionDescription() {
      return currentVersionDescription;
    }

    /**
     * Get enumeration of version descriptions
     * @return Enumeration
     */
    public Enumeration getVersions() {
        return new DescEnumeration(versionDescriptions);
    }

    /**
     * Get version number from description
     * @param description String description of version <CODE>MIBVersionDescriptor</CODE>
     * @return int version
     */
    public int getVersion(String description) {
        if (description.equals(currentVersionDescription)) return currentVersion;
        return versionDescriptions.indexOf(new MIBVersionDescriptor(description));
    }

    /**
     * Get version description from version number
     * @param version to be retrieved
     * @return String description of version <CODE>MIBVersionDescriptor</CODE>
     */
    public String getVersionDescription(int version) {
        if (version == currentVersion) return currentVersionDescription;
        return versionDescriptions.get(version).description;
    }

    /**
     * Get comment of version
     * @param version to be retrieved
     * @return String notes(could be null)
     */
    public String getVersionNotes(int version) {
        if (version == currentVersion) return currentVersionNotes;
        return versionDescriptions.get(version).notes;
    }

    /**
     * Set version(modify existing one)
     * @param description String description of version name <CODE>MIBVersionDescriptor</CODE>
     * @param version number
     */
    public void setVersionDescription(String description, int version) {
        if (version == currentVersion) {
            currentVersionDescription = description;
        } else {
            versionDescriptions.set(
                version,new MIBVersionDescriptor(
                    description,getVersionNotes(version)
                )
            );
        }
    }

    /**
     * Set comment to given version
     * @param notes String notes(could be null)
     * @param version number
     */
    public void setVersionNotes(String notes,int version){
      if (version == currentVersion) {
          currentVersionNotes = notes;
      } else {
          versionDescriptions.set(
              version,new MIBVersionDescriptor(
                  getVersionDescription(version),notes
              )
          );
      }
    }

    /**
     * Get how many versions exist
     * @return int number of existed versions
     */
    public int getVersionsNumber() {
      return versionDescriptions.size() + 1;
    }

    /**
     * Move to next version
     * Add current version to version list
     */
    public void updateVersion() {
        getCompany().updateVersion();
        versionDescriptions.add(new MIBVersionDescriptor(
            currentVersionDescription,currentVersionNotes));
        currentVersion++;
        currentVersionDescription = ResourceUtils.getResourceString(
            "version", 
            new Object[] { Integer.toString(currentVersion + 1) }
            );
        currentVersionNotes = "";
        revision = 1;//new mib version chage revision to 1.
    }

    /*------------------------------------------------------------------------*/
    /* Integrity check                                                        */
    /*------------------------------------------------------------------------*/

    public void ensureIntegrity() {
        if (companyNode == null) return; /*a MIB saved before its company was set*/
        companyNode.mib = this;
        for (int i = 0; i <= currentVersion; i ++) {
            companyNode.ensureIntegrity(i);
        }
    }

    /*------------------------------------------------------------------------*/
    /* Node stuff                                                             */
    /*------------------------------------------------------------------------*/

    /**
     * Get node with given id(as long array)
     * Example of proper id: new long[] {
     * <CODE>MIBNode.ISO,MIBNode.ORG,MIBNode.DOD,MIBNode.INTERNET,MIBNode.MGMT,
     * MIBNode.MIB,MIBNode.PRIVATE,MIBNode.ENTERPRISE,
     *  2,2,2,2</CODE>
     * }
     * @param id of node
     * @return <CODE>MIBNode</CODE>
     * @exception <CODE>MIBException</CODE>
     */
    public MIBNode getNode(long [] id, int mib_version) {
        if (id.length <= 6) return null;
        MIBNode node = getCompany();
        if (node != null && node.getId() != id[6]) return null;
        for (int i = 7; i < id.length; i ++) {
            if (node == null) return null;
            if (!(node instanceof MIBTree)) {
                return null;
            }
            node = ((MIBTree) node).getChild(id[i],mib_version);
        }
        return node;
    }

    /**
     * Get id of node from string representation it searches for digit.digit.digit.digit.digit.digit
     * Example: "1.3.6.1.4.1.10132.7.2.2"
     * @param sOID in string
     * @return <CODE>long[]</CODE> array
     */

    public static long [] parseOid(String sOID) throws FNumberFormatException {
        int len = 1;
        for (int i = sOID.indexOf('.'); i != -1; i = sOID.indexOf('.', i+1)){
	       len ++;
	    }

         long [] oid = new long[len];
	    int j = 0;
	    int last = 0;
	    
         for (int i = sOID.indexOf('.');i != -1;i = sOID.indexOf('.', last)) {
	       long id = LongUtils.parseLong(sOID, last, i);
	       
	       if( id < 0 ) {
	            throw new FNumberFormatException( Long.toString( id ) );
	       }
	       
	       oid[j++] = id;
	       last = i + 1;
	    }

	    long id = LongUtils.parseLong(sOID, last, sOID.length());

         if( id < 0 ) {
             throw new FNumberFormatException( Long.toString( id ) );
         }

  	    oid[j] = id;

         return oid;
    }

    /**
     * Get node with given id(as string)
     * Example of proper id: "1.3.6.1.4.1.10132.7.2.2"
     * @param id of node
     * @return <CODE>MIBNode</CODE>
     * @exception <CODE>MIBException</CODE>
     */
    public MIBNode getNode(String oid, int mib_version) {
        try {
            return getNode(parseOid(oid), mib_version);
        } catch (FNumberFormatException e) {
            return null;
        }
    }

    /**
     * Get last version of mib, in which node with given id existed.
     * Example of proper id: "1.3.6.1.4.1.10132.7.2.2"
     * @param id of node
     * @return int version of mib. -1 if node never existed
     * @exception <CODE>MIBException</CODE>
     */
    public int getLastVersionOfExistence(String oid) {
        int i = 0;
        try {
            long [] id = parseOid(oid);

            for (i = getLatestVersion(); i >= 0; i --)
            if (getNode(id,i) != null) break;

        } catch (FNumberFormatException e) {
            i = -1;
        }

        return i;
    }

    /**
     * Get trap with given id(as plong)
     * Error notes:
     * <UL>
     * <LI> TRAPROOT_INVALID_PLACE
     * </UL>
     * @param Trap id
     * @param mib_version we want to use
     * @return <CODE>MIBTrap</CODE>
     */
    public MIBTrap getTrap(long id, int mib_version) {
        if (companyNode == null) return null;

        MIBProduct product = companyNode.getProduct();
        if (product == null) return null;

        MIBTree root = product.getTrapRoot(mib_version);

        return (MIBTrap) root.getChild(id,mib_version);
    }

    /*------------------------------------------------------------------------*/
    /* GETTERS                                                                */
    /*------------------------------------------------------------------------*/

    /**
     * Get Company
     */
    public MIBCompany getCompany(){
        return companyNode;
    }

    /**
     * This method should be called only from MIBCompany within addCompany method !
     * This method changes companyNode without care!
     */
    void changeCompany(MIBCompany company){
        companyNode = company;
    }

    public String toString() {
        return name;
    }

    /**
     * Get original version of MIB
     */
    public int getOriginalMIBFileVersion() {
        return originalVersion;
    }

    /*------------------------------------------------------------------------*/
    /* Store restore value                                                    */
    /*------------------------------------------------------------------------*/

    private void writeObject(java.io.ObjectOutputStream out)
        throws java.io.IOException {
        version = 6;
        out.defaultWriteObject();
    }

    private void readObject(java.io.ObjectInputStream in)
        throws java.io.IOException, ClassNotFoundException  {
		
        in.defaultReadObject();
		/*set revision for >6 version MIBs no revison problems*/
        if(revision == 0) revision=1;
        
        originalVersion = version;
        stringTableLoader = new MIBStringTableLoader(this);

        /*if there are nodes in vector
        Falcon has only 1-st level nodes, that describe company
        we make sure that we have only one element in this vector*/
        if (nodes != null) {
            s_nodes = new SimpleVector<MIBTree>(nodes);nodes = null;
        }

        if (s_nodes != null) {
            MIBTree company = s_nodes.get(0);
            s_nodes = null;
            versionDescriptions = new SimpleVector<MIBVersionDescriptor>();
            currentVersionDescription = ResourceUtils.getResourceString("initialVersion"); 
            currentVersionNotes = ResourceUtils.getResourceString("convertedFrom10");
            companyNode = new MIBCompany(this);
            company.copyParam(companyNode);
            /*copy products*/
            Enumeration e = company.getChildren(getLatestVersion());
            while (e.hasMoreElements()) {
                MIBTree comp = (MIBTree) e.nextElement();
                MIBProduct node = new MIBProduct(companyNode);
                comp.copyParam(node);
                comp.cloneChildren(node,currentVersion);
                // Add preloaded classes to product
                node.setProductPreloadedClasses(adminPreloadedClasses);
                companyNode.addChild(node);
            }
            adminPreloadedClasses = null;
        } else {
            /*Falcon has only one level products, we should copy products
             directly under company*/
            if (version < 4 ) {
                if(companyNode==null) return;
                MIBTree company = companyNode;
                companyNode = new MIBCompany(this);
                company.copyParam(companyNode);
                Enumeration e = company.getChildren(getLatestVersion());
                while (e.hasMoreElements()) {
                    MIBTree comp = (MIBTree) e.nextElement();
                    MIBProduct node = new MIBProduct(companyNode);
                    comp.copyParam(node);
                    comp.cloneChildren(node,currentVersion);
                    // Add preloaded classes to product
                    node.setProductPreloadedClasses(adminPreloadedClasses);
                    companyNode.addChild(node);
                }
                adminPreloadedClasses = null;
            } else if (version < 6) {
                in.registerValidation(new InputValidator6(), 0);
            }
        }

		/*check the integrity of the mib so that we know  all the 
		parent at last we have */
        if (v_alive_nodes != null) {
            companyNode = (v_alive_nodes.get(currentVersion)).get(0);
            v_alive_nodes = null;
        }
        in.registerValidation(new IntegrityValidator(),0);
    }

    /**
     * Loads specified string table and updates existing strings in this MIB version or
     * creates new strings in previous version if specified by string table.
     */
    public void loadStringTable(final String fileName, final List<StringTableError> badEntries)
                                  throws IOException, StringTableFormatException {
        stringTableLoader.load(fileName, badEntries);
    }

    /**
     * Get current revision number of this MIB version
     */
    public long getRevision() {
        return revision;
    }

    /**
     * Increments revision number of this MIB version for example after string table loading is completed
     * but doesn't create new MIB version.
     */
    public void incrementRevision() {
        revision++;
    }

    public static MIBHeader loadHeader(final ObjectInputStream ois)
                                 throws IOException, ClassCastException, ClassNotFoundException {
        try {
            final Object object = ois.readObject();

            if (object instanceof MIBHeader) {
                return (MIBHeader) object;
            }

            final MIB mib = (MIB) object;

            return new MIBHeader(mib);
        }
        catch (NegativeArraySizeException ex) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("mibIsCorrupted"), ex,
                                   ResourceUtils.getResourceString("mibIsCorrupted"));
        } catch (RuntimeException ex) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("loadHeaderInternalError", new Object[] {ex} ), ex,
                                   ResourceUtils.getResourceString("loadHeaderInternalError", new Object[] {ex}));
        }
    }

    /**
     * Load mib from one of current class' jar resources (this is for backward compatibility)
     */
    public static MIB loadMibFromResource(final String resourceName) {
        return loadMibFromResource(CallTracker.getCallerClass(), resourceName);
    }

    public static MIB loadMibFromResource(final Class owner, final String resourceName) {
        return loadMibFromInternalStream(ResourceUtils.getResourceStream(owner, resourceName));
    }
    public static MIB loadMib(final byte[] mibBytes) {
        return loadMibFromInternalStream(new ByteArray(mibBytes).getInputStream());
    }

    public static MIB loadMibFromInternalStream(final InputStream inputStream) {
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(inputStream);

            return loadMib(in);
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
        finally {
            ClosingUtils.closeQuietly(in);
        }
    }

    public static MIB loadMib(final ObjectInputStream ois)
                        throws IOException, ClassCastException, ClassNotFoundException {
        try {
            Object object = ois.readObject();
            if (object instanceof MIBHeader) {
                object = ois.readObject();
            }

            return (MIB) object;
        }
        catch (EOFException ex) {
            throw new UnexpectedEndOfDataException(ResourceUtils.getDefaultResourceString("unexpectedEnd"), ex,
                                                      ResourceUtils.getResourceString("unexpectedEnd"));
        }
    }

    /*------------------------------------------------------------------------*/
    /* Classes                                                                */
    /*------------------------------------------------------------------------*/

    private class DescEnumeration implements Enumeration {
        private final Enumeration descEnum;
        private final SimpleVector descriptions;
        private int counter;

        DescEnumeration(final SimpleVector descriptions) {
            this.descriptions = descriptions;
            descEnum = descriptions.elements();
            counter = 0;
        }

        public boolean hasMoreElements() {
            return descEnum.hasMoreElements() || (counter == descriptions.size());
        }

        public Object nextElement() {
            counter ++;
            if (counter == descriptions.size() + 1) return currentVersionDescription;
                return ((MIBVersionDescriptor) descEnum.nextElement()).description;
        }
    }

    private class InputValidator6 implements ObjectInputValidation {

        public void validateObject() throws InvalidObjectException {
            if(companyNode==null) return;

            if (version < 5) {
                //Workaround for old mibs, where trap types were saved in wrong place
                SimpleVector<MIBNode> vec = new SimpleVector<MIBNode>();
                Enumeration<MIBNode> e = companyNode.getProduct().getChildren(getLatestVersion());

                while (e.hasMoreElements()) {
                    vec.add(e.nextElement());
                }

                Enumeration<MIBNode> e1 = vec.elements();

                while (e1.hasMoreElements()) {
                    MIBNode ob = e1.nextElement();
                    if (ob instanceof MIBTrapType) {
                        companyNode.getProduct().removeChild(ob);
                        ob.setParent(companyNode.getProduct().getTrapRoot());
                        ob.attach();
                    }
                }
            }

            if (version < 6 ) {
                if(currentVersion>0){ /*It is possible that MIB is empty*/
                    MIBTrapRoot root = companyNode.getProduct().getTrapRoot(currentVersion-1);
                    Enumeration e = root.getChildren(currentVersion-1);
                    /*Trap types in a previous version cannot be converted*/
                    while(e.hasMoreElements())
                        if(e.nextElement() instanceof MIBTrapType) throw new MIBException(MIBException.CONVERSION_ERROR);
                }

                SimpleVector<MIBTrap> v = new SimpleVector<MIBTrap>();
                SimpleVector<MIBNode>  vv = new SimpleVector<MIBNode>();

                MIBTrapRoot root = companyNode.getProduct().getTrapRoot();
                Enumeration<MIBNode> e = root.getChildren(getLatestVersion());

                while (e.hasMoreElements()) {
                    vv.add(e.nextElement());
                }

                Enumeration<MIBNode> e1 = vv.elements();

                while (e1.hasMoreElements()) {
                    MIBNode ob = e1.nextElement();
                    if (ob instanceof MIBTrapType) {
                        MIBTrapType parent = (MIBTrapType) ob;

                        Enumeration<MIBNode> ei = parent.getChildren(getLatestVersion());
                        while (ei.hasMoreElements()) {
                            MIBTrap t = (MIBTrap) ei.nextElement();
                            v.add(t);
                        }
                        root.removeChild(parent);
                    }
                }

                root = companyNode.getProduct().getTrapRoot();
                Enumeration<MIBTrap> e2 = v.elements();
                while(e2.hasMoreElements()) {
                    MIBTrap t = e2.nextElement();
                    t.setParent(root);
                    t.setTrapNo(t.getAutoNumber());
                    t.attach();
                }
                root.validate();
            }

            version = 6;
        }
    }

    private class IntegrityValidator implements ObjectInputValidation {

        public void validateObject() throws InvalidObjectException {
            ensureIntegrity();
        }
    }
}
