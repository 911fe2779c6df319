package NortaZo.FSecure.policy;

/**
 * A restriction on the values that a MIB leaf may take.
 */
public interface PolicyRestriction {
}
