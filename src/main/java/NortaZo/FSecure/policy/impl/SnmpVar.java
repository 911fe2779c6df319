package NortaZo.FSecure.policy.impl;

import NortaZo.FSecure.mib.MIBLeaf;
import NortaZo.FSecure.mib.MIBNode;

import java.io.Serializable;

/**
 * A value of a MIB leaf or table cell: the value text, an optional restriction, an optional
 * visible text, and the leaf type code (0..9, as in MIBLeaf) that decides how values compare.
 */
public class SnmpVar implements NortaZo.FSecure.policy.SnmpVar, Serializable, Comparable<SnmpVar> {

    private static final long serialVersionUID = -6160360947164284627L;

    private final int type;
    private final String value;
    private final PolicyRestriction restriction;
    private String visibleValue = null;

    SnmpVar(int type, String value, PolicyRestriction restriction) {
        this.type = type;
        this.value = value;
        this.restriction = restriction;
    }

    /**
     * Makes the value for the leaf's type: an SnmpDisplayString for a DisplayString leaf.
     */
    public static SnmpVar createSnmpVar(MIBLeaf leaf, String value, PolicyRestriction restriction,
                                        String visibleValue) {
        return create(leaf.getType(), value, restriction, visibleValue);
    }

    /**
     * Gives the same value and visible text with the new restriction.
     */
    public static SnmpVar changeRestriction(SnmpVar var, int type, PolicyRestriction restriction) {
        return create(type, var.value, restriction, var.visibleValue);
    }

    private static SnmpVar create(int type, String value, PolicyRestriction restriction,
                                  String visibleValue) {
        // type 1 is DisplayString
        SnmpVar var = (type == 1) ? new SnmpDisplayString(value, restriction)
                                  : new SnmpVar(type, value, restriction);
        var.visibleValue = visibleValue;
        return var;
    }

    public String getValue() {
        return value;
    }

    public String getVisibleValue() {
        return visibleValue;
    }

    public PolicyRestriction getPolicyRestriction() {
        return restriction;
    }

    /**
     * Orders by value: numerically for INTEGER, Counter, Gauge and TimeTicks, part by part for
     * IpAddress and OBJECT IDENTIFIER, as text otherwise. A value sorts after null.
     */
    public int compareTo(SnmpVar other) {
        if (other == null) {
            return 1;
        }
        if (type == 0 || type == 3 || type == 4 || type == 5) {
            try {
                return Long.compare(Long.parseLong(value), Long.parseLong(other.value));
            } catch (NumberFormatException ex) {
                // not numbers after all: compared as text below
            }
        } else if (type == 2 || type == 7) {
            return MIBNode.getOIDComparator().compare(value, other.value);
        }
        return value.compareTo(other.value);
    }

    /**
     * The visible text, or the value when there is none.
     */
    @Override
    public String toString() {
        return (visibleValue != null) ? visibleValue : value;
    }
}
