/*
 * Reports MIB errors as an unchecked exception whose numeric code picks a localized message. Each
 * constructor stores the code and looks up the resource key "error" followed by that code, so code
 * 16 reads the key "error16". When a node is given and its text is not blank, that message is
 * combined with the node's text through the "errorDescription" resource.
 */
package NortaZo.FSecure.mib;

import com.fsecure.common.util.ResourceUtils;

/**
 * MIBException can be thrown by other methods as a RuntimeException.<br>
 */
public final class MIBException extends RuntimeException {

    private static final long serialVersionUID = -9168602729637950644L;

    public static final int UNKNOWN_ERROR = 0;
    public static final int WRONG_ID = 1;
    public static final int WRONG_NAME = 2;
    public static final int WRONG_SNMPNAME = 3;
    public static final int TOO_MANY_ENTRIES = 4;
    public static final int NOT_ENOUGHT_ENTRIES = 5;
    public static final int PRODUCT_INVALID_PLACE = 6;
    public static final int NOT_ENOUGHT_COMPANIES = 8;
    public static final int TRAPROOT_INVALID_PLACE = 9;
    public static final int TRAPTYPE_INVALID_PLACE = 10;
    public static final int TRAP_INVALID_PLACE = 11;
    public static final int WRONG_TYPENO = 12;
    public static final int WRONG_TRAPNO = 13;
    public static final int TOO_MANY_TRAP_TYPES = 15;
    public static final int CONVERSION_ERROR = 16;
    public static final int NODE_CANNOT_BE_DELETED = 17;

    private String errDesc = "";
    private int errorCode = -1;

    private Object source=null;

  public MIBException(int errno) {
    errorCode = errno;
    errDesc = ResourceUtils.getResourceString("error" + errno);
  }

  public MIBException(int errno, Throwable th) {
     super(th);
     errorCode = errno;
    errDesc = ResourceUtils.getResourceString("error" + errno);
   }

  public MIBException(int errorCode, MIBNode source) {
      this.errorCode = errorCode;
      this.source=source;
      // A null node, or one whose toString is blank, falls back to the plain message, so the
      // combined form never shows an empty node name.
      if(source==null || source.toString().trim().equals("")) {
          errDesc = ResourceUtils.getResourceString("error" + errorCode);
      } else {
          errDesc = ResourceUtils.getResourceString(
              "errorDescription", 
              new Object[] { ResourceUtils.getResourceString("error" + errorCode), source.toString() });
      }
    }

    /**
     * Returns only the localized description, without the class name that Throwable's default
     * toString adds.
     */
    public String toString() {
        return errDesc;
    }
}
