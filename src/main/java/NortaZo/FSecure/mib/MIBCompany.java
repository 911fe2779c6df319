package NortaZo.FSecure.mib;

/**
 * Company node, the root of the MIB tree. It has no parent; its products are its children.
 */
public final class MIBCompany extends MIBTree {

    private static final long serialVersionUID = -2715336581359542092L;

    public MIBCompany(MIB mib) {
        super(mib);
    }

    MIBCompany() {
    }

    public void accept(MibVisitor visitor, int mibVersion) {
        visitor.visitCompanyNode(this, mibVersion);
        visitChildren(visitor, mibVersion);
    }

    /**
     * Returns the first product among the children of the latest version, or null.
     */
    public MIBProduct getProduct() {
        for (MIBNode node : children(getMib().getLatestVersion())) {
            if (node instanceof MIBProduct) {
                return (MIBProduct) node;
            }
        }
        return null;
    }
}
