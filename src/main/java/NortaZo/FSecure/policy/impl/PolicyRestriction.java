package NortaZo.FSecure.policy.impl;

import java.io.Serializable;

/**
 * A restriction on the values of a leaf. A final restriction keeps the default value fixed.
 */
public abstract class PolicyRestriction implements NortaZo.FSecure.policy.PolicyRestriction, Serializable {

    private static final long serialVersionUID = 8581227375412385040L;

    private final boolean isFinal;

    protected PolicyRestriction(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public boolean isFinal() {
        return isFinal;
    }
}
