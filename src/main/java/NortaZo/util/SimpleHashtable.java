package NortaZo.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Unsynchronized map with the Hashtable methods that the MIB classes use.
 */
public class SimpleHashtable<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = -3524375418745316628L;

    public SimpleHashtable(int capacity) {
        super(capacity);
    }

    public Enumeration<K> keys() {
        return Collections.enumeration(keySet());
    }

    /**
     * Shallow copy: the keys and values themselves are shared.
     */
    @Override
    @SuppressWarnings("unchecked")
    public SimpleHashtable<K, V> clone() {
        return (SimpleHashtable<K, V>) super.clone();
    }
}
