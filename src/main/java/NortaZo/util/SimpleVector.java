package NortaZo.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Unsynchronized list with the Vector methods that the MIB classes use.
 */
public class SimpleVector<E> extends ArrayList<E> {

    private static final long serialVersionUID = 2986467695226435457L;

    public SimpleVector() {
    }

    public SimpleVector(int capacity) {
        super(capacity);
    }

    /**
     * The increment is accepted for compatibility; the list grows as an ArrayList does.
     */
    public SimpleVector(int capacity, int increment) {
        super(capacity);
    }

    public SimpleVector(Collection<? extends E> collection) {
        super(collection);
    }

    public Enumeration<E> elements() {
        return Collections.enumeration(this);
    }

    /**
     * Shallow copy: the elements themselves are shared.
     */
    @Override
    @SuppressWarnings("unchecked")
    public SimpleVector<E> clone() {
        return (SimpleVector<E>) super.clone();
    }
}
