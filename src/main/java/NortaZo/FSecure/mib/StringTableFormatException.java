package NortaZo.FSecure.mib;

/**
 * A string table that cannot be read, with the line that holds the fault.
 */
public final class StringTableFormatException extends Exception {

    private static final long serialVersionUID = -5239370049627394214L;

    private final int lineNumber;

    private final String localizedMessage;

    public StringTableFormatException(int lineNumber, String message, Throwable cause,
                                      String localizedMessage) {
        super(message, cause);
        this.lineNumber = lineNumber;
        this.localizedMessage = localizedMessage;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }
}
