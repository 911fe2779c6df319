package NortaZo.FSecure.mib;

/**
 * The invisible last child of a product, which holds the product's traps. It has no name.
 */
public final class MIBTrapRoot extends MIBTree {

    private static final long serialVersionUID = -8937622520286540127L;

    public MIBTrapRoot(MIBProduct product) {
        super(product);
        setId(2147483647L); // trap root ID
    }

    MIBTrapRoot() {
    }

    /**
     * Adds the trap root to its product without the name checks, as it has no name.
     */
    public void attach() throws MIBException {
        getParent().addChild(this);
    }

    /**
     * Removes the trap root as any node, then tells the product's listeners.
     */
    public void detach() {
        MIBProduct product = (MIBProduct) getParent();
        super.detach();
        product.fireTrapRootRemoved(this);
    }

    /**
     * Checks, after old trap types are converted, that every child of the latest version is a
     * trap.
     */
    void validate() throws MIBException {
        for (MIBNode child : children(getMib().getLatestVersion())) {
            if (!(child instanceof MIBTrap)) {
                throw new MIBException(MIBException.TRAPTYPE_INVALID_PLACE, child);
            }
        }
    }
}
