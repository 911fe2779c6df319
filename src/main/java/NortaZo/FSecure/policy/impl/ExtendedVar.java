package NortaZo.FSecure.policy.impl;

/**
 * A value made of other values, such as a table.
 */
public interface ExtendedVar {
}
