package NortaZo.FSecure.mib;

import java.util.EventObject;

/**
 * A product's trap root was made or removed; the product is the source.
 */
public final class TrapRootEvent extends EventObject {

    private static final long serialVersionUID = -1120862962049452786L;

    private final MIBTrapRoot trapRoot;

    public TrapRootEvent(MIBProduct source, MIBTrapRoot trapRoot) {
        super(source);
        this.trapRoot = trapRoot;
    }

    public MIBTrapRoot getTrapRoot() {
        return trapRoot;
    }
}
