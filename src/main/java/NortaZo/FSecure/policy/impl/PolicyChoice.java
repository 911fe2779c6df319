package NortaZo.FSecure.policy.impl;

/**
 * Restricts a value to one of a list of choices; a choice's visible text is its label.
 */
public class PolicyChoice extends PolicyRestriction {

    private static final long serialVersionUID = -2287470941012934513L;

    private final SnmpVar[] choices;

    public PolicyChoice(SnmpVar[] choices, boolean isFinal) {
        super(isFinal);
        this.choices = choices;
    }

    public int size() {
        return choices.length;
    }

    public SnmpVar choiceAt(int index) {
        return choices[index];
    }
}
