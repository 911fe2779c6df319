package NortaZo.FSecure.mib;

import java.util.EventListener;

/**
 * Hears when a product's trap root is made or removed.
 */
public interface TrapRootListener extends EventListener {

    public void trapRootAdded(TrapRootEvent event);

    public void trapRootRemoved(TrapRootEvent event);
}
