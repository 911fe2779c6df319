package NortaZo.FSecure.mib;

import com.fsecure.common.lang.FNumberFormatException;
import com.fsecure.common.lang.IntegerUtils;
import com.fsecure.common.util.ResourceUtils;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 *  Represents trap definition in the {@link MIB}.
 */
public final class MIBTrap extends MIBNode {
    
    /**
     * Fixed stream identifier. Changing it makes previously saved MIB files unreadable.
     */
    private static final long serialVersionUID = 4900036042040417009L;
    
    /**
     * -1 means no legacy value. Only streams in the old format, which stored the trap number here,
     * bring any other value.
     */
    private int trapNo = -1;     // only used for reading obsolete fileformat
    private String message = null;
    
    
    /**
     *  Creates new <code>MIBTrap</code> node with given parent tree.
     */
    public MIBTrap(MIBTree parent) {
        super(parent);
        // parent must be a trap root
        if(parent != null && !(parent instanceof MIBTrapRoot))
            throw new MIBException(MIBException.TRAP_INVALID_PLACE);
    }
    
    
    /**
     * Builds a trap with no parent. attach later places it under the product's trap root.
     */
    public MIBTrap(MIB mib) {
        super(null);
        setMIB(mib);
        setCreationVersion(mib.getLatestVersion());
    }
    
    MIBTrap() {}
    
    
    /**
     * Used by MibVisitors.
     */
    @Override
    public void accept(MibVisitor visitor, int mibVersion) {
        visitor.visitTrapNode(this, mibVersion);
    }
    
    
    /**
     * Copies node specific parameters to new MIBTrap node.
     */
    @Override
    void copyParam(MIBNode newNode) {
        super.copyParam(newNode);
        MIBTrap newTrap = (MIBTrap) newNode;
        // The String is immutable, so sharing it keeps the copy and the original apart.
        newTrap.message = message;
    }
    
    
    /**
     * Returns the trap number.
     *
     * @return the trap number.
     */
    public long getTrapNo() {
        // The trap number is the node id, so setTrapNo changes the id that trees use for lookup
        // and ordering.
        return getId();
    }
    
    
    /**
     * Sets the trap number.
     *
     * @param trapNo a number.
     */
    public void setTrapNo(long trapNo) {
        setId(trapNo);
    }
    
    
    /**
     *  Returns a text message representing the trap.
     *
     *  @return the trap message.
     */
    public String getMessage() {
        return message;
    }
    
    
    /**
     *  Returns a text message representing the trap.
     *
     *  The optional parameters defined in the <code>params</code> array
     *  will be inserted by replacing parameters `%1', `%2', and so
     *  on, in the message.
     *
     *  @param params[] array of <code>String</code> objects;
     *                  the actual parameters to be inserted
     *                  in the trap message.
     *
     *  @return the compiled trap message.
     */
    public String getMessage(String[] params) throws IllegalArgumentException {
        // A message that was never set reaches message.indexOf as null and fails there.
        return parametrizeMessage(message, params);
    }
    
    
    /**
     *  Parametrises given message with given parameters.
     *
     *  @param message a parametrised message, e.g.
     *                 "this is %2 message with %1 parameter".
     *                 '%' character is preserved in the message by
     *                 two adjacent '%' characters.
     *  @param params an array with parameters to be inserted in place
     *                of parameter placeholders in the message. Parameters
     *                are indexed starting from 1, not from 0.
     *
     *  @return the parametrised message.
     */
    public static String parametrizeMessage(String message,
            String[] params) throws IllegalArgumentException {
        // With no default, any placeholder outside 1..params.length throws
        // IllegalArgumentException.
        return parametrizeMessage(message, params, null);
    }
    
    
    /**
     *  Parametrises the given message with the given parameters.
     *
     *  <p>Use the following notation: %x &mdash; where x is the
     *  parameter number in the message string. Parameters are indexed
     *  starting from 1, not from 0.
     *
     *  @param message a parametrised message, e.g.
     *                 "this is %2 message with %1 parameter".
     *                 '%' character is preserved in the message by
     *                 two adjacent '%' characters.
     *
     *  @param params an array with parameters to be inserted in place
     *                of parameter placeholders in the message.
     *
     *  @param defaultParamValue a parameter to use in place of all parameter
     *                           placeholders that do not match an actual
     *                           parameter. If <code>null</code>,
     *                           {@link IllegalArgumentException} will be
     *                           thrown if a nonexistent parameter is
     *                           encountered.
     *
     *  @return the parametrised message.
     */
    public static String parametrizeMessage(String message,
            String[] params, String defaultParamValue) throws IllegalArgumentException {
        try {
            // params must be non-null even when the message has no placeholders, because its
            // length is read first.
            int paramNum = params.length;
            // After "%%" collapses to "%", the search resumes past the kept '%', so it is never
            // parsed again. Example: "100%% done" gives "100% done".
            for(int i = message.indexOf('%'); i != -1;
                    i = message.indexOf('%', i + 1)) {
                // A '%' as the last character has nothing after it and is rejected.
                if (i >= message.length()-1)
                    throw new IllegalArgumentException
                    (ResourceUtils.getResourceString
                     ("invalidParamDef", new Object[]{message}));
                if (message.charAt(i+1) == '%') {
                    // the string is preserved in the text as "%%", so,
                    // create one string without the latter '%'.
                    message = message.substring(0, i) + '%'
                              + message.substring(i + 2);
                } else if (Character.isDigit(message.charAt(i+1))) {
                    // find the number following '%' character
                    int j;
                    // Takes every consecutive digit, so "%12" refers to parameter 12, not
                    // parameter 1 followed by "2".
                    for (j = i+2; j < message.length() &&
                            Character.isDigit(message.charAt(j));
                            j++);
                    // An FNumberFormatException from parsing is turned into invalidParamDef by the
                    // catch at the end.
                    int paramInd = IntegerUtils.parseInt
                                   (message.substring(i + 1, j));
                    String param;
                    // Placeholders are 1-based, so "%0" is always out of range; a null
                    // parameter counts as a nonexistent one.
                    if (paramInd > paramNum || paramInd < 1 || params[paramInd - 1] == null) {
                        if (defaultParamValue == null) {
                            throw new IllegalArgumentException
                            (ResourceUtils.getResourceString
                             ("invalidParamNum",
                              new Object[]{Integer.toString(paramNum)}));
                        }
                        param = defaultParamValue;
                    } else {
                        param = params[paramInd - 1];
                    }
                    // Example: "%2 of %1" with {"a", "b"} becomes "b of a".
                    message = message.substring(0, i) + param +
                              message.substring(j);
                    // jump to the last character of the inserted param so
                    // that the next search starts right after it and the
                    // param itself is never rescanned
                    i += param.length() - 1;
                } else {
                    // A '%' followed by anything other than a digit or a second '%' is a malformed
                    // placeholder.
                    throw new IllegalArgumentException
                    (ResourceUtils.getResourceString
                     ("invalidParamDef", new Object[]{message}));
                }
            }
        } catch(FNumberFormatException ex) {
            throw new IllegalArgumentException
            (ResourceUtils.getResourceString
             ("invalidParamDef", new Object[]{message}), ex);
        }
        // A message with no '%' comes back unchanged.
        return message;
    }
    
    
    /**
     * Sets the trap message.
     *
     * @param message the message to set as a trap message.
     */
    public void setMessage(String message) {
        this.message = message;
    }
    
    
    /**
     * Looks for a number which can be used as an id for a new tree child.
     *
     * @return a valid id.
     */
    public long getAutoNumber() {
        return getAutoID();
    }
    
    
    /**
     * Tests if specified trap number is acceptable.
     *
     * @param trapNo a number to be tested.
     *
     * @return <code>true</code> if specified node is valid and false
     *         otherwise.
     */
    public boolean isValidTrapNo(long trapNo) {
        return isValidID(trapNo);
    }
    
    
    /**
     * Inserts this <code>MIBTrap</code> node to the proper trap root.
     */
    @Override
    public void attach()
    throws MIBException {
        // find proper trap root
        setParent(getMib().getCompany().getProduct().getTrapRoot());
        
        // setParent has already run, so a failed check leaves the parent pointer set. Only
        // addChild is skipped.
        if(!(getParent() instanceof MIBTrapRoot))
            throw new MIBException(MIBException.TRAP_INVALID_PLACE, this);
        if(!isValidName(getName()))
            throw new MIBException(MIBException.WRONG_NAME, this);
        if(!isValidTrapNo(getTrapNo()))
            throw new MIBException(MIBException.WRONG_TRAPNO, this);
        
        // The child is added only after the parent, name and number checks all pass.
        getParent().addChild(this);
    }
    
    
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
        // Moves a trap number read from an old file into the node id.
        if (trapNo != -1) {
            // This is only to be compatible with files created
            // with the old MIBTrap definition, which had trapNo field
            setTrapNo(trapNo);
            // Resets the field so the next write stores -1 and a later read does not overwrite the
            // id again.
            trapNo = -1;
        }
    }
}
