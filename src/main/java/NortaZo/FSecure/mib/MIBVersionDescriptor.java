package NortaZo.FSecure.mib;

import java.io.Serializable;

/**
 * Description and notes of one saved MIB version. Two descriptors are equal when their
 * descriptions are equal, so a version can be found by its description.
 */
final class MIBVersionDescriptor implements Serializable {

    private static final long serialVersionUID = -4422386353720593327L;

    final String description;

    final String notes;

    MIBVersionDescriptor(String description) {
        this(description, null);
    }

    MIBVersionDescriptor(String description, String notes) {
        this.description = description;
        this.notes = notes;
    }

    public boolean equals(Object object) {
        return object instanceof MIBVersionDescriptor
            && ((MIBVersionDescriptor) object).description.equals(description);
    }

    public int hashCode() {
        return description.hashCode();
    }
}
