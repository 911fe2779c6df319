package NortaZo.FSecure.policy;

/**
 * A value of a MIB leaf or table cell.
 */
public interface SnmpVar {
}
