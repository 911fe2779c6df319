/*
 * Models one leaf of a MIB tree: a small type code plus flags, an optional default value that also
 * carries the value's policy restriction, and an SNMP default string from import. The type code
 * indexes parallel name tables to give localized, internal, byte-encoded and SNMP spellings of the
 * type. Visitors are sent to the table-column or plain-leaf callback depending on whether the
 * parent is a table entry. Deserialization moves a separately stored restriction into the default
 * value and fills in fields and properties missing from the stream.
 */
package NortaZo.FSecure.mib;

import NortaZo.FSecure.policy.PolicyRestriction;
import NortaZo.FSecure.policy.SnmpVar;
import NortaZo.FSecure.policy.impl.PolicyChoice;
import NortaZo.FSecure.policy.impl.SnmpTimeticks;
import NortaZo.util.SimpleVector;

import com.fsecure.common.lang.ObjectUtils;
import com.fsecure.common.lang.StringUtils;
import com.fsecure.common.util.ResourceUtils;

import java.io.IOException;
import java.io.ObjectInputStream;

public final class MIBLeaf extends MIBNode
{
    private static final long serialVersionUID = -1437313088833226025L;

    /**
     * This table and the three below are indexed by the same type code, so a new type must be
     * added at the same position in all four.
     */
    private static final String[] SNMP_TYPE_NAMES =
    {
        "INTEGER",
        "DisplayString",
        "IpAddress",
        "Counter",
        "Gauge",
        "TimeTicks",
        "OCTET STRING",
        "OBJECT IDENTIFIER",
        "Opaque",
        "NULL"
    };

    private static final String[] INTERNAL_TYPE_NAMES =
    {
        "Integer",
        "DisplayString",
        "IpAddress",
        "Counter",
        "Gauge",
        "Timeticks",
        "String",
        "OID",
        "Opaque",
        "Null"
    };
    /**
     * Filled once at class load with ASCII encodings of INTERNAL_TYPE_NAMES; the arrays handed out
     * by getInternalTypeNameBytes are these shared instances.
     */
    private static final byte[][] INTERNAL_TYPE_NAME_BYTES =
        new byte[INTERNAL_TYPE_NAMES.length][];

    static {
        for (int i = INTERNAL_TYPE_NAME_BYTES.length; --i >= 0;)
            INTERNAL_TYPE_NAME_BYTES[i] = StringUtils.getAsciiBytes(INTERNAL_TYPE_NAMES[i]);
    }

    /**
     * Localized display names, resolved from resources when the class loads.
     */
    private static final String[] TYPE_NAMES =
    {
        ResourceUtils.getResourceString("Integer"),
        ResourceUtils.getResourceString("DisplayString"),
        ResourceUtils.getResourceString("IPAddress"),
        ResourceUtils.getResourceString("Counter"),
        ResourceUtils.getResourceString("Gauge"),
        ResourceUtils.getResourceString("TimeTicks"),
        ResourceUtils.getResourceString("OctetString"),
        ResourceUtils.getResourceString("OID"),
        ResourceUtils.getResourceString("Opaque"),
        ResourceUtils.getResourceString("NULL")
    };

    //default leaf settings
    private byte type = 1;
    private boolean useUnicode = false;
    private boolean required = true;
    private boolean showRestrictionEditor = true;
    /**
     * Declared with the interface type, but getters cast it to the impl SnmpVar and the setter
     * only accepts that type.
     */
    private SnmpVar defVal = null;
    /**
     * Only readObject reads this; when a default value is also present, it is merged into that
     * value and cleared.
     */
    private PolicyRestriction restriction = null;

    //MIB2 import parameters
    private String snmpDefVal = null;

    //default value set for tabular MIB node type
    SimpleVector<NortaZo.FSecure.policy.impl.SnmpVar> defColumn
        = new SimpleVector<>(0);

    public MIBLeaf(MIBTree parent)
    {
        super(parent);
    }

    public MIBLeaf(MIB mib)
    {
        super(null);
        setMIB(mib);
    }

    /**
     * Leaves the parent and MIB unset.
     */
    MIBLeaf() {}

    public void accept(MibVisitor visitor, int version)
    {
        if (getParent() instanceof MIBTableEntry)
            visitor.visitTableColumnNode(this, version);
        else
            visitor.visitLeafNode(this, version);
    }

    /**
     * The default value reference is shared with the copy, not duplicated; the restriction travels
     * inside it.
     */
    void copyParam(MIBNode newNode)
    {
        super.copyParam(newNode);

        MIBLeaf newLeaf = (MIBLeaf) newNode;

        newLeaf.setDefVal(getDefVal());
        newLeaf.setSnmpDefVal(snmpDefVal);
        newLeaf.setRequired(required);
        newLeaf.setType(type);
        newLeaf.setUseUnicode(useUnicode);
        newLeaf.setShowRestrictionEditor(showRestrictionEditor);
        newLeaf.defColumn = defColumn.clone();
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        // Narrowed to a byte with no range check; a code outside 0..9 makes the name getters throw
        // ArrayIndexOutOfBoundsException.
        this.type = (byte) type;
    }

    public String getTypeName()
    {
        // For type 5 this is the localized TimeTicks name, while getInternalTypeName gives
        // "Timeticks" and getSNMPTypeName gives "TimeTicks".
        return TYPE_NAMES[type];
    }

    public String getInternalTypeName()
    {
        return INTERNAL_TYPE_NAMES[type];
    }

    public byte[] getInternalTypeNameBytes()
    {
        return INTERNAL_TYPE_NAME_BYTES[type];
    }

    public String getSNMPTypeName()
    {
        return SNMP_TYPE_NAMES[type];
    }

    public boolean isIndex()
    {
        if (getParent() != null && getParent() instanceof MIBTableEntry)
        {
            // Assumes the table entry's parent is a MIBTable; any other parent type throws
            // ClassCastException.
            MIBTable table = (MIBTable) getParent().getParent();

            if (table == null)
                return false;

            long[] indices = table.getIndexes();

            // Index columns are matched by node id; with indexes {1, 3}, a leaf with id 3 is an
            // index.
            for (long indexColumnId : indices)
                if (indexColumnId == getId())
                    return true;

            return false;
        }

        return false;
    }

    public boolean hasMultilineRepresentation()
    {
        // Kept as a node property; a missing or non-Boolean value reads as false.
        Object multiLineProp = getProperty("multiLine_f");
        if (multiLineProp instanceof Boolean)
            return ((Boolean) multiLineProp).booleanValue();
        else
            return false;
    }

    public void setMultilineRepresentation(boolean multiLine)
    {
        setProperty("multiLine_f", multiLine ? Boolean.TRUE : Boolean.FALSE);
    }

    public boolean getUseUnicode()
    {
        return useUnicode;
    }

    public void setUseUnicode(boolean useUnicode)
    {
        this.useUnicode = useUnicode;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public boolean getShowRestrictionEditor()
    {
        // type 9 is NULL
        return showRestrictionEditor && type != 9;
    }

    public void setShowRestrictionEditor(boolean showRestrictionEditor)
    {
        this.showRestrictionEditor = showRestrictionEditor;
    }

    public NortaZo.FSecure.policy.impl.SnmpVar getDefVal()
    {
        return (NortaZo.FSecure.policy.impl.SnmpVar) defVal;
    }

    public String getDefaultValue()
    {
        NortaZo.FSecure.policy.impl.SnmpVar defVal = getDefVal();
        return defVal != null ? defVal.getValue() : null;
    }

    public void setDefVal(NortaZo.FSecure.policy.impl.SnmpVar defVal)
    {
        this.defVal = defVal;
    }

    /**
     * The restriction lives inside the default value, so a leaf without a default has none.
     */
    public NortaZo.FSecure.policy.impl.PolicyRestriction getRestriction()
    {
        if (defVal == null)
            return null;

        return ((NortaZo.FSecure.policy.impl.SnmpVar) defVal).
            getPolicyRestriction();
    }

    public boolean getDefaultFinalValue()
    {
        NortaZo.FSecure.policy.impl.PolicyRestriction restriction =
            getRestriction();
        // True only when a restriction exists and is marked final.
        return restriction != null && restriction.isFinal();
    }

    public String getSnmpDefVal()
    {
        return snmpDefVal;
    }

    public void setSnmpDefVal(String defVal)
    {
        snmpDefVal = defVal;
    }

    public SimpleVector getDefColumn()
    {
        return defColumn;
    }

    public String getValueVisualRepresentation(String value)
    {
        // A choice restriction wins over the TimeTicks formatting; the first choice whose value
        // equals the input (null-safe) supplies the display text.
        if (getRestriction() instanceof PolicyChoice) {
            PolicyChoice policyChoice = (PolicyChoice) getRestriction();
            for (int i = 0; i < policyChoice.size(); ++i) {
                NortaZo.FSecure.policy.impl.SnmpVar choice = policyChoice.choiceAt(i);
                if (ObjectUtils.equal(choice.getValue(), value))
                    return choice.toString();
            }
        }

        // type 5 is TimeTicks
        else if (getType() == 5)
        {
            try
            {
                // Formats a numeric tick count; a value such as "abc" fails to parse and is
                // returned unchanged.
                return SnmpTimeticks.toString(Long.parseLong(value));
            } catch (NumberFormatException ignored)
            {
                return value;
            }
        }

        // Also reached when no choice matches.
        return value;
    }

    public boolean isTimestamp()
    {
        // Only an exact viewer class name match counts.
        return "com.fsecure.fsa.status.editors.LocalTimeEditor".equals(getViewerClassName());
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Restores the fields first, because the steps below read restriction, defVal, defColumn
        // and type.
        in.defaultReadObject();

        // move a separately stored restriction into the default value
        if (restriction != null && defVal != null)
        {
            defVal = NortaZo.FSecure.policy.impl.SnmpVar.changeRestriction(
                (NortaZo.FSecure.policy.impl.SnmpVar) defVal, getType(),
                (NortaZo.FSecure.policy.impl.PolicyRestriction) restriction);
            restriction = null;
        }

        // Streams without this field leave it null, so an empty vector is supplied.
        if (defColumn == null)
            defColumn = new SimpleVector<>(0);

        // multi-line by default only for non-Unicode OCTET STRING (6) and Opaque (8)
        if (getProperty("multiLine_f") == null)
        {
            // Reads as (not OCTET STRING and not Opaque) or Unicode: type 6 without Unicode gets
            // TRUE, type 6 with Unicode gets FALSE, type 0 gets FALSE.
            if (type != 6 &&
                    type != 8 ||
                    useUnicode)
            {
                setProperty("multiLine_f", Boolean.FALSE);
            }
            else
            {
                setProperty("multiLine_f", Boolean.TRUE);
            }
        }
    }
}
