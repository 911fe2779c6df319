package NortaZo.FSecure.mib;

import com.fsecure.common.util.ErrorLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Product class of the MIB tree.
 */

public final class MIBProduct extends MIBTree {
  /**
   * Serialized products are read back with this value; changing it breaks existing streams.
   */
  private static final long serialVersionUID = 5719833800996726512L;
	private String[] productPreloadedClasses = null;
	
	
  /**
   * Transient, so readObject recreates it. Copy-on-write iteration lets listeners add or remove
   * listeners while an event is being fired.
   */
  private transient List<TrapRootListener> trapRootListeners = new CopyOnWriteArrayList<TrapRootListener>();

  /**
   * Constructor.
   * 
   * @param parent Parent of the current node.
   */
  public MIBProduct(MIBTree parent) {
    super(parent);
    
    // super runs first; a null parent also ends here with MIBException, because only a MIBCompany
    // is accepted.
    if(!(parent instanceof MIBCompany)) {
      throw new MIBException(MIBException.PRODUCT_INVALID_PLACE);
    }
  }

  /**
   * Constructor
   * @param mib The MIB in which the node is located.
   */
  public MIBProduct(MIB mib) {
    super(mib);
  }

  MIBProduct() {
  }
  /**
   * Accepts a mib visitor
   * @param visitor The mib visitor.
   * @param version The version of the node, to what the validation is accepted.
   */
  public void accept(MibVisitor visitor, int version) {
    visitor.visitProductNode(this, version);

    visitChildren(visitor,version);
  }
  /**
   * Fills the parameters of the new node by this one.
   * @param newNode The new node.
   */
  void copyParam(MIBNode newNode) {
    super.copyParam(newNode);
    MIBProduct newProduct = (MIBProduct)newNode;
    if(productPreloadedClasses!=null) {
      // The copy gets its own array, so replacing entries in one product's array does not affect
      // the other.
      newProduct.productPreloadedClasses = new String[productPreloadedClasses.length];
      System.arraycopy(productPreloadedClasses, 0, newProduct.productPreloadedClasses,0, productPreloadedClasses.length);
    } else {
      newProduct.productPreloadedClasses = null;
    }
  }
  
  /**
   * Returns the class names to be pre-loaded for the product.
   * The names should be proper java class names containing package etc, e.g. 'my.package.myclass'.
   * 
   * @return A string array of all pre-load class names.
   */
  public String[] getProductPreloadedClasses() {
    return productPreloadedClasses;
  }

  public void setProductPreloadedClasses(String[] productPreloadedClasses) {
    if(productPreloadedClasses!=null) {
      // The caller's array is copied, so later changes to it do not reach this product.
      this.productPreloadedClasses = new String[productPreloadedClasses.length];
      System.arraycopy(productPreloadedClasses, 0, this.productPreloadedClasses,0, productPreloadedClasses.length);
    } else {
      this.productPreloadedClasses = null;
    }
  }

  public MIBTrapRoot getTrapRoot(int version) {
    // Uses super's count because this class's count hides the trap root, which is kept as the last
    // child.
    int childNumber = super.getChildrenNumber(version);
    if (childNumber > 0) {
      MIBNode trapRoot = getChildAt(childNumber - 1, version);
      if (trapRoot.getId() == 2147483647L) { // trap root ID
        return (MIBTrapRoot) trapRoot;
      } 
    }
    // If no trap root exists, one is created, attached and announced to the listeners.
    MIBTrapRoot trapRoot = new MIBTrapRoot(this);
    trapRoot.attach(); // This inserts the trap root to the children array
    fireTrapRootAdded(trapRoot); 
    return trapRoot;
  }
  
  /**
   * The trap/group node. TrapRoot is invisible node not physically saved to MIB tree!
   * @return the trap root
   */
  public MIBTrapRoot getTrapRoot() {
    return getTrapRoot(getMib().getLatestVersion());
  }
  
  /**
   * Returns the trap root, or <code>null</code> if the trap root doesn't exist.
   * @param version Version of MIB used
   * @return Node, or null if does not exist.
   */
  public MIBTrapRoot getTrapRootWithoutAttach(int version) {
    // Looks the trap root up by ID and never creates one.
    MIBNode node = getChild(2147483647L, version);
    return (node != null && node instanceof MIBTrapRoot)? (MIBTrapRoot) node : null;
  }
  
  public Enumeration<MIBNode> getChildren(final int version) {
    return new Enumeration<MIBNode>() {
      private int number = 0;
      
      public MIBNode nextElement() {
        return MIBProduct.this.getChildAt(number++, version);
      }
      
      public boolean hasMoreElements() {
        // Bounded by this class's count, so enumeration never yields the trap root.
        return number < MIBProduct.this.getChildrenNumber(version);
      }
    };
  }
  
  public int getChildrenNumber(int version) {
    int number = super.getChildrenNumber(version);
    // the trap root is not counted as a child
    if (number != 0 && super.getChildAt(number-1, version).getId() == 2147483647L) {
        number--;
      }
    return number;
  }
  
  public void updateVersion() {
    super.updateVersion();
    // getTrapRoot() creates and attaches a trap root if none exists, which also fires
    // trapRootAdded.
    getTrapRoot().updateVersion();
  }
  
  public void addTrapRootListener(TrapRootListener l) {
    trapRootListeners.add(l);
  }
  
  public void removeTrapRootListener(TrapRootListener l) {
    trapRootListeners.remove(l);
  }
  
  private void fireTrapRootAdded(MIBTrapRoot trapRoot) {
    TrapRootEvent event = new TrapRootEvent(this, trapRoot);
    for (TrapRootListener listener : trapRootListeners) {
      try {
        listener.trapRootAdded(event);
      } catch (RuntimeException ex) {
        // A failing listener is logged so the remaining listeners still receive the event.
        ErrorLog.log(ex); // Listener threw an exception, just log it, but continue running
      }
    }
  }
  
  void fireTrapRootRemoved(MIBTrapRoot trapRoot) {
    TrapRootEvent event = new TrapRootEvent(this, trapRoot);
    for (TrapRootListener listener : trapRootListeners) {
      try {
        listener.trapRootRemoved(event);
      } catch (RuntimeException ex) {
        ErrorLog.log(ex); // Listener threw an exception, just log it, but continue running
      }
    }
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    trapRootListeners = new CopyOnWriteArrayList<TrapRootListener>();
  }

	
	
  
}
