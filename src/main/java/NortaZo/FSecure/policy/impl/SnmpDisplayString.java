/*
 * A DisplayString value; SnmpVar.create builds one whenever the type code is 1.
 */
package NortaZo.FSecure.policy.impl;

/**
 * A DisplayString value.
 */
public class SnmpDisplayString extends SnmpVar {

    private static final long serialVersionUID = 3310949455431209893L;

    public SnmpDisplayString(String value, PolicyRestriction restriction) {
        // type 1 is DisplayString
        super(1, value, restriction);
    }
}
